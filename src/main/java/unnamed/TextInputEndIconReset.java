/*
 * Removes both the click and the long-click listener from a text input layout's end icon, using
 * the layout held by the TextInputHelper base class.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputLayout;

public class TextInputEndIconReset extends TextInputHelper {

    public TextInputEndIconReset(@NonNull TextInputLayout textInputLayout) {
        super(textInputLayout);
    }

    @Override
    public void clearEndIconListeners() {
        textInputLayout.setEndIconOnClickListener(null);
        textInputLayout.setEndIconOnLongClickListener(null);
    }

}
