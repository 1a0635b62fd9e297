/*
 * Wraps the sign-in to the user's account and a few YouTube Live Streaming API calls in static
 * methods that share process-wide state. authenticate starts an AppAuth authorization-code flow
 * whose result returns to ScreenStreamActivity. handleAuthorizationResponse exchanges that result
 * for tokens, saves the AuthState to SharedPreferences and then loads channel details; isLoggedIn
 * restores the saved state on a later run. createLiveBroadcast and fetchChannelInfo fill cached
 * fields that the getters expose. Chat polling needs the liveChatId stored by fetchChannelInfo,
 * and runs as a chain of single-shot timer ticks until stopChatMessages or an error ends it.
 */
package com.cyledex.screenstream.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;

import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.ChannelListResponse;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastListResponse;
import com.google.api.services.youtube.model.LiveChatMessage;
import com.google.api.services.youtube.model.LiveChatMessageAuthorDetails;
import com.google.api.services.youtube.model.LiveChatMessageListResponse;
import com.google.api.services.youtube.model.LiveChatMessageSnippet;
import com.google.api.services.youtube.model.LiveChatSuperChatDetails;
import com.google.api.services.youtube.model.LiveStream;
import com.google.api.services.youtube.model.LiveStreamListResponse;
import com.cyledex.screenstream.R;
import com.cyledex.screenstream.ScreenStreamActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.TokenResponse;

import org.json.JSONException;

/**
 * Every member is static, so the auth state, cached channel and stream values and the chat timer
 * are shared by all callers in the process. No instance is ever created or needed.
 */
public class YoutubeApiHelper {

    /**
     * Set on the intent that the finished authorization flow delivers to ScreenStreamActivity, so
     * that this delivery can be told apart from other launches of the activity.
     */
    public static final String ACTION_APP_AUTH_GOOGLE = "com.cyledex.screencast." +
            "HANDLE_AUTHORIZATION_RESPONSE_GOOGLE";
    public static final String USED_AUTH_INTENT = "USED_AUTH_INTENT";

    /**
     * Listener told when sign-in or restoring a saved sign-in finishes. It is replaced through
     * setAuthCallback and may be null, in which case every notification is skipped.
     */
    static YoutubeApiCallback authCallback;

    /**
     * Values cached from API calls: streamKey and streamUrl come from createLiveBroadcast, the
     * other three from fetchChannelInfo. They stay null until those calls succeed, and logout
     * resets them to null.
     */
    private static String streamKey, streamUrl, channelDisplayName, channelLogo, liveChatId;
    /**
     * Holds the timer for the pending chat poll. pollChatMessages replaces it on every tick.
     */
    private static Timer chatTimer;
    /**
     * Volatile because startChatMessages writes it without holding the class lock, while timer
     * threads read it in pollChatMessages.
     */
    private static volatile boolean chatPolling;

    /**
     * In-memory AppAuth state with the tokens. Null means not signed in or not yet restored.
     * isLoggedIn restores it lazily, handleAuthorizationResponse replaces it and logout clears it.
     */
    private static AuthState authState;

