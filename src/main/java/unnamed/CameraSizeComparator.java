package unnamed;

import android.hardware.Camera;

import com.cyledex.screenstream.service.ScreenStreamService;

import java.util.Comparator;

/** Orders preview sizes from the smallest area to the largest. */
public class CameraSizeComparator implements Comparator<Camera.Size> {
    public final ScreenStreamService service;

    public CameraSizeComparator(ScreenStreamService service) {
        this.service = service;
    }

    @Override
    public int compare(Camera.Size first, Camera.Size second) {
        return Long.compare((long) first.width * first.height, (long) second.width * second.height);
    }
}
