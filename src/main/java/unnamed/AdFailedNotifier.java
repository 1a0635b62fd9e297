/*
 * Holds an interstitial load error and, when given an EventListener, calls its onAdFailedToLoad
 * with that error, so the failure can be delivered to whichever listener is passed in.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.interstitial.EventListener;
import com.smaato.sdk.interstitial.InterstitialRequestError;

public final class AdFailedNotifier implements Consumer<EventListener> {
    @NonNull
    public final InterstitialRequestError error;

    public AdFailedNotifier(@NonNull final InterstitialRequestError interstitialRequestError) {
        this.error = interstitialRequestError;
    }

    @Override
    public final void accept(EventListener listener) {
        listener.onAdFailedToLoad(this.error);
    }
}
