/*
 * Callback taking the changed source, its new float value and a fromUser flag.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface ValueChangeListener<S> {
    void onValueChanged(@NonNull S seekBar, float value, boolean fromUser);
}
