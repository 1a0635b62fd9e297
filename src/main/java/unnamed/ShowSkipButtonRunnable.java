/*
 * Reveals an InterActivity's skip button at most once. It clears the pending skip time, records
 * when the button was shown, fades it in over 400 ms, and shows the mute button on top when the
 * activity allows it.
 */
package unnamed;

import android.os.SystemClock;
import android.view.View;
import android.view.animation.AlphaAnimation;

public class ShowSkipButtonRunnable implements Runnable {
  public final InterActivity activity;

  public ShowSkipButtonRunnable(final InterActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    try {
      if (activity.skipButtonShown) {
        return;
      }

      if (activity.skipButton == null) {
        return;
      }

      activity.pendingSkipTime = -1L;
      activity.skipButtonShownTime = SystemClock.elapsedRealtime();

      // The flag is set before the view work, so any later run of this runnable returns at the
      // first check.
      activity.skipButtonShown = true;
      activity.skipButton.setVisibility(View.VISIBLE);
      AlphaAnimation animation = new AlphaAnimation(0, 1);
      animation.setDuration(400L);
      animation.setRepeatCount(0);
      activity.skipButton.startAnimation(animation);

      if (activity.shouldShowMuteButton()) {
        final View muteButton1 = activity.muteButton;
        if (muteButton1 != null) {
          muteButton1.setVisibility(View.VISIBLE);
          muteButton1.bringToFront();
        }
      }

    } catch (final Throwable th) {
      // Failures from the view calls are logged with the throwable's text instead of propagating
      // to the posting thread.
      activity.logger.error("InterActivity", "Unable to show skip button: " + th, null);
    }

  }

}
