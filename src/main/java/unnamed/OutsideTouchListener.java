/*
 * Touch listener for a dialog window that lets touches inside the content view pass and hands
 * touches outside it to the dialog. Content bounds are the content view's frame shifted by the
 * left and top insets given at construction.
 */
package unnamed;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class OutsideTouchListener implements View.OnTouchListener {
   @NonNull
   public final Dialog dialog;
   public final int insetLeft;
   public final int insetTop;
   public final int touchSlop;

   public OutsideTouchListener(@NonNull Dialog dialog, @NonNull Rect insets) {
      this.dialog = dialog;
      int left = insets.left;
      this.insetLeft = left;
      int top = insets.top;
      this.insetTop = top;
      // The slop is cached once because the rewritten outside position below must lie beyond it.
      int slop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
      this.touchSlop = slop;
   }

   @Override
   public boolean onTouch(@NonNull View view, @NonNull MotionEvent event) {
      View content = view.findViewById(16908290);
      float left = (float)(this.insetLeft + content.getLeft());
      float right = (float)(content.getWidth() + this.insetLeft + content.getLeft());
      float top = (float)(this.insetTop + content.getTop());
      float bottom = (float)(content.getHeight() + this.insetTop + content.getTop());
      RectF bounds = new RectF(left, top, right, bottom);
      float x = event.getX();
      float y = event.getY();
      boolean handled;
      // Returning false leaves inside touches to normal view dispatch.
      if(bounds.contains(x, y)) {
         handled = false;
      } else {
         // touches outside the content are handed to the dialog as outside events
         MotionEvent outsideEvent = MotionEvent.obtain(event);
         if(event.getAction() == 1) {
            outsideEvent.setAction(4);
         }

         // Below API 28 the copy's action is set to 0 and moved one pixel past the slop above and
         // left of the origin, e.g. slop 16 gives (-17, -17).
         if(Build.VERSION.SDK_INT < 28) {
            outsideEvent.setAction(0);
            int offsetX = -this.touchSlop - 1;
            int offsetY = -this.touchSlop - 1;
            outsideEvent.setLocation((float)offsetX, (float)offsetY);
         }

         // performClick is called so accessibility services register the touch as a click.
         view.performClick();
         handled = this.dialog.onTouchEvent(outsideEvent);
      }

      return handled;
   }
}
