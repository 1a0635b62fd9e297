/*
 * Holds a ViewHost cast to View, with an attached flag that starts false and a view id that starts
 * at 0.
 */
package unnamed;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

public final class ViewWrapper {

    @NonNull
    public final View view;
    public boolean attached = false;

    @IdRes
    public int viewId = 0;

    public ViewWrapper(ViewHost host) {
        // The host must be a View, or this cast throws ClassCastException.
        view = (View) host;
    }
}
