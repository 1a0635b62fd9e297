/*
 * Pairs a FloatingActionButton with a FloatingActionButton.a so both can be supplied where a
 * FabAnimation.VisibilityListener is expected; it only stores the two references.
 */
package unnamed;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FabVisibilityChanger implements FabAnimation.VisibilityListener {
    public final FloatingActionButton button;
    public final FloatingActionButton.a visibilityListener;

    public FabVisibilityChanger(FloatingActionButton button, final FloatingActionButton.a visibilityListener) {
        this.button = button;
        this.visibilityListener = visibilityListener;
    }
}
