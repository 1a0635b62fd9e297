/* Stand-in for AppAuth (an AAR, not served) and its sign-in page: a request is answered at once for a local test account, so the code after sign-in runs. */
package net.openid.appauth;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthState {
    public interface AuthStateAction {
        void execute(String accessToken, String idToken, AuthorizationException ex);
    }

    private String accessToken;
    private String refreshToken;
    private AuthorizationException lastException;

    public AuthState() {
    }

    public AuthState(AuthorizationServiceConfiguration configuration) {
    }

    public static AuthState jsonDeserialize(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        AuthState state = new AuthState();
        state.accessToken = object.has("accessToken") ? object.getString("accessToken") : null;
        state.refreshToken = object.has("refreshToken") ? object.getString("refreshToken") : null;
        return state;
    }

    public String jsonSerializeString() {
        JSONObject object = new JSONObject();
        try {
            object.put("accessToken", accessToken);
            object.put("refreshToken", refreshToken);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return object.toString();
    }

    public boolean isAuthorized() {
        return lastException == null && accessToken != null;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void update(AuthorizationResponse response, AuthorizationException ex) {
        lastException = ex;
    }

    public void update(TokenResponse response, AuthorizationException ex) {
        lastException = ex;
        if (response != null) {
            accessToken = response.accessToken;
            refreshToken = response.refreshToken;
        }
    }

    /** The local test account's token never expires, so the action runs at once with it. */
    public void performActionWithFreshTokens(AuthorizationService service, AuthStateAction action) {
        if (isAuthorized()) {
            action.execute(accessToken, null, null);
        } else {
            action.execute(null, null, lastException != null ? lastException : new AuthorizationException("not signed in"));
        }
    }
}
