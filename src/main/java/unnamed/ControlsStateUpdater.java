package unnamed;

import com.cyledex.screenstream.service.ScreenStreamService;

/** Shows play or pause on the floating controls to match the service's state. */
public class ControlsStateUpdater implements Runnable {
    public final ScreenStreamService service;

    public ControlsStateUpdater(ScreenStreamService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (service.controlsLayout == null || service.playButton == null) {
            return;
        }
        if ("PLAYING".equals(service.state)) {
            service.playButton.hide();
            service.pauseButton.show();
        } else {
            service.pauseButton.hide();
            service.playButton.show();
        }
    }
}
