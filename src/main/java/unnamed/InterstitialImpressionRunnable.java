/*
 * Runnable that, when run, reports an IMPRESS event for the interstitial ad's listener key to its
 * events cache, reaching both through listener.this$0.
 */
package unnamed;

import com.smaato.sdk.interstitial.AdEvent;
import com.smaato.sdk.interstitial.csm.InterstitialCsmAdImpl$a;

public final class InterstitialImpressionRunnable implements Runnable {

    public final InterstitialCsmAdImpl$a listener;

    public InterstitialImpressionRunnable(InterstitialCsmAdImpl$a listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.this$0.interstitialEventsCache.notifyEvent(listener.this$0.listenerKey, AdEvent.Type.IMPRESS);
    }
}
