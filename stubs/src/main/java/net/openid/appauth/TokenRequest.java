/* Stand-in for AppAuth (an AAR, not served) and its sign-in page: a request is answered at once for a local test account, so the code after sign-in runs. */
package net.openid.appauth;

public class TokenRequest {
    public final String authorizationCode;

    TokenRequest(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }
}
