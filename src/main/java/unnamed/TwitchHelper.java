package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import net.openid.appauth.AuthState;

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
    private static String streamKey;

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
