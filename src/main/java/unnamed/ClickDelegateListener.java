package unnamed;

import android.view.View;

/**
 * Forwards every click to the owner's static handler.
 */
public class ClickDelegateListener implements View.OnClickListener {

    public final ClickHost owner;

    public ClickDelegateListener(ClickHost owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        ClickHost.handleClick(owner);
    }
}
