/* Stand-in for AppAuth (an AAR, not served) and its sign-in page: a request is answered at once for a local test account, so the code after sign-in runs. */
package net.openid.appauth;

import android.content.Intent;

public class AuthorizationResponse {
    public static final String EXTRA_RESPONSE = "net.openid.appauth.AuthorizationResponse";

    public final AuthorizationRequest request;
    public final String authorizationCode;

    AuthorizationResponse(AuthorizationRequest request, String authorizationCode) {
        this.request = request;
        this.authorizationCode = authorizationCode;
    }

    public static AuthorizationResponse fromIntent(Intent intent) {
        String code = intent.getStringExtra(EXTRA_RESPONSE);
        return code != null ? new AuthorizationResponse(null, code) : null;
    }

    public TokenRequest createTokenExchangeRequest() {
        return new TokenRequest(authorizationCode);
    }
}
