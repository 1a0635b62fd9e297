/*
 * Polls one page of a YouTube live chat. When a shared auth state exists, it gets an access token
 * through AppAuth, then on an AsyncTask builds a YouTube Data API client, lists chat messages for
 * liveChatId starting at pageToken, and hands each formatted message with its publish time to the
 * callback. After a successful page it asks YoutubeLiveHelper to schedule the next poll with the
 * returned page token and polling interval, so task and helper form a chain. Any failure is
 * logged, reported to the callback's onError, and does not schedule another poll from here.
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
import com.google.api.services.youtube.model.LiveChatMessage;
import com.google.api.services.youtube.model.LiveChatMessageListResponse;
import com.google.api.services.youtube.model.LiveChatMessageSnippet;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationService;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;

public final class YoutubeChatPollTask extends TimerTask {
    public final Context context;
    public final String liveChatId;
    /**
     * Token taken from the previous response that marks where this poll resumes; it is sent as the
     * request's page token.
     */
    public final String pageToken;
    public final YoutubeLiveHelper.BaseCallback callback;

    public YoutubeChatPollTask(Context context, String liveChatId, String pageToken, YoutubeLiveHelper.BaseCallback callback) {
        this.context = context;
        this.liveChatId = liveChatId;
        this.pageToken = pageToken;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Without a shared auth state there is nothing to authenticate with, so this tick is
        // skipped and no further poll is scheduled from here.
        if(YoutubeLiveHelper.authState==null) return;
        final AuthorizationService chatClient = new AuthorizationService(context);
        YoutubeLiveHelper.authState.performActionWithFreshTokens(chatClient, new AuthState.AuthStateAction() {
            @Override
            public void execute(@Nullable String accessToken, @Nullable String token, @Nullable AuthorizationException error) {
                // The network work runs in an AsyncTask whose single argument is the access token
                // handed to the action.
                new AsyncTask<String,Void,Boolean>(){
                    @Override
                    protected Boolean doInBackground(String... accessToken) {
                        try {
                            HttpTransport transport = AppContext.newTransport();
                            AndroidJsonFactory jsonFactory = new AndroidJsonFactory();
                            // The credential adds the access token as a bearer Authorization
                            // header to each request made by the built client.
                            Credential credential = new Credential(BearerToken.authorizationHeaderAccessMethod());
                            credential.setAccessToken(accessToken[0]);
                            YouTube.Builder serviceBuilder = new YouTube.Builder(transport, jsonFactory, credential);
                            serviceBuilder.setApplicationName(YoutubeChatPollTask.this.context.getString(R.string.app_name));
                            YouTube service = serviceBuilder.build();
                            YouTube.LiveChatMessages chatResource = service.liveChatMessages();
                            YouTube.LiveChatMessages.List request = chatResource.list(YoutubeChatPollTask.this.liveChatId, Arrays.asList("snippet, authorDetails"));
                            request.setPageToken(YoutubeChatPollTask.this.pageToken);
                            // The fields mask cuts each item down to author details, message text,
                            // super chat details and publish time, and keeps the next page token
                            // and polling interval that chain the next poll.
                            request.setFields("items(authorDetails(channelId,displayName,isChatModerator,isChatOwner,isChatSponsor,profileImageUrl),snippet(displayMessage,superChatDetails,publishedAt)),nextPageToken,pollingIntervalMillis");

                            LiveChatMessageListResponse liveChatMessages = request.execute();

                            List<LiveChatMessage> chatMessages = liveChatMessages.getItems();
                            for( int i=0;i< chatMessages.size();i++) {
                                LiveChatMessage message = chatMessages.get(i);
                                LiveChatMessageSnippet messageSnippet = message.getSnippet();
                                // buildChatMessage combines the text, author details and super
                                // chat details into the CharSequence delivered to the callback.
                                CharSequence chatMessage = YoutubeLiveHelper.buildChatMessage(YoutubeChatPollTask.this.context, messageSnippet.getDisplayMessage(), message.getAuthorDetails(), messageSnippet.getSuperChatDetails());

                                YoutubeLiveHelper.BaseCallback callback = YoutubeChatPollTask.this.callback;
                                if(callback!=null) {
                                    // publishedAt holds milliseconds since the epoch, which is
                                    // what Date expects; the callback runs on the AsyncTask's
                                    // background thread, not the main thread.
                                    Date date = new Date(messageSnippet.getPublishedAt().getValue());
                                    callback.onChatMessage(date, chatMessage);
                                }
                            }
                            // Runs only on success, after every message on the page has been
                            // delivered, so the next poll resumes from this response's page token
                            // after the interval the server suggested.
                            YoutubeLiveHelper.scheduleDelayedStatusCheck(YoutubeChatPollTask.this.context, YoutubeChatPollTask.this.liveChatId,
                                    liveChatMessages.getNextPageToken(), liveChatMessages.getPollingIntervalMillis(), YoutubeChatPollTask.this.callback);
                            return Boolean.TRUE;
                        } catch (GoogleJsonResponseException e) {
                            // GoogleJsonResponseException is a kind of IOException, so it must be
                            // caught first; the parsed error details are preferred, with the HTTP
                            // status and exception message used when the body carried none.
                            int errorCode = e.getDetails() != null ? e.getDetails().getCode() : e.getStatusCode();
                            String errorMessage = e.getDetails() != null ? e.getDetails().getMessage() : e.getMessage();
                            Log.e("YoutubeApiHelper", LogHelper.buildMessage("GoogleJsonResponseException code: ").append(errorCode).append(" : ").append(errorMessage).toString());
                            e.printStackTrace();
                            YoutubeLiveHelper.BaseCallback callback = YoutubeChatPollTask.this.callback;
                            if(callback!=null) {
                                callback.onError(errorMessage);
                            }
                            return Boolean.FALSE;
                        } catch (IOException e2) {
                            Log.e("YoutubeApiHelper", LogHelper.buildMessage("IOException: ").append(e2.getMessage()).toString());
                            e2.printStackTrace();
                            YoutubeLiveHelper.BaseCallback callback = YoutubeChatPollTask.this.callback;
                            if(callback!=null) {
                                callback.onError(e2.getMessage());
                            }
                            return Boolean.FALSE;

                        } catch (Throwable t) {
                            // Any other failure, including runtime exceptions while reading the
                            // response, still reaches the callback, so the caller learns the chain
                            // stopped.
                            Log.e("YoutubeApiHelper", LogHelper.buildMessage("Throwable: ").append(t.getMessage()).toString());
                            t.printStackTrace();
                            YoutubeLiveHelper.BaseCallback callback = YoutubeChatPollTask.this.callback;
                            if(callback!=null) {
                                callback.onError(t.getMessage());
                            }
                            return Boolean.FALSE;

                        }
                    }


                    // The Boolean result goes unused, because every outcome is already delivered
                    // from doInBackground through the callback.
                    @Override
                    protected void onPostExecute(Boolean aBoolean) {

                    }
                }.execute(accessToken);

            }

        });
        // The authorization service is released as soon as performActionWithFreshTokens returns.
        chatClient.dispose();
    }
}
