/*
 * Calls e on the given snackbar when the animation it listens to ends; other animator events keep
 * the adapter's empty defaults.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.snackbar.BaseTransientBottomBar;

public class SnackbarAnimationListener extends AnimatorListenerAdapter {
    public final BaseTransientBottomBar snackbar;

    public SnackbarAnimationListener(BaseTransientBottomBar p) {
        snackbar = p;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        snackbar.e();
    }
}
