/*
 * Forwards an impression for one fixed ad to whichever banner listener it is handed, so it can
 * serve as a callback run against each listener.
 */
package unnamed;

import com.smaato.sdk.core.ad.AdPresenter;
import com.smaato.sdk.core.ad.BannerAdPresenter;
import com.smaato.sdk.core.util.fi.Consumer;

public final class ImpressionNotifier implements Consumer<BannerAdPresenter.Listener> {
    public final AdContent ad;

    public ImpressionNotifier (AdContent ad) {
        this.ad = ad;
    }
    @Override
    public final void accept(BannerAdPresenter.Listener adPresenterListener){
        // Notifies that ad is being displayed
        AdPresenter.Listener listener = adPresenterListener;
        // The same ad instance is reported on every call, and repeated calls are not filtered.
        listener.onAdImpressed(this.ad);
    }
}
