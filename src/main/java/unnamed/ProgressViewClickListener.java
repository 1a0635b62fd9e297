package unnamed;

import android.view.View;

/**
 * Shared stateless listener; clicks are accepted and ignored.
 */
public final class ProgressViewClickListener implements View.OnClickListener {

    public static final ProgressViewClickListener INSTANCE = new ProgressViewClickListener();

    @Override
    public void onClick(View v) {
        // Intentionally empty.
    }
}
