package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.Nullable;

import com.appodeal.ads.R;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;

public final class YoutubeChatPollTask extends TimerTask {
    public final Context context;
    public final String liveChatId;
    public final String pageToken;
    public final YoutubeApiHelper.Callback callback;

    public YoutubeChatPollTask(Context context, String liveChatId, String pageToken, YoutubeApiHelper.Callback callback) {
        this.context = context;
        this.liveChatId = liveChatId;
        this.pageToken = pageToken;
        this.callback = callback;
    }

    @Override
    public void run() {
        // With no auth state the task returns without a callback or a rescheduled check, so
        // polling stops here.
        if(YoutubeApiHelper.authState==null) return;
        final ChatClient chatClient = new ChatClient(context);
        YoutubeApiHelper.authState.connect(chatClient, new ChatConnector.ChatConnectorCallback() {
            @Override
            public void onReady(@Nullable String accessToken, @Nullable String token, @Nullable ChatError error) {
                // The access token becomes the task's single parameter and is read back as
                // accessToken[0] on the worker thread. The token and error arguments are not
                // checked.
                new AsyncTask<String,Void,Boolean>(){
                    @Override
                    protected Boolean doInBackground(String... accessToken) {
                        try {
                            ib0 transport = qt.x1();
                            ha0 jsonFactory = new ha0();
                            y90.a credentialBuilder = new y90.a();
                            z90 credential = new z90(credentialBuilder);
                            credential.f(accessToken[0]);
                            nd0.a serviceBuilder = new nd0.a(transport, jsonFactory, credential);
                            serviceBuilder.g = YoutubeChatPollTask.this.context.getString(R.string.app_name);
                            nd0 service = new nd0(serviceBuilder);
                            nd0.d chatResource = service.new d();
                            nd0.d.a request = chatResource.new a(YoutubeChatPollTask.this.liveChatId, "snippet, authorDetails");
                            request.l(YoutubeChatPollTask.this.pageToken);
                            // Only the fields listed here come back in the response. Message
                            // building and rescheduling read nothing else.
                            request.k("items(authorDetails(channelId,displayName,isChatModerator,isChatOwner,isChatSponsor,profileImageUrl),snippet(displayMessage,superChatDetails,publishedAt)),nextPageToken,pollingIntervalMillis");

                            ve0 liveChatMessages = request.d();

                            List<se0> chatMessages = liveChatMessages.g();
                            // Messages are handed over in response order, one callback per
                            // message.
                            for( int i=0;i< chatMessages.size();i++) {
                                se0 message = chatMessages.get(i);
                                xe0 messageSnippet = message.h();
                                CharSequence chatMessage = YoutubeApiHelper.buildChatMessage(YoutubeChatPollTask.this.context, messageSnippet.g(), message.g(), messageSnippet.i());

                                YoutubeApiHelper.Callback callback = YoutubeChatPollTask.this.callback;
                                // The callback is optional, but messages are still parsed and
                                // rescheduling still happens without it.
                                if(callback!=null) {
                                    // Date takes this value as milliseconds since the epoch.
                                    Date date = new Date(messageSnippet.h().a);
                                    callback.onChatMessage(date, chatMessage);
                                }
                            }
                            // This runs only after the whole batch has been delivered. It is the
                            // only place a further check is scheduled, so any failure below ends
                            // the polling.
                            YoutubeApiHelper.scheduleDelayedStatusCheck(YoutubeChatPollTask.this.context, YoutubeChatPollTask.this.liveChatId,
                                    liveChatMessages.h(), liveChatMessages.i(), YoutubeChatPollTask.this.callback);
                            return Boolean.TRUE;
                        } catch (ma0 e) {
                            // Each failure is logged, reported once through onError, and returns
                            // FALSE.
                            Log.e("YoutubeApiHelper", LogHelper.newBuilder("GoogleJsonResponseException code: ").append(e.b.g()).append(" : ").append(e.b.h()).toString());
                            e.printStackTrace();
                            YoutubeApiHelper.Callback callback = YoutubeChatPollTask.this.callback;
                            if(callback!=null) {
                                callback.onError(e.b.h());
                            }
                            return Boolean.FALSE;
                        } catch (IOException e2) {
                            Log.e("YoutubeApiHelper", LogHelper.newBuilder("IOException: ").append(e2.getMessage()).toString());
                            e2.printStackTrace();
                            YoutubeApiHelper.Callback callback = YoutubeChatPollTask.this.callback;
                            if(callback!=null) {
                                // The message given to onError may be null.
                                callback.onError(e2.getMessage());
                            }
                            return Boolean.FALSE;

                        } catch (Throwable t) {
                            // This also catches runtime errors from parsing or from the callback
                            // itself.
                            Log.e("YoutubeApiHelper", LogHelper.newBuilder("Throwable: ").append(t.getMessage()).toString());
                            t.printStackTrace();
                            YoutubeApiHelper.Callback callback = YoutubeChatPollTask.this.callback;
                            if(callback!=null) {
                                callback.onError(t.getMessage());
                            }
                            return Boolean.FALSE;

                        }
                    }


                    @Override
                    protected void onPostExecute(Boolean aBoolean) {

                    }
                }.execute(accessToken);

            }

        });
        chatClient.release();
    }
}
