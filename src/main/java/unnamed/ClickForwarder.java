/*
 * Forwards each click on the view it is attached to by calling performClick on the owner's
 * clickTarget, which is read at click time.
 */
package unnamed;

import android.view.View;

public class ClickForwarder implements View.OnClickListener {
   public final ClickTargetHolder owner;

   public ClickForwarder(ClickTargetHolder owner) {
      this.owner = owner;
   }

   @Override
   public void onClick(View view) {
      this.owner.clickTarget.performClick();
   }
}
