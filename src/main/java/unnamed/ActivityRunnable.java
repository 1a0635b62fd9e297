/*
 * When run, posts an ActivityUiTask built from the owner, null and the activity onto that
 * activity's UI thread.
 */
package unnamed;

import android.app.Activity;

public class ActivityRunnable implements Runnable {
    public final ActivityHolder owner;
    public final Activity activity;

    public ActivityRunnable(ActivityHolder ownerRef, Activity activity) {
        this.owner = ownerRef;
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new ActivityUiTask(owner, null, activity));
    }
}
