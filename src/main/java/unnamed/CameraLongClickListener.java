package unnamed;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.cyledex.screenstream.service.ScreenStreamService;
import com.cyledex.screenstream.ui.MovableLinearLayout;

/** A long press on the camera window, not ending a drag, switches between front and back camera. */
public class CameraLongClickListener implements View.OnLongClickListener {
    public final ScreenStreamService service;
    public final MovableLinearLayout layout;

    public CameraLongClickListener(ScreenStreamService service, MovableLinearLayout layout) {
        this.service = service;
        this.layout = layout;
    }

    @Override
    public boolean onLongClick(View view) {
        if (layout.touchHandler.moving) {
            return false;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(service);
        String facing = preferences.getString("camera_facing_value", "1");
        preferences.edit().putString("camera_facing_value", "1".equals(facing) ? "0" : "1").apply();
        service.restartCamera();
        return true;
    }
}
