/*
 * Switches AppContext.collectionActive on or off, writing it only when the static flag actually
 * changes state.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public class CollectionFlagListener implements ToggleListener {
    /**
     * Static, so all instances share one state; it starts false.
     */
    public static AtomicBoolean enabled = new AtomicBoolean(false);


    @Override
    public void disable() {
        // A repeated disable or enable fails compareAndSet and leaves collectionActive untouched.
        if(enabled.compareAndSet(true, false)){
            AppContext.collectionActive = false;
        }
    }

    @Override
    public void enable() {
        if(enabled.compareAndSet(false, true)){
            AppContext.collectionActive = true;
        }
    }
}
