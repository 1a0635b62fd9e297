/* Stand-in for the Facebook SDK (an AAR, not served): sign-in gives a local test account, whose id the Graph host gives; Graph requests go over HTTP to the Graph host, which the system property screencast.facebook.graph can point at a local server. */
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONObject;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
    private static final String TOKEN = "local-facebook-token";
    private static final String APPLICATION = "local-app";
    private static LoginManager instance;
    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    /**
     * The local test account grants what is asked, on top of what it had; its user id is the one
     * that the Graph host gives the account's token.
     */
    private void logIn(Collection<String> permissions) {
        AccessToken current = AccessToken.getCurrentAccessToken();
        final Set<String> granted = new HashSet<>(permissions);
        granted.add("public_profile");
        if (current != null) {
            granted.addAll(current.getPermissions());
        }
        final FacebookCallback<LoginResult> listener = callback;
        GraphRequest.newMeRequest(new AccessToken(TOKEN, APPLICATION, null, granted), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject me, GraphResponse response) {
                if (me == null) {
                    if (listener != null) {
                        listener.onError(new FacebookException(response.getError().getErrorMessage()));
                    }
                    return;
                }
                AccessToken token = new AccessToken(TOKEN, APPLICATION, me.optString("id"), granted);
                AccessToken.setCurrentAccessToken(token);
                if (listener != null) {
                    listener.onSuccess(new LoginResult(token));
                }
            }
        }).executeAsync();
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
