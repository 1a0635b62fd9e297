package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.content.SharedPreferences;
import android.text.TextUtils;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The Twitch account: its saved sign-in (AuthStatePreference, AUTH_STATE_TWITCH), its login name
 * and its stream key, read from Twitch's API. The system property screencast.twitch.api points the
 * API at another server.
 */
public class TwitchHelper {
    /** The app's Twitch client id. */
    public static final String CLIENT_ID = "";

    public static AuthState authState;
    public static String login;
    public static String userId;
    public static String streamKey;
    /** Told when a sign-in ends. */
    public static LoginCallback callback;

    public abstract static class LoginCallback {
        public abstract void onError(String message);

        public abstract void onSuccess();
    }

    public static String getStreamKey() {
        return streamKey;
    }

    public static boolean isSignedIn(Context context) {
        if (authState == null) {
            SharedPreferences preferences = context.getSharedPreferences("AuthStatePreference", Context.MODE_PRIVATE);
            String json = preferences.getString("AUTH_STATE_TWITCH", null);
            if (!TextUtils.isEmpty(json)) {
                try {
                    authState = AuthState.jsonDeserialize(json);
                } catch (JSONException e) {
                    authState = null;
                }
            }
        }
        return authState != null && authState.isAuthorized();
    }

    /** Opens Twitch's sign-in; the answer comes back to the main screen with HANDLE_AUTHORIZATION_RESPONSE_TWITCH. */
    public static void authorize(Context context) {
        AuthorizationServiceConfiguration configuration = new AuthorizationServiceConfiguration(
                Uri.parse("https://id.twitch.tv/oauth2/authorize"), Uri.parse("https://id.twitch.tv/oauth2/token"));
        AuthorizationRequest request = new AuthorizationRequest.Builder(configuration, CLIENT_ID, "code",
                Uri.parse(context.getPackageName() + ":/oauth2callback")).setScope("channel:read:stream_key").build();
        Intent intent = new Intent(context, com.cyledex.screenstream.ScreenStreamActivity.class)
                .setAction("com.cyledex.screencast.HANDLE_AUTHORIZATION_RESPONSE_TWITCH")
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        AuthorizationService service = new AuthorizationService(context);
        service.performAuthorizationRequest(request, PendingIntent.getActivity(context, request.hashCode(), intent, PendingIntent.FLAG_MUTABLE));
        service.dispose();
    }

    /**
     * The sign-in answer: the code is exchanged for a token, the state is saved, the user's name
     * and stream key are read, and the callback hears how it ended.
     */
    public static void handleAuthorizationResponse(final Context context, Intent intent) {
        AuthorizationResponse response = AuthorizationResponse.fromIntent(intent);
        if (response == null) {
            if (callback != null) {
                AuthorizationException ex = AuthorizationException.fromIntent(intent);
                callback.onError(ex != null ? ex.getMessage() : "no answer");
            }
            return;
        }
        final AuthState state = new AuthState();
        state.update(response, null);
        AuthorizationService service = new AuthorizationService(context);
        service.performTokenRequest(response.createTokenExchangeRequest(), (tokens, ex) -> {
            state.update(tokens, ex);
            if (ex != null) {
                if (callback != null) {
                    callback.onError(ex.getMessage());
                }
                return;
            }
            authState = state;
            context.getSharedPreferences("AuthStatePreference", Context.MODE_PRIVATE).edit()
                    .putString("AUTH_STATE_TWITCH", state.jsonSerializeString()).apply();
            final android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
            new Thread(() -> {
                try {
                    requestStreamKey(state.getAccessToken());
                    main.post(() -> {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    });
                } catch (Exception e) {
                    main.post(() -> {
                        if (callback != null) {
                            callback.onError(e.getMessage());
                        }
                    });
                }
            }, "TwitchSignIn").start();
        });
        service.dispose();
    }

    /** Reads the signed-in user and then the user's stream key; blocks, so not on the main thread. */
    public static String requestStreamKey(String accessToken) throws IOException, JSONException {
        JSONObject user = get("/helix/users", accessToken).getJSONArray("data").getJSONObject(0);
        userId = user.getString("id");
        login = user.getString("login");
        streamKey = get("/helix/streams/key?broadcaster_id=" + userId, accessToken)
                .getJSONArray("data").getJSONObject(0).getString("stream_key");
        return streamKey;
    }

    private static JSONObject get(String path, String accessToken) throws IOException, JSONException {
        URL url = new URL(System.getProperty("screencast.twitch.api", "https://api.twitch.tv") + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + accessToken);
        connection.setRequestProperty("Client-Id", CLIENT_ID);
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
        }
        if (status >= 400) {
            throw new IOException("Twitch API " + status + ": " + body.toString("UTF-8"));
        }
        return new JSONObject(body.toString("UTF-8"));
    }
}
