package unnamed;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.cyledex.screenstream.service.ScreenStreamService;

/** Takes the drawing canvas and its close window off the screen, if they are there. */
public class DrawingViewRemover implements Runnable {
    public final ScreenStreamService service;

    public DrawingViewRemover(ScreenStreamService service) {
        this.service = service;
    }

    @Override
    public void run() {
        WindowManager windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        remove(windowManager, service.drawView);
        remove(windowManager, service.drawLayout);
        service.drawView = null;
        service.drawLayout = null;
    }

    private static void remove(WindowManager windowManager, View view) {
        if (view != null) {
            try {
                windowManager.removeView(view);
            } catch (IllegalArgumentException notAttached) {
                notAttached.printStackTrace();
            }
        }
    }
}
