/*
 * Handles the system screen-off broadcast. It sets DeviceState's screenOn flag to false and then
 * calls into RoutineService with the SCREEN_OFF event. register and unregister attach and detach
 * the receiver, and InstanceHolder supplies one shared instance.
 */
package unnamed;

import android.content.Intent;

import com.opensignal.datacollection.routines.RoutineService;

public class ScreenOffReceiver extends BaseReceiver implements ToggleListener {

    public static final int ID;

    static {
        ID = 0;
    }

    @Override
    public void handleIntent(Intent intent) {
        DeviceState.getInstance().screenOn = false;
        RoutineService.b(RoutineScheduler2.TriggerEvent2.SCREEN_OFF);
    }

    @Override
    public void register() {
        AppContext.registerReceiver(this, Intent.ACTION_SCREEN_OFF);
    }

    @Override
    public void unregister() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so unregister belongs only after register.
        AppContext.context.unregisterReceiver(this);
    }

    @Override
    public String getName() {
        return "ScreenOffReceiver";
    }

    public static final class InstanceHolder {
        /**
         * The holder class defers creating the shared receiver until INSTANCE is first accessed,
         * relying on lazy, thread-safe class initialisation.
         */
        public static final ScreenOffReceiver INSTANCE = new ScreenOffReceiver();
    }
}
