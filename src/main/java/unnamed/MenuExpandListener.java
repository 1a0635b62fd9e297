package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;

import com.cyledex.screenstream.service.ScreenStreamService;
import com.cyledex.screenstream.utils.AnimatorUtils;

import java.util.ArrayList;

/**
 * Once the opened menu is laid out, moves the window so the menu button stays where it was
 * (left, top), shows the window again and lets the items fly out from the button.
 */
public class MenuExpandListener implements ViewTreeObserver.OnPreDrawListener {
    public final ScreenStreamService service;
    public final int left;
    public final int top;

    public MenuExpandListener(ScreenStreamService service, int left, int top) {
        this.service = service;
        this.left = left;
        this.top = top;
    }

    @Override
    public boolean onPreDraw() {
        service.menuLayout.getViewTreeObserver().removeOnPreDrawListener(this);
        if (service.controlsLayout == null) {
            return true;
        }
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) service.controlsLayout.getLayoutParams();
        params.x -= service.menuButton.getLeft() - left;
        params.y -= service.menuButton.getTop() - top;
        ((WindowManager) service.getSystemService("window")).updateViewLayout(service.controlsLayout, params);
        service.controlsLayout.setVisibility(View.VISIBLE);

        ArrayList<Animator> animators = new ArrayList<>();
        for (int index = 0; index < service.arcLayout.getChildCount(); index++) {
            View child = service.arcLayout.getChildAt(index);
            float dx = service.menuButton.getX() - child.getX();
            float dy = service.menuButton.getY() - child.getY();
            animators.add(ObjectAnimator.ofPropertyValuesHolder(child, AnimatorUtils.rotation(0f, 720f),
                    AnimatorUtils.translationX(dx, 0f), AnimatorUtils.translationY(dy, 0f)));
        }
        AnimatorSet set = new AnimatorSet();
        set.setDuration(400L);
        set.setInterpolator(new OvershootInterpolator());
        set.playTogether(animators);
        set.start();
        return true;
    }
}
