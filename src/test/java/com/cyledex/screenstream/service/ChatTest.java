package com.cyledex.screenstream.service;

import static com.cyledex.screenstream.AppHost.freePort;
import static com.cyledex.screenstream.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.cyledex.screenstream.AppHost;

import net.openid.appauth.AuthState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import stubs.platform.PlatformServer;
import unnamed.TwitchHelper;
import unnamed.YoutubeLiveHelper;

/** The chat overlay: Twitch chat from a real IRC server on this machine, YouTube chat from the local replacement. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private Application app;
    private SharedPreferences preferences;
    private ScreenStreamService service;
    private Process ircServer;
    private PlatformServer platform;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(app);
        preferences.edit().putBoolean("use_usb_value", true).putString("network_mode_value", "3").putString("server_port_value", "5550").commit();
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.stopChat();
            service.releaseEncoders();
        }
        if (ircServer != null) {
            ircServer.destroy();
        }
        if (platform != null) {
            platform.stop();
        }
    }

    private void startService(String target) throws Exception {
        preferences.edit().putString("rtmp_stream_value", target).commit();
        service = Robolectric.buildService(ScreenStreamService.class).create().get();
        app.sendBroadcast(new Intent("android.intent.action.ACTION_POWER_CONNECTED").setPackage(app.getPackageName()));
        service.startMediaProjection(AppHost.screenCaptureGrant());
        service.stopStream();
    }

    private boolean chatShows(String text) {
        for (Map<String, CharSequence> line : service.chatMessages) {
            if (String.valueOf(line.get("message")).equals(text)) {
                return true;
            }
        }
        return false;
    }

    /** Debian's ngircd, on a free port of this machine's loopback. */
    private int startIrcServer() throws Exception {
        int port = freePort();
        File config = File.createTempFile("ngircd", ".conf");
        Files.writeString(config.toPath(), "[Global]\nName = irc.localhost\nInfo = test\nListen = 127.0.0.1\nPorts = " + port
                + "\n[Limits]\nMaxNickLength = 30\n[Options]\nPAM = no\nIdent = no\nDNS = no\n");
        ircServer = new ProcessBuilder("/usr/sbin/ngircd", "-n", "-f", config.getPath()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        for (int i = 0; i < 50; i++) {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                return port;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        throw new AssertionError("ngircd did not start");
    }

    @Test
    public void twitchChannelMessagesShowInTheChatList() throws Exception {
        int port = startIrcServer();
        System.setProperty("screencast.irc.host", "127.0.0.1");
        System.setProperty("screencast.irc.port", String.valueOf(port));
        TwitchHelper.authState = AuthState.jsonDeserialize("{\"accessToken\":\"t\"}");
        TwitchHelper.login = "Tester";
        startService("twitch");
        waitFor(() -> service.chatConnector != null && service.chatLayout != null);
        waitFor(() -> chatShows("Chat connected"));

        try (Socket viewer = new Socket("127.0.0.1", port)) {
            OutputStream out = viewer.getOutputStream();
            out.write("NICK viewer\r\nUSER viewer 0 * :viewer\r\nJOIN #tester\r\n".getBytes(StandardCharsets.UTF_8));
            BufferedReader in = new BufferedReader(new InputStreamReader(viewer.getInputStream(), StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null && !line.contains(" 366 "); ) {
                // until the end of the channel's names list: joined
            }
            out.write("PRIVMSG #tester :hello from chat\r\n".getBytes(StandardCharsets.UTF_8));
            out.flush();
            waitFor(() -> chatShows("viewer: hello from chat"));
        }
        ListView list = service.chatLayout.findViewById(android.R.id.list);
        assertTrue(list.getAdapter().getCount() >= 2);
    }

    @Test
    public void youtubeLiveChatMessagesShowInTheChatList() throws Exception {
        platform = new PlatformServer(0).start();
        System.setProperty("screencast.google.api", platform.url());
        YoutubeLiveHelper.authState = AuthState.jsonDeserialize("{\"accessToken\":\"yt\"}");
        YoutubeLiveHelper.broadcastId = null;
        // signing in reads the persistent broadcast's chat
        YoutubeLiveHelper.authState.performActionWithFreshTokens(null, new unnamed.YoutubeApiCallback(app, null));
        waitFor(() -> YoutubeLiveHelper.liveChatId != null);
        platform.addChatMessage(YoutubeLiveHelper.liveChatId, "Ann", "hi there");

        startService("youtube");
        waitFor(() -> chatShows("Ann: hi there"));
        platform.addChatMessage(YoutubeLiveHelper.liveChatId, "Bob", "second");
        waitFor(() -> chatShows("Bob: second"));
        assertEquals(0, service.chatMessages.stream().filter(line -> String.valueOf(line.get("message")).equals("Ann: hi there")).count() - 1);
    }
}
