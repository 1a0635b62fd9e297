/*
 * Runs an ad display listener's adHidden callback as a Runnable, handing it the ad after
 * AdConverter.convert. Any Throwable from the conversion or the listener is logged here and not
 * passed on to the thread running it.
 */
package unnamed;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;

public final class AdHiddenNotifier implements Runnable {
    public final AppLovinAd ad;
    public final AppLovinAdDisplayListener listener;

    public AdHiddenNotifier(AppLovinAdDisplayListener listener, AppLovinAd ad) {
        this.listener = listener;
        this.ad = ad;
    }

    @Override
    public void run() {
        // The try covers both the conversion and the callback, so run never throws.
        try {
            this.listener.adHidden(AdConverter.convert(this.ad));
        } catch (Throwable th) {
            SdkLogger.error("ListenerCallbackInvoker", "Unable to notify ad event listener about ad being hidden", th);
        }
    }
}
