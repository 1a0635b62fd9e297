package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.cyledex.screenstream.service.ScreenStreamService;

/** After an item has flown back onto the menu button, puts it back in its place, unturned. */
public class MenuItemHideListener extends AnimatorListenerAdapter {
    public final ScreenStreamService service;
    public final View item;

    public MenuItemHideListener(ScreenStreamService service, View item) {
        this.service = service;
        this.item = item;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        item.setTranslationX(0f);
        item.setTranslationY(0f);
        item.setRotation(0f);
    }
}
