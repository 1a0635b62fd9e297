/*
 * Click handler that opens the SDK's privacy page: it builds a view intent for a fixed privacy
 * address and starts it with the watermark button's context, whichever view was clicked.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.smaato.sdk.core.ui.WatermarkImageButton;
import com.smaato.sdk.core.util.Intents;

public final class PrivacyLinkClickListener implements View.OnClickListener {
        public final WatermarkImageButton button;

        public PrivacyLinkClickListener(WatermarkImageButton button) {
            this.button = button;
        }

        @Override
        public final void onClick(View view) {
            Intent intent = Intents.createViewIntent("https://www.smaato.com/privacy/");
            Intents.startIntent(this.button.getContext(), intent);
        }
    }
