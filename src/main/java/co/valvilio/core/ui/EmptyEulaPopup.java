package co.valvilio.core.ui;

import android.app.Activity;

import co.valvilio.core.async.ICallback;

/**
 * Empty EULA popup implementation.
 * <p/>
 * Shows nothing and reports the agreement as accepted right away.
 */
 public class EmptyEulaPopup implements EulaPopup {

    /**
     * Show an acceptance popup.
     *
     * @param callback Function to be called the user has accepted the popup.
     */
    @Override
    public void show(ICallback<Boolean> callback) {
        /* Nothing to show, immediately report acceptance */
        callback.onFinished(true);
    }

    /**
     * Activity to be used by the EULA popup.
     *
     * @param activity Activity to set.
     */
    @Override
    public void setActivity(Activity activity) {
        /* Do nothing */
    }
}
