/*
 * Carries one touch event to a target view: the event's x and y are read when accept runs and
 * passed, wrapped in a VideoClickHandler, to Objects.onNotNull together with the view's
 * clickCallback.
 */
package unnamed;

import android.view.MotionEvent;

import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.fi.Consumer;

public final class TouchEventConsumer implements Consumer<TouchTargetView> {
    public final MotionEvent event;

    public TouchEventConsumer(MotionEvent event) {
        this.event = event;
    }

    @Override
    public final void accept(TouchTargetView touchTargetView) {
        MotionEvent motionEvent = this.event;
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        Objects.onNotNull(touchTargetView.clickCallback, new VideoClickHandler(x, y));
    }
}
