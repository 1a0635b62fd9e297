package unnamed;

import android.os.AsyncTask;
import android.util.Log;

import com.cyledex.screencast.R;
import com.cyledex.screenstream.service.ScreenStreamService;
import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Channel;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import java.util.Arrays;

/** With a fresh token, reads the channel's title and creates the live broadcast and its stream off the main thread. */
public class YoutubeBroadcastAction implements AuthState.AuthStateAction {
    public final ScreenStreamService service;
    public final YoutubeLiveHelper.LiveCallback callback;

    public YoutubeBroadcastAction(ScreenStreamService service, YoutubeLiveHelper.LiveCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void execute(String accessToken, String idToken, AuthorizationException ex) {
        if (ex != null) {
            callback.onError(ex.getMessage());
            return;
        }
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... token) {
                try {
                    Credential credential = new Credential(BearerToken.authorizationHeaderAccessMethod());
                    credential.setAccessToken(token[0]);
                    YouTube youtube = new YouTube.Builder(AppContext.newTransport(), new AndroidJsonFactory(), credential)
                            .setApplicationName(service.getString(R.string.app_name)).build();
                    // The channel's title, read as after sign-in, names the broadcast and its stream.
                    for (Channel channel : youtube.channels().list(Arrays.asList("snippet")).setMine(true).execute().getItems()) {
                        if (channel != null && channel.getSnippet() != null) {
                            YoutubeLiveHelper.broadcastTitle = channel.getSnippet().getTitle();
                        }
                    }
                    YoutubeLiveHelper.createLiveBroadcast(youtube);
                    return null;
                } catch (Exception e) {
                    Log.e("YoutubeBroadcastAction", "cannot create the broadcast", e);
                    return String.valueOf(e.getMessage());
                }
            }

            @Override
            protected void onPostExecute(String error) {
                if (error == null) {
                    callback.onSuccess();
                } else {
                    callback.onError(error);
                }
            }
        }.execute(accessToken);
    }
}
