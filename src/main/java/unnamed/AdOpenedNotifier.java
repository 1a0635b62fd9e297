/*
 * Packages one fullscreen-opened notification as a Runnable: run passes the stored ad through
 * JsonReader.resolveAd and hands it, with the view, to the listener.
 */
package unnamed;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinAdViewEventListener;
import com.applovin.sdk.AppLovinAd;

/**
 * {@link AppLovinAdViewEventListener#adOpenedFullscreen(AppLovinAd, AppLovinAdView)}
 */
public final class AdOpenedNotifier
    implements Runnable {

    public final AppLovinAdViewEventListener listener;
    public final AppLovinAd                  ad;
    public final AppLovinAdView              view;

    public AdOpenedNotifier(AppLovinAdViewEventListener listener, AppLovinAd ad, AppLovinAdView view) {
        this.listener = listener;
        this.ad = ad;
        this.view = view;
    }

    @Override
    public void run() {
        // Catching Throwable keeps a failing listener from escaping run and disturbing the thread
        // that executes it; the failure is only logged.
        try {
            listener.adOpenedFullscreen( JsonReader.resolveAd( ad ), view );
        } catch ( Throwable thrown ) {
            AdLogger.logError( "ListenerCallbackInvoker", "Unable to notify ad event listener about fullscreen opened event", thrown );
        }
    }
}
