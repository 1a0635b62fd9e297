/*
 * Static hub for one YouTube live-streaming session. It keeps the AppAuth state and the ids and
 * ingest settings of the current stream and broadcast in static fields shared with the timer
 * tasks. authorize starts the OAuth flow, isAuthenticated restores saved state, and
 * createLiveBroadcast creates, binds and records a broadcast and stream. scheduleStatusCheck
 * starts the timer loop that pushes the broadcast to live, and retryTimer separately runs a
 * YoutubeChatPollTask. createLiveBroadcast must run before status checks, since the check queries
 * nothing without streamId and broadcastId.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import com.cyledex.screencast.R;
import com.cyledex.screenstream.ScreenStreamActivity;
import com.google.api.client.util.DateTime;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.CdnSettings;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastContentDetails;
import com.google.api.services.youtube.model.LiveBroadcastSnippet;
import com.google.api.services.youtube.model.LiveBroadcastStatus;
import com.google.api.services.youtube.model.LiveChatMessageAuthorDetails;
import com.google.api.services.youtube.model.LiveChatSuperChatDetails;
import com.google.api.services.youtube.model.LiveStream;
import com.google.api.services.youtube.model.LiveStreamSnippet;
import com.google.api.services.youtube.model.MonitorStreamInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import lombok.SneakyThrows;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;

import org.json.JSONException;

public class YoutubeLiveHelper {

  /**
   * Null until isAuthenticated restores it or other code assigns it; LiveStatusTask reads it on
   * every tick and does nothing while it is null.
   */
  public static AuthState authState;

  public static String accountName;
  public static String ingestionAddress;
  public static String streamKey;
  /**
   * streamId and broadcastId are assigned only by createLiveBroadcast in this class and stay set
   * for the life of the process.
   */
  public static String streamId;
  public static String broadcastId;
  public static String broadcastTitle;
  public static String liveChatId;
  /**
   * Hold the latest values written by LiveStatusCheckTask; being static, they persist until
   * overwritten.
   */
  public static String streamStatus;
  public static String broadcastStatus;
  /**
   * At most one status timer is kept, because scheduleStatusCheck cancels the previous one before
   * replacing it.
   */
  public static Timer statusTimer;
  public static Timer retryTimer;

  public static LiveCallback callback;

  /**
   * No-op hooks for chat polling; subclasses override only the events they handle.
   */
  public abstract static class BaseCallback {
    public void onChatMessage(Date date, CharSequence message) {
    }

    public void onError(String message) {
    }
  }

  /**
   * onSuccess is required and is called once a check sees the broadcast live or starting; onError
   * is optional.
   */
  public static abstract class LiveCallback {
    public abstract void onSuccess();

    public void onError(String message) {
    }
  }

  /**
   * Restores the auth state once, from JSON stored under AUTH_STATE_GOOGLE in the
   * AuthStatePreference file, and only while none is held in memory. A parse error leaves it null.
   * A restored state then gets a fresh-token action handled by YoutubeApiCallback. The result is
   * isAuthorized of the state as it stands, without waiting on that action. Once authState is set,
   * later calls skip all of this.
   */
  @SneakyThrows
  public static boolean isAuthenticated(Context context) {
    if (authState == null) {
      SharedPreferences pref = context.getSharedPreferences("AuthStatePreference", context.MODE_PRIVATE);
      String authJson = pref.getString("AUTH_STATE_GOOGLE", null);
      if (!TextUtils.isEmpty(authJson)) {
        try {
          authState = AuthState.jsonDeserialize(authJson);
        } catch (JSONException jsonEx) {
        }
      }
      if (authState != null) {
        final Consumer authLock = new Consumer();
        AuthorizationService authService = new AuthorizationService(context);
        authState.performActionWithFreshTokens(authService, new YoutubeApiCallback(context, authLock));
        authService.dispose();
      }
    }
    return authState != null && authState.isAuthorized();
  }

  /**
   * Replaces any pending status check with a single LiveStatusTask run after timeoutMillis. A new
   * Timer is created each time because a cancelled java.util.Timer cannot schedule again.
   */
  public static void scheduleStatusCheck(Context context, final LiveCallback callback, int timeoutMillis) {
    if (statusTimer != null) {
      statusTimer.cancel();
    }

    statusTimer = new Timer();
    TimerTask tt = new LiveStatusTask(context, callback);
    statusTimer.schedule(tt, timeoutMillis);
  }

  /**
   * Makes three blocking API calls, so it must run off the main thread. First it inserts a public
   * broadcast scheduled for now with its monitor stream off. Then it inserts an RTMP stream with
   * variable resolution and frame rate, and finally it binds the stream to the broadcast. Every
   * field is assigned after the last call, so an IOException leaves earlier values in place. A
   * broadcast created before a later failure is not recorded.
   */
  public static void createLiveBroadcast(YouTube youtube) throws IOException {
    // broadcastTitle must be set first; a null title makes the names read "null Live Broadcast"
    // and "null Live Stream".
    String name = broadcastTitle + " Live Broadcast";

    LiveBroadcastSnippet broadcastSnippet = new LiveBroadcastSnippet();
    broadcastSnippet.setTitle(name);
    // dateOnly false with a null time-zone shift gives a full UTC date-time for the current
    // moment.
    broadcastSnippet.setScheduledStartTime(new DateTime(false, new Date().getTime(), null));
    LiveBroadcastStatus status = new LiveBroadcastStatus();
    status.setPrivacyStatus("public");

    MonitorStreamInfo monitorStream = new MonitorStreamInfo();
    monitorStream.setEnableMonitorStream(false);
    LiveBroadcastContentDetails contentDetails = new LiveBroadcastContentDetails();
    contentDetails.setMonitorStream(monitorStream);

    LiveBroadcast broadcast = new LiveBroadcast();
    broadcast.setKind("youtube#liveBroadcast");
    broadcast.setSnippet(broadcastSnippet);
    broadcast.setStatus(status);
    broadcast.setContentDetails(contentDetails);

    YouTube.LiveBroadcasts.Insert broadcastRequest = youtube.liveBroadcasts().insert(Arrays.asList("snippet,status,contentDetails"), broadcast);
    broadcast = broadcastRequest.execute();

    name = broadcastTitle + " Live Stream";

    LiveStreamSnippet streamSnippet = new LiveStreamSnippet();
    streamSnippet.setTitle(name);

    CdnSettings cdnSettings = new CdnSettings();
    cdnSettings.setResolution("variable");
    cdnSettings.setFrameRate("variable");
    cdnSettings.setIngestionType("rtmp");

    LiveStream stream = new LiveStream();
    stream.setKind("youtube#liveStream");
    stream.setSnippet(streamSnippet);
    stream.setCdn(cdnSettings);

    YouTube.LiveStreams.Insert liveStreamRequest = youtube.liveStreams().insert(Arrays.asList("snippet,cdn,status"), stream);
    stream = liveStreamRequest.execute();

    // The broadcast returned by bind replaces the inserted one, and the snippet part requested
    // here supplies liveChatId below.
    YouTube.LiveBroadcasts.Bind liveBroadcastIdentifierRequest = youtube.liveBroadcasts().bind(broadcast.getId(), Arrays.asList("id,contentDetails,snippet"));
    liveBroadcastIdentifierRequest.setStreamId(stream.getId());
    broadcast = liveBroadcastIdentifierRequest.execute();

    // Ingestion info comes from the stream insert response; ingestionAddress and the stream name
    // together form the RTMP target an encoder sends to.
    ingestionAddress = stream.getCdn().getIngestionInfo().getIngestionAddress();
    streamKey = stream.getCdn().getIngestionInfo().getStreamName();

    streamId = stream.getId();
    broadcastId = broadcast.getId();

    liveChatId = broadcast.getSnippet().getLiveChatId();
  }

  /**
   * Cancels any running retryTimer, then schedules one YoutubeChatPollTask for the given chat id
   * and page token after timeoutMillis on a new Timer.
   */
  public static void scheduleDelayedStatusCheck(final Context context, final String liveChatId, final String liveChatToken, long timeoutMillis, final BaseCallback callback) {
    YoutubeLiveHelper.cancelRetryTimer();

    retryTimer = new Timer();
    TimerTask retryTask = new YoutubeChatPollTask(context, liveChatId, liveChatToken, callback);
    retryTimer.schedule(retryTask, timeoutMillis);
  }

  /**
   * The field keeps the cancelled Timer, and a second cancel on it has no effect.
   */
  public static void cancelRetryTimer() {
    if (retryTimer != null) {
      retryTimer.cancel();
    }
  }

  /**
   * Builds an authorization-code request against Google's OAuth endpoints with the profile and
   * YouTube scopes. Its redirect uses a custom scheme made from the package name. The response is
   * delivered to ScreenStreamActivity as an Intent with the HANDLE_AUTHORIZATION_RESPONSE_GOOGLE
   * action.
   */
  @SneakyThrows
  public static void authorize(Context context) throws ActivityNotFoundException {
    Uri authEndpoint = Uri.parse("https://accounts.google.com/o/oauth2/v2/auth");
    Uri tokenEndpoint = Uri.parse("https://www.googleapis.com/oauth2/v4/token");
    AuthorizationServiceConfiguration serviceConfig = new AuthorizationServiceConfiguration(authEndpoint, tokenEndpoint, null);

    List<String> scope = Arrays.asList("profile", "https://www.googleapis.com/auth/youtube");

    Uri redirectUri = Uri.parse(context.getPackageName() + ":/oauth2callback");
    AuthorizationRequest.Builder authRequestBuilder = new AuthorizationRequest.Builder(serviceConfig, "", "code", redirectUri);
    authRequestBuilder.setScopes(scope);
    AuthorizationRequest authRequest = authRequestBuilder.build();
    Intent intent = new Intent(context, ScreenStreamActivity.class);
    intent.setAction("com.cyledex.screencast.HANDLE_AUTHORIZATION_RESPONSE_GOOGLE");
    // SINGLE_TOP with CLEAR_TOP reuses an existing ScreenStreamActivity through onNewIntent
    // instead of stacking a new copy.
    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP );
    // The request's hash code serves as the request code, so separate authorization attempts get
    // distinct PendingIntents instead of overwriting one.
    PendingIntent completionIntent = PendingIntent.getActivity(context, authRequest.hashCode(), intent, 0);
    AuthorizationService authService = new AuthorizationService(context);
    authService.performAuthorizationRequest(authRequest, completionIntent);
    authService.dispose();
  }

  /**
   * Builds one chat line in this order: an optional super-chat prefix with the displayed amount,
   * then owner, moderator and sponsor badges, then the author's name and, when present, the
   * message. author and its three flags must be non-null, since each Boolean is unboxed for the
   * comparison.
   */
  public static CharSequence buildChatMessage(Context context, String message, LiveChatMessageAuthorDetails author, LiveChatSuperChatDetails superChatEvent) {
    SpannableStringBuilder ssb = new SpannableStringBuilder();
    if (superChatEvent != null) {
      ssb.append(superChatEvent.getAmountDisplayString());
      ssb.append(" SUPERCHAT RECEIVED FROM ");
    }

    ArrayList<CharSequence> list = new ArrayList<>();

    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    // "small", "medium" and "large" set square badge bounds of 32, 48 and 64 (16 times 2, 3 and
    // 4); any other value leaves the drawable's bounds as loaded.
    String viewTextSize = pref.getString("chat_text_size_value", "small");;

    if (author.getIsChatOwner() == true) {
      Drawable icon = context.getResources().getDrawable(R.drawable.youtube_owner_16);
      switch (viewTextSize) {
        case "small":
          icon.setBounds(0, 0, 16 * 2, 16 * 2);
          break;
        case "medium":
          icon.setBounds(0, 0, 16 * 3, 16 * 3);
          break;
        case "large":
          icon.setBounds(0, 0, 16 * 4, 16 * 4);
          break;
      }
      ImageSpan ownerIcon = new ImageSpan(icon, DynamicDrawableSpan.ALIGN_BOTTOM);
      SpannableString iconStr = new SpannableString("  ");
      // The span covers only the first of the two spaces, from 0 to length - 1, so the second
      // space stays as a gap before the next badge or the name.
      iconStr.setSpan(ownerIcon, 0, iconStr.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      list.add(iconStr);
    }
    if (author.getIsChatModerator() == true) {
      Drawable icon = context.getResources().getDrawable(R.drawable.youtube_moderator_16);
      switch (viewTextSize) {
        case "small":
          icon.setBounds(0, 0, 16 * 2, 16 * 2);
          break;
        case "medium":
          icon.setBounds(0, 0, 16 * 3, 16 * 3);
          break;
        case "large":
          icon.setBounds(0, 0, 16 * 4, 16 * 4);
          break;
      }
      ImageSpan ownerIcon = new ImageSpan(icon, DynamicDrawableSpan.ALIGN_BOTTOM);
      SpannableString iconStr = new SpannableString("  ");
      iconStr.setSpan(ownerIcon, 0, iconStr.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      list.add(iconStr);
    }
    if (author.getIsChatSponsor() == true) {
      Drawable icon = context.getResources().getDrawable(R.drawable.youtube_sponsor_16);
      switch (viewTextSize) {
        case "small":
          icon.setBounds(0, 0, 16 * 2, 16 * 2);
          break;
        case "medium":
          icon.setBounds(0, 0, 16 * 3, 16 * 3);
          break;
        case "large":
          icon.setBounds(0, 0, 16 * 4, 16 * 4);
          break;
      }
      ImageSpan ownerIcon = new ImageSpan(icon, DynamicDrawableSpan.ALIGN_BOTTOM);
      SpannableString iconStr = new SpannableString("  ");
      iconStr.setSpan(ownerIcon, 0, iconStr.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      list.add(iconStr);
    }

    if (list.size() > 0) {
      for (CharSequence ss : list) {
        ssb.append(ss);
      }
    }

    ssb.append(author.getDisplayName());
    // A null or empty message leaves only the badges and the name, with no colon.
    if (message != null && !message.isEmpty()) {
      ssb.append(": ");
      ssb.append(message);
    }
    return ssb;
  }
}
