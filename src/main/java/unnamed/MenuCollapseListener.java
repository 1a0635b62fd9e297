package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.WindowManager;

import com.cyledex.screenstream.service.ScreenStreamService;

/**
 * When the items have flown in, hides the menu. The window then shrinks to the menu button, so it
 * moves by the button's old offset in it (left, top) to keep the button where it was.
 */
public class MenuCollapseListener extends AnimatorListenerAdapter {
    public final ScreenStreamService service;
    public final int left;
    public final int top;

    public MenuCollapseListener(ScreenStreamService service, int left, int top) {
        this.service = service;
        this.left = left;
        this.top = top;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (service.controlsLayout == null) {
            return;
        }
        service.menuLayout.setVisibility(View.GONE);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) service.controlsLayout.getLayoutParams();
        params.x += left;
        params.y += top;
        ((WindowManager) service.getSystemService("window")).updateViewLayout(service.controlsLayout, params);
    }
}
