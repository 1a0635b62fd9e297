/*
 * Forwards a click on any view to the host's target view, but only while that target view is
 * clickable.
 */
package unnamed;

import android.view.View;

public class ClickDelegateListener2 implements View.OnClickListener {

    public final ClickHost host;

    public ClickDelegateListener2(ClickHost clickHost) {
        this.host = clickHost;
    }

    @Override
    public void onClick(View view) {
        if (this.host.targetView.isClickable()) {
            this.host.targetView.performClick();
        }
    }
}
