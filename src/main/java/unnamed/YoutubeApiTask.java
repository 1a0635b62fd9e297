package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.Nullable;

import com.appodeal.ads.R;

import java.io.IOException;

/**
 * Ends the stored live broadcast on a background thread, clears the stored ids and reports the
 * outcome through callback.
 */
public final class YoutubeApiTask implements ChatConnector.ChatConnectorCallback
{
    public final Context context;
    public final YoutubeLiveHelper.LiveCallback callback;
    
    public YoutubeApiTask(Context context, YoutubeLiveHelper.LiveCallback callback) {
        this.context = context;
        this.callback = callback;
    }
    
    @Override
    public void requestVideo(@Nullable String token, @Nullable String secret, @Nullable ChatError error) {
        // The token is passed as the single execute argument and read back as toke[0].
        new AsyncTask<String, Long, Boolean>() {
            @Override
            protected java.lang.Boolean doInBackground(String... toke) {
                boolean status = false;
                try {
                    ib0 httpTransport = AppContext.getHttpTransport();
                    ha0 jsonFactory = new ha0();
                    y90.a initializerBuilder = new y90.a();
                    z90 requestInitializer = new z90(initializerBuilder);
                    requestInitializer.f(toke[0]);
                    nd0.a serviceBuilder = new nd0.a(httpTransport, jsonFactory, requestInitializer);
                    serviceBuilder.g = context.getString(R.string.app_name);
                    nd0 youtubeService = new nd0(serviceBuilder);
                    // Only when a broadcast id is stored: it is moved to "complete" unless already
                    // there. All ids are then cleared even when no transition was made, so the
                    // next stream starts without stale ids.
                    if (YoutubeLiveHelper.broadcastId != null) {
                        if (!"complete".equals(YoutubeLiveHelper.broadcastStatus)) {
                            nd0.c broadcasts = youtubeService.new c();
                            pa0 transition = broadcasts.new d("complete", YoutubeLiveHelper.broadcastId, "id,status");
                            YoutubeLiveHelper.broadcastStatus = ((le0) transition.d()).i().g();
                        }
                        YoutubeLiveHelper.broadcastId = null;
                        YoutubeLiveHelper.broadcastStatus = null;
                        YoutubeLiveHelper.streamId = null;
                        YoutubeLiveHelper.streamStatus = null;
                        YoutubeLiveHelper.liveChatId = null;
                    }
                    // The retry timer is cancelled only on this success path. After a failure, the
                    // ids and the timer stay as they were.
                    YoutubeLiveHelper.cancelRetryTimer();
                    // status is true only when every step above finished without throwing.
                    status = true;
                } catch (final ma e) {
                    Log.e("YoutubeApiHelper", LogHelper.buildMessage("GoogleJsonResponseException code: ").append(e.b.g()).append(" : ").append(e.b.h()).toString());
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError(e.b.h());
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
