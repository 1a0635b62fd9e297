package unnamed;

import com.cyledex.screenstream.service.ScreenStreamService;
import com.cyledex.screenstream.ui.MovableLinearLayout;

/** After the camera window was dragged, brings the floating controls back on top of it. */
public class CameraDragEndCallback implements MovableLinearLayout.ActionUpCallback {
    public final ScreenStreamService service;

    public CameraDragEndCallback(ScreenStreamService service) {
        this.service = service;
    }

    @Override
    public void onActionUp() {
        if (service.controlsLayout != null) {
            service.showStreamControls();
        }
    }
}
