/*
 * Adapts a PeriodicReceiver to java.util.Timer: each time the timer fires, run() passes the stored
 * intent to the receiver's onReceive along with AppContext.context.
 */
package unnamed;

import android.content.Intent;

import com.opensignal.datacollection.schedules.timebased.PeriodicReceiver;

import java.util.TimerTask;

public class PeriodicTimerTask extends TimerTask {

    public final Intent intent;
    public final PeriodicReceiver receiver;

    public PeriodicTimerTask(PeriodicReceiver receiver, Intent intent) {
        this.receiver = receiver;
        this.intent = intent;
    }

    @Override
    public void run() {
        receiver.onReceive(AppContext.context, intent);
    }

}
