/*
 * Trigger listener that, whenever the significant-motion trigger fires, passes the
 * SIGNIFICANT_MOTION event constant to RoutineService.b.
 */
package unnamed;

import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;

import com.opensignal.datacollection.routines.RoutineService;

public class SignificantMotionListener extends TriggerEventListener {
    @Override
    public void onTrigger(TriggerEvent event) {
        RoutineService.b(RoutineScheduler2.TriggerEvent2.SIGNIFICANT_MOTION);
    }
}
