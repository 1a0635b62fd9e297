package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.Nullable;

import com.appodeal.ads.R;
import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.ChannelListResponse;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastListResponse;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import java.io.IOException;
import java.util.Arrays;

/**
 * After auth, fetches the user's persistent broadcast and channel details off the main thread.
 */
public final class YoutubeApiCallback implements AuthState.AuthStateAction {
    public final Context context;
    public final YoutubeLiveHelper.LiveCallback listener;

    public YoutubeApiCallback(Context context, YoutubeLiveHelper.LiveCallback callback) {
        this.context = context;
        this.listener = callback;
    }

    @Override
    public void execute(@Nullable String token, @Nullable String secret, @Nullable AuthorizationException error) {
        // Only the token reaches the task. secret and error are not used.
        new AsyncTask<String, Void, Boolean>() {
            @Override
            public Boolean doInBackground(String[] params) {
                Boolean success = true;
                try {

                    HttpTransport transport = AppContext.newTransport();
                    JsonFactory jsonFactory = new AndroidJsonFactory();

                    Credential initializer = new Credential(BearerToken.authorizationHeaderAccessMethod());
                    // params[0] is the token passed to execute(), which may be null.
                    initializer.setAccessToken(params[0]);
                    YouTube.Builder builder = new YouTube.Builder(transport, jsonFactory, initializer);
                    builder.setApplicationName(context.getString(R.string.app_name));

                    YouTube youtubeService = builder.build();


                    // Define and execute the API request
                    YouTube.LiveBroadcasts videos = youtubeService.liveBroadcasts();
                    YouTube.LiveBroadcasts.List request = videos.list(Arrays.asList("snippet"));
                    request.setBroadcastType("persistent");
                    request.setMine(true);

                    LiveBroadcastListResponse response = request.execute();
                    // Each item with a snippet overwrites liveChatId, so the last one wins. An
                    // empty list leaves the previous value.
                    for (LiveBroadcast v : response.getItems()) {
                        if (v != null && v.getSnippet() != null) {
                            YoutubeLiveHelper.liveChatId = v.getSnippet().getLiveChatId();
                        }
                    }
                    YouTube.Channels channels = youtubeService.channels();
                    YouTube.Channels.List channelListRequest = channels.list(Arrays.asList("snippet"));
                    channelListRequest.setMine(true);
                    ChannelListResponse channelsResponse = channelListRequest.execute();
                    // Likewise, the last channel with a snippet sets broadcastTitle and
                    // accountName.
                    for (Channel t : channelsResponse.getItems()) {
                        if (t != null && t.getSnippet() != null) {
                            YoutubeLiveHelper.broadcastTitle = t.getSnippet().getTitle();
                            // A null anywhere in this chain is caught by the Throwable handler and
                            // reported through onError.
                            YoutubeLiveHelper.accountName = t.getSnippet().getThumbnails().getDefault().getUrl();
                        }
                    }


                    return true;
                } catch (GoogleJsonResponseException e) {
                    success = false;
                    String detailsMessage = e.getDetails() != null ? e.getDetails().getMessage() : e.getMessage();
                    Log.e("YoutubeApiHelper", "GoogleJsonResponseException code: " + e.getStatusCode() + " : "
                            + detailsMessage);
                    e.printStackTrace();
                    // onError runs on the background thread, unlike onSuccess.
                    if (listener != null) listener.onError(detailsMessage);
                } catch (IOException e) {
                    success = false;
                    Log.e("YoutubeApiHelper", "IOException: " + e.getMessage());
                    e.printStackTrace();
                    if (listener != null) listener.onError(e.getMessage());
                } catch (Throwable t) {
                    success = false;
                    Log.e("YoutubeApiHelper", "Throwable: " + t.getMessage());
                    t.printStackTrace();
                    if (listener != null) listener.onError(t.getMessage());
                }
                return success;
            }

            @Override
            public void onPostExecute(Boolean success) {
                // onSuccess fires on the main thread only when every request finished without an
                // exception.
                if (listener != null && success){
                    listener.onSuccess();
                }
            }
        }.execute(token);
    }
}
