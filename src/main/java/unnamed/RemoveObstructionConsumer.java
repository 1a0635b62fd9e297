/*
 * Consumer that takes an OMID AdSession and removes the stored view from its friendly
 * obstructions.
 */
package unnamed;

import android.view.View;

import com.iab.omid.library.smaato.adsession.AdSession;
import com.smaato.sdk.core.util.fi.Consumer;

public final class RemoveObstructionConsumer implements Consumer {
    public final View view;

    @Override // com.smaato.sdk.core.util.fi.Consumer
    public final void accept(Object obj) {
        View view = this.view;
        ((AdSession) obj).removeFriendlyObstruction(view);
    }

    public RemoveObstructionConsumer(View view) {
        this.view = view;
    }
}
