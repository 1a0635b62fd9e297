package unnamed;

import android.os.AsyncTask;
import android.util.Log;

import com.appodeal.ads.R;

import java.io.IOException;
import java.util.regex.Pattern;

/**
 * Polls the stream status and moves the broadcast to live once the stream is active. It
 * reschedules itself every 2 seconds until the broadcast is live or starting.
 */
public class LiveStatusCheckTask extends AsyncTask {
  public final TokenRefreshListener tokenListener;

  public LiveStatusCheckTask(TokenRefreshListener tokenListener) {
    this.tokenListener = tokenListener;
  }

  @Override
  public Object doInBackground(Object[] params) {
    String[] token = (String[]) params;
    try {
      HttpTransport HTTP_TRANSPORT = AppUtils.createHttpTransport();
      JsonFactory JSON_FACTORY = new JsonFactory();
      Object sharedDefault = RequestBuilder.DEFAULT;
      Pattern tokenPattern = JsonUtils.TOKEN_PATTERN;
      RequestBuilder requestBuilder = new RequestBuilder(new JsonUtils.Builder());
      requestBuilder.setAccessToken(token[0]);
      YouTubeClient.Builder clientBuilder = new YouTubeClient.Builder(HTTP_TRANSPORT, JSON_FACTORY, requestBuilder);
      clientBuilder.applicationName = tokenListener.task.context.getString(R.string.app_name);
      final YouTubeClient youtube = new YouTubeClient(clientBuilder);

      // Until createLiveBroadcast has set both ids, nothing is queried. The task then returns true
      // and never reschedules.
      if (YoutubeLiveHelper.broadcastId != null && YoutubeLiveHelper.streamId != null) {
        YouTubeClient.LiveStreamsResource liveStreamRequest = youtube.new LiveStreamsResource();
        YouTubeClient.LiveStreamsResource.Query streamQuery = liveStreamRequest.new Query("id,status");
        streamQuery.setId(YoutubeLiveHelper.streamId);
        LiveStreamList liveStreams = (LiveStreamList) streamQuery.execute();
        for (LiveStream ls : liveStreams.getItems()) {
          if (ls != null) {
            YoutubeLiveHelper.streamStatus = ls.getStatus().getStreamStatus();
            // check the pending broadcastStatus
            if ("active".equals(YoutubeLiveHelper.streamStatus) && !"live".equals(YoutubeLiveHelper.broadcastStatus) && !"liveStarting".equals(YoutubeLiveHelper.broadcastStatus)) {
              YouTubeClient.VideosResource videosResource = youtube.new VideosResource();
              VideoListRequest broadcastRequest = videosResource.new Transition("live", YoutubeLiveHelper.broadcastId, "id,status");
              VideoListResponse broadcastList = (VideoListResponse) broadcastRequest.execute();
              YoutubeLiveHelper.broadcastStatus = broadcastList.getStatus().getLifeCycleStatus();
            }
            // once the broadcast is live or starting, stop polling
            if ("live".equals(YoutubeLiveHelper.broadcastStatus) || "liveStarting".equals(YoutubeLiveHelper.broadcastStatus)) {
              if (YoutubeLiveHelper.statusTimer != null) {
                YoutubeLiveHelper.statusTimer.cancel();
              }
            } else {
              // schedule another check!
              YoutubeLiveHelper.scheduleStatusCheck(tokenListener.task.context, tokenListener.task.callback, 2000);
            }
          }
        }
      }

      // true is returned after every round, including rounds still waiting. So onSuccess fires on
      // each poll, not only once the broadcast is live.
      return true;

    } catch (final GoogleJsonResponseException e) {
      // onError runs here on the background thread, not the main thread. The task then returns
      // false, so onSuccess is skipped.
      Log.e("YoutubeApiHelper", "GoogleJsonResponseException code: " + e.details.getCode() + " : " + e.details.getMessage());
      e.printStackTrace();
      YoutubeLiveHelper.LiveCallback callback = tokenListener.task.callback;
      if (callback != null) callback.onError(e.details.getMessage());
    } catch (final IOException e) {
      Log.e("YoutubeApiHelper", "IOException: " + e.getMessage());
      e.printStackTrace();
      YoutubeLiveHelper.LiveCallback callback = tokenListener.task.callback;
      if (callback != null) callback.onError(e.getMessage());
    } catch (Throwable t) {
      Log.e("YoutubeApiHelper", "Throwable: " + t.getMessage());
      t.printStackTrace();
      YoutubeLiveHelper.LiveCallback callback = tokenListener.task.callback;
      if (callback != null) callback.onError(t.getMessage());
    }

    return false;
  }

  @Override
  public void onPostExecute(Object result) {
    // This runs on the main thread after doInBackground.
    Boolean success = (Boolean) result;
    if (tokenListener.task.callback != null && success) {
      tokenListener.task.callback.onSuccess();
    }
  }
}
