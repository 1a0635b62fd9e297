/* Stand-in for AppAuth (an AAR, not served) and its sign-in page: a request is answered at once for a local test account, so the code after sign-in runs. */
package net.openid.appauth;

import android.content.Intent;

public class AuthorizationException extends Exception {
    public static final String EXTRA_EXCEPTION = "net.openid.appauth.AuthorizationException";

    public AuthorizationException(String message) {
        super(message);
    }

    public static AuthorizationException fromIntent(Intent intent) {
        String message = intent.getStringExtra(EXTRA_EXCEPTION);
        return message != null ? new AuthorizationException(message) : null;
    }
}
