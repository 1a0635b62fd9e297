/*
 * Forwards a click on the stored ad entity to whichever banner presenter listener it is given, by
 * calling onAdClicked with that entity.
 */
package unnamed;

import com.smaato.sdk.core.ad.BannerAdPresenter;
import com.smaato.sdk.core.util.fi.Consumer;

public final class AdClickNotifier implements Consumer<BannerAdPresenter.Listener> {
    public final AdEntity ad;

    public AdClickNotifier(AdEntity ad) {
        this.ad = ad;
    }

    @Override
    public final void accept(BannerAdPresenter.Listener listener) {
        listener.onAdClicked(this.ad);
    }
}
