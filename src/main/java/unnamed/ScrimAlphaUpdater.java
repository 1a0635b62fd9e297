/*
 * Animator listener that copies each animated value into the toolbar layout's scrim alpha. The
 * animator must produce Integer values, as an int animator does, or the cast fails.
 */
package unnamed;

import android.animation.ValueAnimator;

import androidx.annotation.NonNull;

import com.google.android.material.appbar.CollapsingToolbarLayout;

public class ScrimAlphaUpdater implements ValueAnimator.AnimatorUpdateListener {
   public final CollapsingToolbarLayout toolbarLayout;

   public ScrimAlphaUpdater(CollapsingToolbarLayout toolbarLayout) {
      this.toolbarLayout = toolbarLayout;
   }

   @Override
   public void onAnimationUpdate(@NonNull ValueAnimator animator) {
      CollapsingToolbarLayout layout = this.toolbarLayout;
      Integer alpha = (Integer)animator.getAnimatedValue();
      layout.setScrimAlpha(alpha.intValue());
   }
}
