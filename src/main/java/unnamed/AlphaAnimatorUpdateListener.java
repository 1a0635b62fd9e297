/*
 * Makes a ValueAnimator fade a view by copying each frame's value onto the alpha of the target's
 * view.
 */
package unnamed;

import android.animation.ValueAnimator;

import androidx.annotation.NonNull;

public class AlphaAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final AlphaAnimationTarget holder;

    public AlphaAnimatorUpdateListener(final AlphaAnimationTarget holder) {
        this.holder = holder;
    }

    @Override
    public void onAnimationUpdate(@NonNull final ValueAnimator valueAnimator) {
        // The cast requires an animator that produces Float values; any other value type throws
        // ClassCastException.
        final float alpha = (Float) valueAnimator.getAnimatedValue();
        this.holder.view.setAlpha(alpha);
    }
}
