/*
 * Dialog button handler that asks the held activity to show its pro purchase screen, passing null,
 * then dismisses the clicked dialog whatever button index arrived.
 */
package unnamed;

import android.content.DialogInterface;

import com.cyledex.screenstream.ScreenStreamActivity;

public final class BuyProClickListener implements DialogInterface.OnClickListener {
    public final ScreenStreamActivity activity;

    public BuyProClickListener(ScreenStreamActivity paramScreenStreamActivity) {
        super(); this.activity  = paramScreenStreamActivity;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        activity.showBuyProApp(null);
        paramDialogInterface.dismiss();
    }
}
