/*
 * Ends the current YouTube live broadcast once AppAuth supplies a fresh access token. execute
 * starts an AsyncTask that builds a YouTube client with that bearer token and moves the broadcast
 * to "complete" unless it is already there. It then clears every broadcast, stream and chat id in
 * YoutubeLiveHelper and cancels its retry timer. Failures reach callback.onError from the
 * background thread, while success reaches callback.onSuccess on the UI thread through
 * onPostExecute.
 */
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
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.LiveBroadcast;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import java.io.IOException;
import java.util.Arrays;

public final class YoutubeApiTask implements AuthState.AuthStateAction
{
    public final Context context;
    public final YoutubeLiveHelper.LiveCallback callback;
    
    public YoutubeApiTask(Context context, YoutubeLiveHelper.LiveCallback callback) {
        this.context = context;
        this.callback = callback;
    }
    
    @Override
    public void execute(@Nullable String token, @Nullable String secret, @Nullable AuthorizationException error) {
        new AsyncTask<String, Long, Boolean>() {
            @Override
            protected java.lang.Boolean doInBackground(String... toke) {
                boolean status = false;
                try {
                    HttpTransport httpTransport = AppContext.newTransport();
                    AndroidJsonFactory jsonFactory = new AndroidJsonFactory();
                    // A bearer-token Credential acts as the request initializer, so every API call
                    // carries the access token in its Authorization header.
                    Credential requestInitializer = new Credential(BearerToken.authorizationHeaderAccessMethod());
                    requestInitializer.setAccessToken(toke[0]);
                    YouTube.Builder serviceBuilder = new YouTube.Builder(httpTransport, jsonFactory, requestInitializer);
                    serviceBuilder.setApplicationName(context.getString(R.string.app_name));
                    YouTube youtubeService = serviceBuilder.build();
                    if (YoutubeLiveHelper.broadcastId != null) {
                        // Skips the transition call when the broadcast is already "complete"; the
                        // part list is a single comma-separated string asking for id and status.
                        if (!"complete".equals(YoutubeLiveHelper.broadcastStatus)) {
                            YouTube.LiveBroadcasts broadcasts = youtubeService.liveBroadcasts();
                            YouTube.LiveBroadcasts.Transition transition = broadcasts.transition("complete", YoutubeLiveHelper.broadcastId, Arrays.asList("id,status"));
                            YoutubeLiveHelper.broadcastStatus = ((LiveBroadcast) transition.execute()).getStatus().getLifeCycleStatus();
                        }
                        // These fields are cleared whether or not the transition ran, so no
                        // broadcast id is left behind in YoutubeLiveHelper.
                        YoutubeLiveHelper.broadcastId = null;
                        YoutubeLiveHelper.broadcastStatus = null;
                        YoutubeLiveHelper.streamId = null;
                        YoutubeLiveHelper.streamStatus = null;
                        YoutubeLiveHelper.liveChatId = null;
                    }
                    YoutubeLiveHelper.cancelRetryTimer();
                    status = true;
                } catch (final GoogleJsonResponseException e) {
                    // Prefers the structured error details from the API response, falling back to
                    // the exception message and HTTP status code when details are absent.
                    String message = e.getDetails() != null ? e.getDetails().getMessage() : e.getMessage();
                    Log.e("YoutubeApiHelper", LogHelper.buildMessage("GoogleJsonResponseException code: ").append(e.getDetails() != null ? e.getDetails().getCode() : e.getStatusCode()).append(" : ").append(message).toString());
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError(message);
                    }
                }
                catch (final IOException ex) {
                    Log.e("YoutubeApiHelper", LogHelper.buildMessage("IOException: ").append(ex.getMessage()).toString());
                    ex.printStackTrace();
                    if (callback != null) {
                        callback.onError(ex.getMessage());
                    }
                }
                catch (final Throwable t) {
                    Log.e("YoutubeApiHelper", LogHelper.buildMessage("Throwable: ").append(t.getMessage()).toString());
                    t.printStackTrace();
                    if (callback != null) {
                        callback.onError(t.getMessage());
                    }
                }
                
                // Stays false when any catch ran, so onPostExecute reports success only after the
                // whole sequence finished without an exception.
                return status;
            }
            
            @Override
            protected void onPostExecute(Boolean handled) {
                if ((callback != null) && handled) {
                    callback.onSuccess();
                }
            }
        }.execute(token);
    }
}
