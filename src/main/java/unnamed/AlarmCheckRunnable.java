/*
 * Shared Runnable whose run method only reads a static field of
 * AlarmManagerSchedulerBroadcastReceiver into a local variable.
 */
package unnamed;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver;

final public class AlarmCheckRunnable implements Runnable {
    public static final AlarmCheckRunnable INSTANCE = new AlarmCheckRunnable();

    @Override
    public void run() {
        int value = AlarmManagerSchedulerBroadcastReceiver.a;
    }
}
