/*
 * Starts an activity for a stored intent, but only when Intents.canHandleIntent approves the
 * context and intent; otherwise running it does nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.smaato.sdk.core.util.Intents;

public final class StartIntentRunnable implements Runnable {
    public final Context context;
    public final Intent intent;

    public StartIntentRunnable(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public final void run() {
        Context context = this.context;
        Intent intent = this.intent;
        if (Intents.canHandleIntent(context, intent)) {
            // A context that is not an Activity gets an extra flag on the intent before
            // startActivity; the flag is set on the stored intent itself, so it stays for later
            // runs.
            if (!(context instanceof Activity)) {
                intent.addFlags(268435456);
            }
            context.startActivity(intent);
        }
    }
}
