/*
 * Turns a visibility tracker callback into an IMPRESSION event on the state machine of the held
 * AdStateHolder, once for every callback.
 */
package unnamed;

import com.smaato.sdk.core.ad.AdStateMachine;
import com.smaato.sdk.core.tracker.VisibilityTrackerListener;

public final class ImpressionListener implements VisibilityTrackerListener {

    public final AdStateHolder holder;

    public ImpressionListener(AdStateHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onVisibilityHappen() {
        holder.stateMachine.onEvent(AdStateMachine.Event.IMPRESSION);
    }
}
