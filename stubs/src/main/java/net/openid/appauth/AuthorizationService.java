/* Stand-in for AppAuth (an AAR, not served) and its sign-in page: a request is answered at once for a local test account, so the code after sign-in runs. */
package net.openid.appauth;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class AuthorizationService {
    public interface TokenResponseCallback {
        void onTokenRequestCompleted(TokenResponse response, AuthorizationException ex);
    }

    private final Context context;
    private boolean disposed;

    public AuthorizationService(Context context) {
        this.context = context;
    }

    /** The local test account consents at once: the completion intent gets an authorization code. */
    public void performAuthorizationRequest(AuthorizationRequest request, PendingIntent completedIntent) {
        Intent response = new Intent().putExtra(AuthorizationResponse.EXTRA_RESPONSE, "local-code-" + UUID.randomUUID());
        try {
            completedIntent.send(context, 0, response);
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Exchanges the code for a token of the local test account. */
    public void performTokenRequest(TokenRequest request, TokenResponseCallback callback) {
        if (request.authorizationCode == null) {
            callback.onTokenRequestCompleted(null, new AuthorizationException("no authorization code"));
        } else {
            callback.onTokenRequestCompleted(new TokenResponse("local-token-" + UUID.randomUUID(), "local-refresh-" + UUID.randomUUID()), null);
        }
    }

    public void dispose() {
        disposed = true;
    }
}
