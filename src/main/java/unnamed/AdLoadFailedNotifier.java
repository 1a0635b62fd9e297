/*
 * Runnable that forwards an ad load failure, with its message and error code, to a MaxAdListener,
 * logging anything the listener throws instead of propagating it.
 */
package unnamed;

import com.applovin.mediation.MaxAdListener;

public final class AdLoadFailedNotifier
        implements Runnable
{

    public AdLoadFailedNotifier(MaxAdListener maxadlistener, String s, int i)
    {
        listener = maxadlistener;
        message = s;
        errorCode = i;
    }

    @Override
    public void run()
    {
        try
        {
            listener.onAdLoadFailed(message, errorCode);
            return;
        }
        catch (Throwable throwable)
        {
            AppLogger.error("ListenerCallbackInvoker", "Unable to notify ad event listener about ad failing to load", throwable);
        }
    }

    public final MaxAdListener listener;
    public final String message;
    public final int errorCode;
}
