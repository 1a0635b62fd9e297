/*
 * Accessibility command that slides a view one full width sideways, hides it with zero alpha, then
 * calls behavior.b.a on the view when b is set.
 */
package unnamed;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.google.android.material.behavior.SwipeDismissBehavior;

public class DismissSwipeCommand implements AccessibilityViewCommand {

    public final SwipeDismissBehavior behavior;

    public DismissSwipeCommand(SwipeDismissBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public boolean perform(@NonNull View view, @Nullable CommandArguments commandArguments) {
        // If behavior.a returns false, nothing moves and the command reports failure.
        if (!this.behavior.a(view)) {
            return false;
        }

        boolean handled = true;
        boolean rtl = ViewCompat.getLayoutDirection(view) == 1;
        // Direction 1 is right-to-left, so the slide goes left when d is 0 in RTL or d is 1 in
        // LTR; for example, width 300, LTR and d 1 give an offset of -300.
        boolean negativeOffset = (this.behavior.d == 0 && rtl) || (this.behavior.d == 1 && !rtl);

        int width = view.getWidth();
        if (negativeOffset) {
            width = -width;
        }
        ViewCompat.offsetLeftAndRight(view, width);
        view.setAlpha(0.0f);
        if (this.behavior.b != null) {
            this.behavior.b.a(view);
        }
        return handled;
    }
}
