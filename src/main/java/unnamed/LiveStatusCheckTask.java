/*
 * Polls, on an AsyncTask background thread and with a fresh OAuth access token, the YouTube live
 * stream whose ids sit in YoutubeLiveHelper's static fields. When the stream is "active" and the
 * broadcast is neither live nor starting, it requests a transition to live and stores the returned
 * life-cycle status. If the broadcast is still not live or starting afterwards, it reschedules
 * itself through scheduleStatusCheck after 2000 ms. LiveStatusTask, TokenRefreshListener and this
 * class therefore form a loop that stops once that status is reached. Errors go to the task's
 * LiveCallback.onError, and onPostExecute calls onSuccess only for a true result.
 */
package unnamed;

import android.os.AsyncTask;
import android.util.Log;

import com.appodeal.ads.R;
import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveStream;
import com.google.api.services.youtube.model.LiveStreamListResponse;

import java.io.IOException;
import java.util.Arrays;

public class LiveStatusCheckTask extends AsyncTask {
  public final TokenRefreshListener tokenListener;

  public LiveStatusCheckTask(TokenRefreshListener tokenListener) {
    this.tokenListener = tokenListener;
  }

  @Override
  public Object doInBackground(Object[] params) {
    // params must be the String[] built by TokenRefreshListener, with the access token at index 0.
    // AppAuth passes null there when the refresh failed, and that value is used as is.
    String[] token = (String[]) params;
    try {
      HttpTransport HTTP_TRANSPORT = AppContext.newTransport();
      JsonFactory JSON_FACTORY = new AndroidJsonFactory();
      // The credential only attaches this one access token as a Bearer Authorization header; the
      // next poll gets its token from a new AppAuth round.
      Credential requestBuilder = new Credential(BearerToken.authorizationHeaderAccessMethod());
      requestBuilder.setAccessToken(token[0]);
      YouTube.Builder clientBuilder = new YouTube.Builder(HTTP_TRANSPORT, JSON_FACTORY, requestBuilder);
      // The app name is read through the listener's LiveStatusTask, so that task must hold a
      // usable Context.
      clientBuilder.setApplicationName(tokenListener.task.context.getString(R.string.app_name));
      final YouTube youtube = clientBuilder.build();

      // Until createLiveBroadcast has set both ids, nothing is queried. The task then returns false
      // and never reschedules.
      if (YoutubeLiveHelper.broadcastId != null && YoutubeLiveHelper.streamId != null) {
        YouTube.LiveStreams liveStreamRequest = youtube.liveStreams();
        // Asks only for the id and status parts of the single stream created by
        // createLiveBroadcast.
        YouTube.LiveStreams.List streamQuery = liveStreamRequest.list(Arrays.asList("id,status"));
        streamQuery.setId(Arrays.asList(YoutubeLiveHelper.streamId));
        LiveStreamListResponse liveStreams = streamQuery.execute();
        // If no item comes back, neither the transition nor a reschedule happens, and the stored
        // broadcastStatus alone decides the result.
        for (LiveStream ls : liveStreams.getItems()) {
          if (ls != null) {
            // Written to the shared static field so the next condition and any other reader see
            // this poll's value.
            YoutubeLiveHelper.streamStatus = ls.getStatus().getStreamStatus();
            // check the pending broadcastStatus
            if ("active".equals(YoutubeLiveHelper.streamStatus) && !"live".equals(YoutubeLiveHelper.broadcastStatus) && !"liveStarting".equals(YoutubeLiveHelper.broadcastStatus)) {
              YouTube.LiveBroadcasts videosResource = youtube.liveBroadcasts();
              // The transition may answer "liveStarting" rather than "live"; both count as done
              // below, so the request is not sent again once either is stored.
              YouTube.LiveBroadcasts.Transition broadcastRequest = videosResource.transition("live", YoutubeLiveHelper.broadcastId, Arrays.asList("id,status"));
              LiveBroadcast broadcastList = broadcastRequest.execute();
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

      // true is returned only once the broadcast is live or starting, so onSuccess fires then and
      // not on rounds still waiting.
      return "live".equals(YoutubeLiveHelper.broadcastStatus) || "liveStarting".equals(YoutubeLiveHelper.broadcastStatus);

    } catch (final GoogleJsonResponseException e) {
      // Prefers the message from the parsed error body and falls back to the exception's own
      // message when getDetails is null.
      String detailsMessage = e.getDetails() != null ? e.getDetails().getMessage() : e.getMessage();
      Log.e("YoutubeApiHelper", "GoogleJsonResponseException code: " + e.getStatusCode() + " : " + detailsMessage);
      e.printStackTrace();
      YoutubeLiveHelper.LiveCallback callback = tokenListener.task.callback;
      if (callback != null) callback.onError(detailsMessage);
    } catch (final IOException e) {
      Log.e("YoutubeApiHelper", "IOException: " + e.getMessage());
      e.printStackTrace();
      YoutubeLiveHelper.LiveCallback callback = tokenListener.task.callback;
      if (callback != null) callback.onError(e.getMessage());
    } catch (Throwable t) {
      // Any other failure, such as a runtime error from a missing part of the response, is logged
      // and reported here rather than escaping the background thread.
      Log.e("YoutubeApiHelper", "Throwable: " + t.getMessage());
      t.printStackTrace();
      YoutubeLiveHelper.LiveCallback callback = tokenListener.task.callback;
      if (callback != null) callback.onError(t.getMessage());
    }

    // Reached only after one of the catch blocks, so every error path yields false and
    // onPostExecute skips onSuccess.
    return false;
  }

  @Override
  public void onPostExecute(Object result) {
    // doInBackground returns only boxed booleans, so this cast holds; callback is checked first
    // because the task may carry none.
    Boolean success = (Boolean) result;
    if (tokenListener.task.callback != null && success) {
      tokenListener.task.callback.onSuccess();
    }
  }
}
