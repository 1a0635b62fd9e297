/*
 * Packages a playback-ended event as a Runnable. run converts the ad with AdConverter and calls
 * videoPlaybackEnded with the held elapsed amount and completion flag.
 */
package unnamed;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

public final class VideoPlaybackEndedNotifier implements Runnable {
    public final AppLovinAdVideoPlaybackListener listener;
    public final AppLovinAd ad;
    public final double elapsed;
    public final boolean completed;


    public VideoPlaybackEndedNotifier(AppLovinAdVideoPlaybackListener listener,
                               AppLovinAd ad,
                               double elapsed,
                               boolean completed)
    {
        this.listener = listener;
        this.ad = ad;
        this.elapsed = elapsed;
        this.completed = completed;
    }

    @Override
    public void run() {
        // Any Throwable from the conversion or from the listener is caught and logged, so it never
        // propagates out of run to whatever executes it.
        try {
            listener.videoPlaybackEnded(AdConverter.convert(ad), elapsed, completed);
        } catch (Throwable th) {
            Logger2.logError("ListenerCallbackInvoker", "Unable to notify ad event listener about ad playback ended", th);
        }
    }
}
