/*
 * Consumer that destroys the VisibilityTracker it is given and then clears the holder's tracker
 * reference, so the holder no longer points at the destroyed tracker.
 */
package unnamed;

import com.smaato.sdk.core.tracker.VisibilityTracker;
import com.smaato.sdk.core.util.fi.Consumer;

public final class TrackerDestroyer implements Consumer {

    public final TrackerHolder holder;

    public TrackerDestroyer(TrackerHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void accept(Object instance) {
        TrackerHolder holder = this.holder;
        // Any other argument type makes this cast throw before the tracker is destroyed or the
        // reference is cleared.
        VisibilityTracker tracker = (VisibilityTracker) instance;
        tracker.destroy();
        holder.trackerRef.set(null);
    }
}
