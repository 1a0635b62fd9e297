/*
 * Delivers an ad-clicked callback to a listener as a Runnable, so the notification can be posted
 * to an executor or handler; anything the listener throws is logged here instead of propagating to
 * the caller.
 */
package unnamed;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

public final class AdClickNotifier2
    implements Runnable
{

    public AdClickNotifier2(MaxAdListener maxadlistener, MaxAd maxad)
    {
        listener = maxadlistener;
        ad = maxad;
    }

    public void run()
    {
        try
        {
            listener.onAdClicked(ad);
            return;
        }
        catch (Throwable throwable)
        {
            Logger2.logError("ListenerCallbackInvoker", "Unable to notify ad event listener about ad being clicked", throwable);
        }
    }

    public final MaxAd ad;
    public final MaxAdListener listener;
}
