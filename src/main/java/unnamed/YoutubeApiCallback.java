package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.Nullable;

import com.appodeal.ads.R;

import java.io.IOException;

/**
 * After auth, fetches the user's persistent broadcast and channel details off the main thread.
 */
public final class YoutubeApiCallback implements ChatConnector.ChatConnectorCallback {
    public final Context context;
    public final YoutubeLiveHelper.LiveCallback listener;

    public YoutubeApiCallback(Context context, YoutubeLiveHelper.LiveCallback callback) {
        this.context = context;
        this.listener = callback;
    }

    @Override
    public void onAuthResult(@Nullable String token, @Nullable String secret, @Nullable ChatError error) {
        // Only the token reaches the task. secret and error are not used.
        new AsyncTask<String, Void, Boolean>() {
            @Override
            public Boolean doInBackground(String[] params) {
                Boolean success = true;
                try {

                    HttpTransport transport = AppContext.newTransport();
                    JsonFactory jsonFactory = new JsonFactory();

                    ApiDefaults.ApiDefaultsBuilder defaults = new ApiDefaults.ApiDefaultsBuilder();
                    RequestInitializer initializer = new RequestInitializer(defaults);
                    // params[0] is the token passed to execute(), which may be null.
                    initializer.setToken(params[0]);
                    YouTubeService.YouTubeServiceBuilder builder = new YouTubeService.YouTubeServiceBuilder(transport, jsonFactory, initializer);
                    builder.applicationName = context.getString(R.string.app_name);

                    YouTubeService youtubeService = new YouTubeService(builder);


                    // Define and execute the API request
                    YouTubeService.VideosResource videos = youtubeService.new VideosResource();
                    YouTubeService.VideosResource.VideoListRequest request = videos.new VideoListRequest("snippet");
                    request.setBroadcastType("persistent");
                    request.setMine(true);

                    VideoListResponse response = request.execute();
                    // Each item with a snippet overwrites liveChatId, so the last one wins. An
                    // empty list leaves the previous value.
                    for (VideoItem v : response.getItems()) {
                        if (v != null && v.getSnippet() != null) {
                            YoutubeLiveHelper.liveChatId = v.getSnippet().getLiveChatId();
                        }
                    }
                    YouTubeService.ChannelsResource channels = youtubeService.new ChannelsResource();
                    YouTubeService.ChannelsResource.ChannelListRequest channelListRequest = channels.new ChannelListRequest("snippet");
                    channelListRequest.setMine(true);
                    ChannelListResponse channelsResponse = channelListRequest.execute();
                    // Likewise, the last channel with a snippet sets broadcastTitle and
                    // accountName.
                    for (ChannelItem t : channelsResponse.getItems()) {
                        if (t != null && t.getSnippet() != null) {
                            YoutubeLiveHelper.broadcastTitle = t.getSnippet().getTitle();
                            // A null anywhere in this chain is caught by the Throwable handler and
                            // reported through onError.
                            YoutubeLiveHelper.accountName = t.getSnippet().getDetails().getPrimary().getValue();
                        }
                    }


                    return true;
                } catch (GoogleJsonResponseException e) {
                    success = false;
                    Log.e("YoutubeApiHelper", "GoogleJsonResponseException code: " + e.details.getCode() + " : "
                            + e.details.getMessage());
                    e.printStackTrace();
                    // onError runs on the background thread, unlike onSuccess.
                    if (listener != null) listener.onError(e.details.getMessage());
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
