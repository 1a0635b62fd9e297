/*
 * Runs the supplied action once for each dismiss callback, whatever dialog reported it; the dialog
 * argument is not inspected.
 */
package unnamed;

import android.content.DialogInterface;

import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl;

public class FullscreenAdDismissListener implements DialogInterface.OnDismissListener {
    public final Runnable onDismissAction;

    public FullscreenAdDismissListener(final MaxFullscreenAdImpl maxFullscreenAd, final Runnable onDismissAction) {
        this.onDismissAction = onDismissAction;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        onDismissAction.run();
    }
}
