/*
 * Reacts to the screen turning on by marking DeviceStatus as screen-on and triggering the routines
 * tied to SCREEN_ON; register and unregister attach and detach it for that broadcast.
 */
package unnamed;

import android.content.Intent;

import com.opensignal.datacollection.routines.RoutineService;

public class ScreenOnReceiver extends BaseReceiver implements ToggleListener {

  public static ScreenOnReceiver instance;

  @Override
  public void onReceive(Intent intent) {
    DeviceStatus.getInstance().screenOn = true;
    RoutineService.b(RoutineTriggers.Event.SCREEN_ON);
  }

  @Override
  public void register() {
    AppContext.registerReceiver(this, Intent.ACTION_SCREEN_ON);
  }

  @Override
  public void unregister() {
    AppContext.context.unregisterReceiver(this);
  }

  @Override
  public String getName() {
    return "ScreenOnReceiver";
  }
}
