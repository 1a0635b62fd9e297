package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

/** With a fresh token, reads the stream key off the main thread and answers on it. */
public class TwitchStreamKeyAction implements AuthState.AuthStateAction {
    public final TwitchStreamCallback callback;

    public TwitchStreamKeyAction(TwitchStreamCallback callback) {
        this.callback = callback;
    }

    @Override
    public void execute(final String accessToken, String idToken, final AuthorizationException ex) {
        final Handler main = new Handler(Looper.getMainLooper());
        if (ex != null) {
            main.post(() -> callback.onError(ex.getMessage()));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String key = TwitchHelper.requestStreamKey(accessToken);
                    main.post(() -> callback.onStreamKey(key));
                } catch (Exception e) {
                    Log.e("TwitchStreamKeyAction", "cannot read the stream key", e);
                    main.post(() -> callback.onError(e.getMessage()));
                }
            }
        }, "TwitchStreamKey").start();
    }
}