    /**
     * Completes the flow started by authenticate. It reads the authorization response and
     * exception from the returned intent. If there is a response, it exchanges the code for tokens
     * asynchronously; otherwise it reports failure to authCallback straight away.
     */
    public static void handleAuthorizationResponse(final Context context,
                           @NonNull final Intent intent) {
        AuthorizationResponse response = AuthorizationResponse.fromIntent(intent);
        AuthorizationException exception = AuthorizationException.fromIntent(intent);
        // Replaced before the token exchange, so until the exchange completes authState holds the
        // authorization response but no tokens yet.
        authState = new AuthState(response, exception);
        if (response != null) {
            AuthorizationService authService = new AuthorizationService(context);
            // The exchange request carries the authorization code from the response. The anonymous
            // callback below runs when the token endpoint answers.
            authService.performTokenRequest(
                    response.createTokenExchangeRequest(),
                    new AuthorizationService.TokenResponseCallback() {
                        @Override
                        public void onTokenRequestCompleted(@Nullable TokenResponse tr,
                                                            @Nullable AuthorizationException ex) {
                            // A failed exchange is reported with the exception's message, and the
                            // state is neither updated nor saved.
                            if (ex != null) {
                                if (authCallback != null) {
                                    authCallback.onFailure(ex.getMessage());
                                }
                            } else {
                                // If the token response and the exception are both null, neither
                                // callback fires.
                                if (tr != null) {
                                    // The tokens are merged into authState and persisted so that
                                    // isLoggedIn can restore them after a restart. Channel details
                                    // are then fetched so that the name, logo and chat id are
                                    // cached before authCallback hears about the result.
                                    authState.update(tr, ex);
                                    saveAuthState(context, authState);
                                    // Both outcomes of the channel lookup end in
                                    // authCallback.onSuccess. The sign-in is therefore reported as
                                    // complete once the tokens are saved, whether or not the
                                    // channel details arrived.
                                    YoutubeApiHelper.fetchChannelInfo(context, new YoutubeApiCallback() {
                                        @Override
                                        public void onSuccess() {
                                            if (authCallback != null) {
                                                authCallback.onSuccess();
                                            }
                                        }

                                        @Override
                                        public void onFailure(String errorMessage) {
                                            if (authCallback != null) {
                                                authCallback.onSuccess();
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    });
            authService.dispose();
        } else {
            // No authorization response: the failure carries the exception's message, or null when
            // the intent held neither a response nor an exception.
            if (authCallback != null) {
                if (exception != null) {
                    authCallback.onFailure(exception.getMessage());
                } else {
                    authCallback.onFailure(null);
                }
            }
        }
    }

    /**
     * Returns true only when an AuthState is present and authorized. While authState is null it
     * tries to restore one from preferences; a JSON parse error leaves it null, so the next call
     * reads preferences again. A successful restore also starts a channel-info fetch, but the
     * return value is computed at once and does not wait for that fetch.
     */
    public static boolean isLoggedIn(Context context) {
        if (authState == null) {
            SharedPreferences authPrefs = context.getSharedPreferences("AuthStatePreference", Context.MODE_PRIVATE);
            String stateJson = authPrefs.getString("AUTH_STATE_GOOGLE", null);

            // TextUtils.isEmpty treats a missing key (null) and an empty string alike, so neither
            // is parsed.
            if (!TextUtils.isEmpty(stateJson)) {
                try {
                    authState = AuthState.jsonDeserialize(stateJson);
                } catch (JSONException jsonException) {
                    // do nothing.
                }
            }
            // Runs only on the restore path. Once authState is set, later calls go straight to the
            // return. authCallback is notified through the fetch's callback with onSuccess in both
            // outcomes.
            if (authState != null) {
                YoutubeApiHelper.fetchChannelInfo(context, new YoutubeApiHelper.YoutubeApiCallback() {
                    @Override
                    public void onSuccess() {
                        if (authCallback != null) {
                            authCallback.onSuccess();
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        if (authCallback != null) {
                            authCallback.onSuccess();
                        }
                    }
                });
            }
        }
        return (authState != null) && authState.isAuthorized();
    }

    /**
     * Starts an authorization-code request against the provider's authorize and token endpoints,
     * asking for the profile and YouTube scopes. The result is delivered through a PendingIntent
     * that reopens ScreenStreamActivity with ACTION_APP_AUTH_GOOGLE, to be passed on to
     * handleAuthorizationResponse.
     */
    public static void authenticate(final Context context) {
        // The third argument is the registration endpoint; null means dynamic client registration
        // is not used.
        AuthorizationServiceConfiguration serviceConfig =
                new AuthorizationServiceConfiguration(
                        Uri.parse("https://accounts.google.com/o/oauth2/v2/auth"), /* pre-defined auth request endpoint */
                        Uri.parse("https://www.googleapis.com/oauth2/v4/token"),
                        null
                );

        // The package name serves as the URI scheme; for a package "a.b" the redirect is
        // "a.b:/oauth2callback".
        final Uri redirectUri = Uri.parse(context.getPackageName() + ":/oauth2callback");
        // The "code" response type selects the authorization-code flow. The returned code is
        // exchanged for tokens in handleAuthorizationResponse.
        AuthorizationRequest.Builder builder = new AuthorizationRequest.Builder(
                serviceConfig,
                "",
                "code",
                redirectUri
        );
        builder.setScopes("profile", "https://www.googleapis.com/auth/youtube");

        AuthorizationRequest authorizationRequest = builder.build();
        Intent authIntent = new Intent(context, ScreenStreamActivity.class);
        authIntent.setAction(YoutubeApiHelper.ACTION_APP_AUTH_GOOGLE);
        // Using the request's hash code as the request code keeps PendingIntents from different
        // requests from being matched and reused as one.
        PendingIntent pIntent = PendingIntent.getActivity(context, authorizationRequest.hashCode(),
                authIntent, 0);
        AuthorizationService authService = new AuthorizationService(context);
        // AppAuth opens the authorization page in a browser. When the user finishes there, pIntent
        // is sent with the result.
        authService.performAuthorizationRequest(authorizationRequest, pIntent);
        authService.dispose();
    }

    /**
     * Clears the cached values, the in-memory state and the persisted state, so the next
     * isLoggedIn call finds nothing and returns false. A pending chat poll tick sees the null
     * authState, makes no request and schedules no further tick.
     */
    public static void logout(Context context) {
        YoutubeApiHelper.streamKey = null;
        YoutubeApiHelper.streamUrl = null;
        YoutubeApiHelper.channelDisplayName = null;
        YoutubeApiHelper.channelLogo = null;
        YoutubeApiHelper.liveChatId = null;

        SharedPreferences authPrefs = context.getSharedPreferences("AuthStatePreference", Context.MODE_PRIVATE);
        authPrefs.edit().remove("AUTH_STATE_GOOGLE").apply();
        YoutubeApiHelper.authState = null;
    }

    /**
     * Makes no new broadcast. It reads the ingestion stream name and address of the stream bound
     * to the user's persistent broadcast into streamKey and streamUrl. When authState is null
     * nothing runs and the callback is never called.
     */
    public static void createLiveBroadcast(final Context context, final YoutubeApiCallback callback) {
        if (authState != null) {
            AuthorizationService authorizationService = new AuthorizationService(context);
            // performActionWithFreshTokens refreshes an expired access token before running the
            // action. The API calls themselves run in an AsyncTask so that no network I/O happens
            // on the calling thread.
            authState.performActionWithFreshTokens(authorizationService, new AuthState.AuthStateAction() {
                @Override
                public void execute(@Nullable String accessToken, @Nullable String idToken, @Nullable AuthorizationException ex) {
                    new AsyncTask<String, Void, Boolean>() {
                        @Override
                        protected Boolean doInBackground(String... params) {
                            try {
                                // Look up the ingestion info of the stream bound to the persistent broadcast
                                final HttpTransport transport = AndroidHttp.newCompatibleTransport();
                                final com.google.api.client.json.JsonFactory jsonFactory = new AndroidJsonFactory();
                                // The fresh access token arrives as params[0] and is sent as a
                                // bearer Authorization header on each request.
                                Credential accessTokenCredential = new Credential(BearerToken.authorizationHeaderAccessMethod()).setAccessToken(params[0]);
                                YouTube youtube = new YouTube.Builder(transport, jsonFactory, accessTokenCredential)
                                        .setApplicationName(context.getString(R.string.app_name)).build();

                                // Asks for contentDetails because that part carries the
                                // boundStreamId needed for the stream lookup below.
                                LiveBroadcastListResponse liveBroadcastListResponse = youtube.liveBroadcasts().list("contentDetails")
                                        .setBroadcastType("persistent")
                                        .setMine(true)
                                        .execute();
                                // Broadcasts without a bound stream are skipped. If several
                                // streams are found, each overwrites the cached values, so the
                                // last one wins.
                                for (LiveBroadcast liveBroadcast : liveBroadcastListResponse.getItems()) {
                                    String boundStreamId = liveBroadcast.getContentDetails().getBoundStreamId();
                                    if (boundStreamId != null) {
                                        LiveStreamListResponse liveStreamListResponse = youtube.liveStreams().list("id,snippet,cdn")
                                                .setId(boundStreamId)
                                                .execute();
                                        for (LiveStream liveStream : liveStreamListResponse.getItems()) {
                                            YoutubeApiHelper.streamKey = liveStream.getCdn().getIngestionInfo().getStreamName();
                                            YoutubeApiHelper.streamUrl = liveStream.getCdn().getIngestionInfo().getIngestionAddress();
                                        }
                                    }
                                }
                            } catch (GoogleJsonResponseException e) {
                                // Prefers the structured error message from the API's JSON body,
                                // falling back to the exception's own message when there are no
                                // details.
                                String detailsMessage = e.getDetails() != null ? e.getDetails().getMessage() : e.getMessage();
                                Log.e("YoutubeApiHelper", "GoogleJsonResponseException code: " + e.getStatusCode() + " : "
                                        + detailsMessage);
                                e.printStackTrace();
                                // Failures are reported from doInBackground, so onFailure runs on
                                // the background thread. onSuccess goes through onPostExecute and
                                // runs on the main thread.
                                if (callback != null) {
                                    callback.onFailure(detailsMessage);
                                }
                                return false;
                            } catch (IOException e) {
                                Log.e("YoutubeApiHelper", "IOException: " + e.getMessage());
                                e.printStackTrace();
                                if (callback != null) {
                                    callback.onFailure(e.getMessage());
                                }
                                return false;
                            } catch (Throwable t) {
                                Log.e("YoutubeApiHelper", "Throwable: " + t.getMessage());
                                t.printStackTrace();
                                if (callback != null) {
                                    callback.onFailure(t.getMessage());
                                }
                                return false;
                            }

                            return true;
                        }

                        @Override
                        protected void onPostExecute(Boolean success) {
                            // Only success is reported here, because every failure path has
                            // already called onFailure before returning false.
                            if (callback != null) {
                                if (success) {
                                    callback.onSuccess();
                                }
                            }
                        }
                    }.execute(accessToken);
                }
            });
            authorizationService.dispose();
        }
    }

    /**
     * Makes two requests in sequence with one fresh token. The first takes the chat id from the
     * persistent broadcast's snippet; the second takes the channel title and default thumbnail
     * URL. An error in the first request skips the second, so the channel name and logo keep their
     * old values.
     */
    private static void fetchChannelInfo(final Context context, final YoutubeApiCallback callback) {
        if (authState != null) {
            AuthorizationService authorizationService = new AuthorizationService(context);
            authState.performActionWithFreshTokens(authorizationService, new AuthState.AuthStateAction() {
                @Override
                public void execute(@Nullable String accessToken, @Nullable String idToken, @Nullable AuthorizationException ex) {
                    new AsyncTask<String, Void, Boolean>() {
                        @Override
                        protected Boolean doInBackground(String... params) {
                            try {
                                // Get the live chat id of the persistent broadcast
                                final HttpTransport transport = AndroidHttp.newCompatibleTransport();
                                final com.google.api.client.json.JsonFactory jsonFactory = new AndroidJsonFactory();
                                Credential accessTokenCredential = new Credential(BearerToken.authorizationHeaderAccessMethod()).setAccessToken(params[0]);
                                YouTube youtube = new YouTube.Builder(transport, jsonFactory, accessTokenCredential)
                                        .setApplicationName(context.getString(R.string.app_name)).build();

                                LiveBroadcastListResponse liveBroadcastListResponse = youtube.liveBroadcasts().list("snippet")
                                        .setBroadcastType("persistent")
                                        .setMine(true)
                                        .execute();
                                // Each returned broadcast overwrites liveChatId, so with several
                                // the last one's chat id is kept.
                                for (LiveBroadcast liveBroadcast : liveBroadcastListResponse.getItems()) {
                                    YoutubeApiHelper.liveChatId = liveBroadcast.getSnippet().getLiveChatId();
                                }

                                // Get channel logo and display name
                                ChannelListResponse channelListResponse = youtube.channels().list("snippet")
                                        .setMine(true)
                                        .execute();
                                // Likewise, the last channel in the response sets both the display
                                // name and the logo URL.
                                for (Channel channel : channelListResponse.getItems()) {
                                    YoutubeApiHelper.channelDisplayName = channel.getSnippet().getTitle();
                                    YoutubeApiHelper.channelLogo = channel.getSnippet().getThumbnails().getDefault().getUrl();
                                }
                            } catch (GoogleJsonResponseException e) {
                                String detailsMessage = e.getDetails() != null ? e.getDetails().getMessage() : e.getMessage();
                                Log.e("YoutubeApiHelper", "GoogleJsonResponseException code: " + e.getStatusCode() + " : "
                                        + detailsMessage);
                                e.printStackTrace();
                                if (callback != null) {
                                    callback.onFailure(detailsMessage);
                                }
                                return false;
                            } catch (IOException e) {
                                Log.e("YoutubeApiHelper", "IOException: " + e.getMessage());
                                e.printStackTrace();
                                if (callback != null) {
                                    callback.onFailure(e.getMessage());
                                }
                                return false;
                            } catch (Throwable t) {
                                Log.e("YoutubeApiHelper", "Throwable: " + t.getMessage());
                                t.printStackTrace();
                                if (callback != null) {
                                    callback.onFailure(t.getMessage());
                                }
                                return false;
                            }

                            return true;
                        }

                        @Override
                        protected void onPostExecute(Boolean success) {
                            if (callback != null) {
                                if (success) {
                                    callback.onSuccess();
                                }
                            }
                        }
                    }.execute(accessToken);
                }
            });
            authorizationService.dispose();
        }
    }

    /**
     * Precondition: fetchChannelInfo must already have stored liveChatId. The first poll uses no
     * page token and a zero delay, so it runs immediately on a timer thread.
     */
    public static void startChatMessages(Context context, final ChatMessageCallback callback) {
        chatPolling = true;
        pollChatMessages(context, liveChatId, null, 0, callback);
    }

    /**
     * Clearing the flag makes any tick still in flight return early when it tries to schedule the
     * next one. Cancelling removes the pending tick. Being synchronized with pollChatMessages
     * keeps a reschedule from slipping in between these two steps.
     */
    public static synchronized void stopChatMessages() {
        chatPolling = false;
        if (chatTimer != null) {
            chatTimer.cancel();
        }
    }

    /**
     * Schedules exactly one tick after timerDelay ms. That tick fetches one page of messages,
     * delivers them, then calls this method again with the next page token and the server's
     * suggested interval. This forms a self-rescheduling chain that lasts until the flag is
     * cleared, authState is null or a request fails.
     */
    private static synchronized void pollChatMessages(final Context context, final String liveChatId, final String pageToken,
                                         final long timerDelay, final ChatMessageCallback callback) {
        // Every tick cancels the previous Timer, creates a new one and overwrites chatTimer, so
        // stopChatMessages can only cancel the most recently scheduled tick.
        if (!chatPolling) {
            return;
        }
        // The old Timer's single task has already run or is running. Timer.cancel does not
        // interrupt a running task, but it lets that timer's thread end instead of leaving one
        // idle thread per tick.
        if (chatTimer != null) {
            chatTimer.cancel();
        }
        chatTimer = new Timer();
        chatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // With authState null, the tick makes no request and schedules nothing, which ends
                // the chain.
                if (YoutubeApiHelper.authState != null) {
                    AuthorizationService authorizationService = new AuthorizationService(context);
                    YoutubeApiHelper.authState.performActionWithFreshTokens(authorizationService, new AuthState.AuthStateAction() {
                        @Override
                        public void execute(@Nullable String accessToken, @Nullable String idToken, @Nullable AuthorizationException ex) {
                            new AsyncTask<String, Void, Boolean>() {
                                @Override
                                protected Boolean doInBackground(String... params) {
                                    try {
                                        // Call the YouTube Live Streaming API to receive live chat messages
                                        final HttpTransport transport = AndroidHttp.newCompatibleTransport();
                                        final com.google.api.client.json.JsonFactory jsonFactory = new AndroidJsonFactory();
                                        Credential accessTokenCredential = new Credential(BearerToken.authorizationHeaderAccessMethod()).setAccessToken(params[0]);
                                        YouTube youtube = new YouTube.Builder(transport, jsonFactory, accessTokenCredential)
                                                .setApplicationName(context.getString(R.string.app_name)).build();

                                        // The page token is null on the first request and later
                                        // carries the server's cursor, so each page holds only
                                        // messages newer than the last. The fields mask limits the
                                        // response to the parts read below plus nextPageToken and
                                        // pollingIntervalMillis.
                                        LiveChatMessageListResponse liveChatMessageListResponse = youtube.liveChatMessages()
                                                .list(liveChatId, "snippet, authorDetails")
                                                .setPageToken(pageToken)
                                                .setFields("items(authorDetails(channelId,displayName,isChatModerator,isChatOwner,isChatSponsor,profileImageUrl),snippet(displayMessage,superChatDetails,publishedAt)),nextPageToken,pollingIntervalMillis")
                                                .execute();

                                        List<LiveChatMessage> chatMessages = liveChatMessageListResponse.getItems();
                                        // Messages are delivered in response order, on the
                                        // AsyncTask's background thread.
                                        for (int i = 0; i < chatMessages.size(); i++) {
                                            LiveChatMessage message = chatMessages.get(i);
                                            LiveChatMessageSnippet snippet = message.getSnippet();
                                            LiveChatMessageAuthorDetails authorDetails = message.getAuthorDetails();
                                            LiveChatSuperChatDetails superChatDetails = snippet.getSuperChatDetails();

                                            CharSequence messageText = YoutubeApiHelper.buildChatMessageText(context,
                                                    snippet.getDisplayMessage(), authorDetails, superChatDetails);

                                            if (callback != null) {
                                                // publishedAt's getValue is milliseconds since the
                                                // epoch, which is what the Date constructor expects.
                                                callback.onChatMessage(new Date(snippet.getPublishedAt().getValue()), messageText);
                                            }
                                        }

                                        // Chains the next tick from inside doInBackground. For
                                        // example, a pollingIntervalMillis of 5000 schedules the
                                        // next request about 5 s later with the new page token. If
                                        // the interval is null, unboxing it throws, the Throwable
                                        // branch reports the failure and the chain stops. Any
                                        // exception likewise ends polling until startChatMessages
                                        // is called again.
                                        YoutubeApiHelper.pollChatMessages(context, liveChatId, liveChatMessageListResponse.getNextPageToken(),
                                                liveChatMessageListResponse.getPollingIntervalMillis(), callback);
                                    } catch (GoogleJsonResponseException e) {
                                        String detailsMessage = e.getDetails() != null ? e.getDetails().getMessage() : e.getMessage();
                                        Log.e("YoutubeApiHelper", "GoogleJsonResponseException code: " + e.getStatusCode() + " : "
                                                + detailsMessage);
                                        e.printStackTrace();
                                        if (callback != null) {
                                            callback.onFailure(detailsMessage);
                                        }
                                        return false;
                                    } catch (IOException e) {
                                        Log.e("YoutubeApiHelper", "IOException: " + e.getMessage());
                                        e.printStackTrace();
                                        if (callback != null) {
                                            callback.onFailure(e.getMessage());
                                        }
                                        return false;
                                    } catch (Throwable t) {
                                        Log.e("YoutubeApiHelper", "Throwable: " + t.getMessage());
                                        t.printStackTrace();
                                        if (callback != null) {
                                            callback.onFailure(t.getMessage());
                                        }
                                        return false;
                                    }

                                    return true;
                                }

                                @Override
                                protected void onPostExecute(Boolean success) {
                                }
                            }.execute(accessToken);
                        }
                    });
                    authorizationService.dispose();
                }
            }
        }, timerDelay);
    }

    /**
     * Replaces the single listener used by handleAuthorizationResponse and isLoggedIn. Passing
     * null silences them.
     */
    public static void setAuthCallback(YoutubeApiCallback callback) {
        authCallback = callback;
    }

    /**
     * Null until createLiveBroadcast has succeeded, and again after logout.
     */
    public static String getStreamKey() {
        return YoutubeApiHelper.streamKey;
    }

    public static String getStreamUrl() {
        return YoutubeApiHelper.streamUrl;
    }

    /**
     * Null until fetchChannelInfo has succeeded, and again after logout.
     */
    public static String getChannelDisplayName() {
        return YoutubeApiHelper.channelDisplayName;
    }

    public static String getChannelLogo() {
        return YoutubeApiHelper.channelLogo;
    }

    /**
     * The chat id startChatMessages polls; null before fetchChannelInfo succeeds.
     */
    public static String getLiveChatId() {
        return YoutubeApiHelper.liveChatId;
    }

    /**
     * Abstract with empty defaults so callers override only what they need. onSuccess arrives on
     * the main thread from onPostExecute, while onFailure may arrive on a background thread.
     */
    public static abstract class YoutubeApiCallback {
        public void onSuccess() { }
        public void onFailure(String errorMessage) { }
    }

    /**
     * During polling both methods are called on the AsyncTask's background thread, so UI work
     * inside them must be posted to the main thread.
     */
    public static abstract class ChatMessageCallback {
        public void onChatMessage(Date timeStamp, CharSequence message) { }
        public void onFailure(String errorMessage) { }
    }

    /**
     * Writes the JSON form under the same preference file and key that isLoggedIn reads and logout
     * removes. apply() writes to disk asynchronously.
     */
    private static void saveAuthState(Context context, AuthState authState) {
        SharedPreferences authPrefs = context.getSharedPreferences("AuthStatePreference", Context.MODE_PRIVATE);
        authPrefs.edit()
                .putString("AUTH_STATE_GOOGLE", authState.jsonSerializeString())
                .apply();
    }

    /**
     * Builds one styled chat line. The order is an optional super chat header, then the owner,
     * moderator and sponsor badges in that order, then the author's name, then ": " and the text
     * when there is any. A super chat from a sponsor thus reads as the amount, " SUPERCHAT
     * RECEIVED FROM ", the sponsor badge, then the name.
     */
    private static CharSequence buildChatMessageText(Context context, String message,
                                                     LiveChatMessageAuthorDetails authorDetails,
                                                     LiveChatSuperChatDetails superChatDetails) {
        SpannableStringBuilder messageBuilder = new SpannableStringBuilder();
        if (superChatDetails != null) {
            messageBuilder.append(superChatDetails.getAmountDisplayString());
            messageBuilder.append(" SUPERCHAT RECEIVED FROM ");
        }
        List<CharSequence> prefixText = new ArrayList<>();

        // The badge size follows the user's chat text size setting, which defaults to "small".
        String chatTextSize = PreferenceManager.getDefaultSharedPreferences(context).getString(
                "chat_text_size_value", "small"
        );

        if (authorDetails.getIsChatOwner()) {
            Drawable ownerIcon = context.getResources().getDrawable(R.drawable.youtube_owner_16);
            // Each known setting gives a square icon in pixels: small 32, medium 48, large 64. Any
            // other stored value leaves the drawable's bounds unset, so the icon gets no size.
            switch (chatTextSize) {
                case "small":
                    ownerIcon.setBounds(0, 0, 32, 32);
                    break;
                case "medium":
                    ownerIcon.setBounds(0, 0, 48, 48);
                    break;
                case "large":
                    ownerIcon.setBounds(0, 0, 64, 64);
                    break;
            }

            ImageSpan ownerIconSpan = new ImageSpan(ownerIcon, ImageSpan.ALIGN_BOTTOM);
            // Two spaces with the span covering only index 0: the first space is drawn as the icon
            // and the second stays as a gap before the next badge or the name.
            SpannableString ownerIconString = new SpannableString("  ");
            ownerIconString.setSpan(ownerIconSpan, 0, ownerIconString.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            prefixText.add(ownerIconString);
        }

        if (authorDetails.getIsChatModerator()) {
            // The same badge construction as the owner case above, here with the moderator
            // drawable.
            Drawable ownerIcon = context.getResources().getDrawable(R.drawable.youtube_moderator_16);
            switch (chatTextSize) {
                case "small":
                    ownerIcon.setBounds(0, 0, 32, 32);
                    break;
                case "medium":
                    ownerIcon.setBounds(0, 0, 48, 48);
                    break;
                case "large":
                    ownerIcon.setBounds(0, 0, 64, 64);
                    break;
            }

            ImageSpan ownerIconSpan = new ImageSpan(ownerIcon, ImageSpan.ALIGN_BOTTOM);
            SpannableString ownerIconString = new SpannableString("  ");
            ownerIconString.setSpan(ownerIconSpan, 0, ownerIconString.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            prefixText.add(ownerIconString);
        }

        if (authorDetails.getIsChatSponsor()) {
            // The same badge construction again, here with the sponsor drawable.
            Drawable ownerIcon = context.getResources().getDrawable(R.drawable.youtube_sponsor_16);
            switch (chatTextSize) {
                case "small":
                    ownerIcon.setBounds(0, 0, 32, 32);
                    break;
                case "medium":
                    ownerIcon.setBounds(0, 0, 48, 48);
                    break;
                case "large":
                    ownerIcon.setBounds(0, 0, 64, 64);
                    break;
            }

            ImageSpan ownerIconSpan = new ImageSpan(ownerIcon, ImageSpan.ALIGN_BOTTOM);
            SpannableString ownerIconString = new SpannableString("  ");
            ownerIconString.setSpan(ownerIconSpan, 0, ownerIconString.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            prefixText.add(ownerIconString);
        }

        // Badges are appended in the order they were added, so an author who is both owner and
        // moderator shows the owner badge first.
        if (prefixText.size() > 0) {
            for (CharSequence charSequence : prefixText) {
                messageBuilder.append(charSequence);
            }
        }
        messageBuilder.append(authorDetails.getDisplayName());
        // With a null or empty message, for example a super chat sent without text, the line ends
        // at the author's name and no colon is added.
        if (message != null && !message.isEmpty()) {
            messageBuilder.append(": ");
            messageBuilder.append(message);
        }

        return messageBuilder;
    }
}
