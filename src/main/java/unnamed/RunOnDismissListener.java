/*
 * Runs the supplied action each time a dialog dismiss is reported; the dismissed dialog is not
 * inspected.
 */
package unnamed;

import android.content.DialogInterface;

public class RunOnDismissListener implements DialogInterface.OnDismissListener {
    public final Runnable onDismissAction;

    public RunOnDismissListener(final DialogHost dialogShower, final Runnable onDismissAction) {
        this.onDismissAction = onDismissAction;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        onDismissAction.run();
    }
}
