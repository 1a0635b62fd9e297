/*
 * Ties an animation to a BottomAppBar: the bar's k field is incremented when the animation starts,
 * and the bar is handed to BottomAppBar.a when it ends.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

public class BottomAppBarAnimatorListener extends AnimatorListenerAdapter {
    public final BottomAppBar bottomAppBar;

    public BottomAppBarAnimatorListener(final BottomAppBar bottomAppBar) {
        this.bottomAppBar = bottomAppBar;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        BottomAppBar.a(bottomAppBar);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        bottomAppBar.k++;
    }
}
