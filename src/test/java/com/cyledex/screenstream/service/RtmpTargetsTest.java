package com.cyledex.screenstream.service;

import static com.cyledex.screenstream.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.cyledex.screenstream.ScreenStreamActivity;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import stubs.platform.PlatformServer;
import unnamed.TwitchHelper;
import unnamed.YoutubeLiveHelper;

/** Signing in to each platform's local replacement and going live with the key it issues. */
@RunWith(RobolectricTestRunner.class)
public class RtmpTargetsTest {
    private Application app;
    private SharedPreferences preferences;
    private PlatformServer platform;
    private ScreenStreamService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(app);
        platform = new PlatformServer(0).start();
        System.setProperty("screencast.twitch.api", platform.url());
        System.setProperty("screencast.google.api", platform.url());
        System.setProperty("screencast.facebook.graph", platform.url());
        preferences.edit().putBoolean("use_usb_value", true).putString("network_mode_value", "3")
                .putString("server_port_value", "5550").commit();
        TwitchHelper.authState = null;
        YoutubeLiveHelper.authState = null;
        AccessToken.setCurrentAccessToken(null);
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.releaseEncoders();
        }
        platform.stop();
    }

    private void startService(String target) throws Exception {
        preferences.edit().putString("rtmp_stream_value", target).commit();
        service = Robolectric.buildService(ScreenStreamService.class).create().get();
        app.sendBroadcast(new Intent("android.intent.action.ACTION_POWER_CONNECTED").setPackage(app.getPackageName()));
        service.stopStream();
        waitFor(() -> "STATE//STOPPED".equals(service.lastMessage));
    }

    private void play() {
        app.sendBroadcast(new Intent("com.cyledex.screencast.playStream").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void twitchSignInThenPlayPushesToTheIssuedKey() throws Exception {
        preferences.edit().putString("twitch_rtmp_stream_url_value", platform.ingestUrl() + "/app").commit();
        final boolean[] signedIn = new boolean[1];
        TwitchHelper.callback = new TwitchHelper.LoginCallback() {
            public void onError(String message) {
            }

            public void onSuccess() {
                signedIn[0] = true;
            }
        };
        TwitchHelper.authorize(app);
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenStreamActivity.ACTION_AUTH_TWITCH, answer.getAction());
        TwitchHelper.handleAuthorizationResponse(app, answer);
        waitFor(() -> signedIn[0]);
        assertTrue(TwitchHelper.login.startsWith("tester"));
        assertNotNull(app.getSharedPreferences("AuthStatePreference", 0).getString("AUTH_STATE_TWITCH", null));

        startService("twitch");
        assertTrue(TwitchHelper.isSignedIn(service));
        play();
        waitFor(() -> "STATE//PLAYING".equals(service.lastMessage));
        waitFor(() -> !platform.ingested.isEmpty());
        assertEquals(platform.ingestUrl() + "/app/" + TwitchHelper.getStreamKey(), platform.ingested.get(0));
        assertTrue(TwitchHelper.getStreamKey().startsWith("live_"));
    }

    @Test
    public void twitchKeyErrorsReachTheScreenAsTheLoginError() throws Exception {
        TwitchHelper.authState = net.openid.appauth.AuthState.jsonDeserialize("{\"accessToken\":\"t1\"}");
        TwitchHelper.userId = null;
        platform.stop();
        startService("twitch");
        play();
        waitFor(() -> "ERROR//live_stream_twitch_login_error".equals(service.lastMessage));
        assertEquals("Sign in to Twitch first.", service.lastError);
    }

    @Test
    public void youtubeSignInCreatesABroadcastThatGoesLiveWhenTheStreamArrives() throws Exception {
        YoutubeLiveHelper.authorize(app);
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenStreamActivity.ACTION_AUTH_GOOGLE, answer.getAction());
        preferences.edit().putBoolean("skip_setup", true).commit();
        Robolectric.buildActivity(ScreenStreamActivity.class, answer).create();
        waitFor(() -> YoutubeLiveHelper.authState != null && YoutubeLiveHelper.broadcastTitle != null);
        assertTrue(YoutubeLiveHelper.broadcastTitle.startsWith("Tester "));

        startService("youtube");
        play();
        waitFor(() -> "STATE//PLAYING".equals(service.lastMessage));
        waitFor(() -> !platform.ingested.isEmpty());
        assertEquals(YoutubeLiveHelper.ingestionAddress + "/" + YoutubeLiveHelper.streamKey, platform.ingested.get(0));
        assertTrue("the broadcast keeps the channel's name", YoutubeLiveHelper.broadcastTitle.startsWith("Tester "));
        // the go-live poll moves the broadcast to live once the stream is active
        waitFor(() -> "live".equals(YoutubeLiveHelper.broadcastStatus));

        // stopping ends the broadcast
        service.stopStream();
        waitFor(() -> YoutubeLiveHelper.broadcastId == null);
    }

    @Test
    public void facebookFeedPageAndGroupEachGetALiveVideoAndAForeignPageIsRefused() throws Exception {
        // signed in before with the group permission as well
        LoginManager.getInstance().logInWithPublishPermissions(null, Arrays.asList("publish_video", "publish_to_groups"));
        waitFor(() -> AccessToken.getCurrentAccessToken() != null);
        String user = AccessToken.getCurrentAccessToken().getUserId();
        startService("facebook");
        play();
        waitFor(() -> "STATE//PLAYING".equals(service.lastMessage));
        waitFor(() -> !platform.ingested.isEmpty());
        assertTrue(platform.ingested.get(0).startsWith(platform.ingestUrl() + "/rtmp/FB-"));
        assertEquals(platform.ingested.get(0), preferences.getString("facebook_rtmp_stream_url_value", null));
        assertEquals("the signed-in user is the Graph account", 1, platform.liveVideos(user).size());

        for (String target : new String[]{"page/p" + user, "group/g" + user}) {
            int pushed = platform.ingested.size();
            playTo(target);
            waitFor(target, () -> platform.ingested.size() == pushed + 1);
            assertEquals(1, platform.liveVideos(target.substring(target.indexOf('/') + 1)).size());
        }
        playTo("page/p77");
        waitFor(() -> "ERROR//error_facebook_live".equals(service.lastMessage));
        assertTrue(platform.liveVideos("p77").isEmpty());
    }

    private void playTo(String facebookTarget) throws Exception {
        service.releaseEncoders();
        preferences.edit().putString("facebook_post_id_value", facebookTarget).commit();
        service.stopStream();
        waitFor(() -> "STATE//STOPPED".equals(service.lastMessage));
        play();
    }
}
