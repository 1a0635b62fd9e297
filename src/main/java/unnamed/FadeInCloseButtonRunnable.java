/*
 * Shows the owner's close button with a fade-in, creating the button first when it does not exist
 * yet.
 */
package unnamed;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class FadeInCloseButtonRunnable implements Runnable {
    public final ClickHost owner;

    public FadeInCloseButtonRunnable(ClickHost owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            // The button is created lazily, so it may still be null on the first run.
            if (owner.closeButton == null) {
                ClickHost.createCloseButton(owner);
            }

            owner.closeButton.setVisibility(View.VISIBLE);
            // Raised above its siblings so other views in the same parent do not cover it during
            // the fade.
            owner.closeButton.bringToFront();

            final AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            // Fades from fully transparent to fully opaque over 300 milliseconds.
            alphaAnimation.setDuration(300);

            // Allow button to be clickable only after the animation completes.

            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(final Animation animation) {}

                @Override
                public void onAnimationRepeat(final Animation animation) {}

                @Override
                public void onAnimationEnd(final Animation animation) {
                    owner.closeButton.setClickable(true);
                }
            });

            owner.closeButton.startAnimation(alphaAnimation);

        } catch (final Throwable th) {
            // Any failure while showing or animating is logged, and the button is created again
            // through createCloseButton, without the fade.
            owner.logger.log("ExpandedAdDialog", true, "Unable to fade in close button", th);
            ClickHost.createCloseButton(owner);
        }
    }
}
