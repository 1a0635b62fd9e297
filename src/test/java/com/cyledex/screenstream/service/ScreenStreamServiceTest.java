package com.cyledex.screenstream.service;

import static com.cyledex.screenstream.AppHost.waitFor;
import static com.cyledex.screenstream.AppHost.freePort;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.cyledex.screenstream.PreferenceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The service with the engine stand-in, as the app starts and drives it. */
@RunWith(RobolectricTestRunner.class)
public class ScreenStreamServiceTest {
    private Application app;
    private SharedPreferences preferences;
    private ServiceController<ScreenStreamService> controller;
    private ScreenStreamService service;
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private final List<String> texts = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // Streaming over USB makes the stream address loopback.
        preferences.edit().putBoolean("use_usb_value", true).commit();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.hasExtra("com.cyledex.screencast.gstreamerMessage")) {
                    messages.add(intent.getStringExtra("com.cyledex.screencast.gstreamerMessage"));
                }
                if (intent.hasExtra("com.cyledex.screencast.streamingMessage")) {
                    texts.add(intent.getStringExtra("com.cyledex.screencast.streamingMessage"));
                }
            }
        }, new IntentFilter("com.cyledex.screencast.service.receiver"), Context.RECEIVER_NOT_EXPORTED);
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.releaseEncoders();
        }
    }

    private void start(String mode) {
        preferences.edit().putString("network_mode_value", mode).putString("server_port_value", String.valueOf(freePort())).commit();
        controller = Robolectric.buildService(ScreenStreamService.class).create();
        service = controller.get();
        app.sendBroadcast(new Intent("android.intent.action.ACTION_POWER_CONNECTED").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        service.stopStream();
    }

    private void send(String action) {
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification foregroundNotification() {
        return shadowOf(service).getLastForegroundNotification();
    }

    @Test
    public void createsChannelDefaultsReceiverAndBinds() {
        controller = Robolectric.buildService(ScreenStreamService.class).create();
        service = controller.get();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel("default_com.cyledex.screencast_channel_id"));
        assertEquals("4", PreferenceActivity.defaultNetworkMode);
        assertEquals("5550", PreferenceActivity.defaultServerPort);
        assertEquals(Boolean.TRUE, PreferenceActivity.forceLandscapeDefaults.get(3));
        assertNotNull(service.wakeLock);
        assertSame(service, ((ScreenStreamService.LocalBinder) service.onBind(new Intent())).getService());
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.broadcastReceiver == service.actionReceiver
                        && wrapper.intentFilter.hasAction("com.cyledex.screencast.stopStream")));
    }

    @Test
    public void tcpSessionIsReadyAndServesTheStreamToClients() throws Exception {
        start("1");
        waitFor("READY", () -> "STATE//READY".equals(service.lastMessage));
        int port = Integer.parseInt(preferences.getString("server_port_value", ""));
        assertEquals("tcp://localhost:" + port, service.streamUrl);
        assertTrue(service.gstreamerReady);
        assertTrue(texts.contains("Streaming: ready"));
        try (Socket client = new Socket("127.0.0.1", port)) {
            InputStream in = client.getInputStream();
            assertEquals(0x47, in.read());
            waitFor("CLIENT_ADDED", () -> messages.contains("CLIENT_ADDED//127.0.0.1"));
            assertTrue(service.nativeIsPipelineUsed());
        }
        waitFor("CLIENT_REMOVED", () -> messages.contains("CLIENT_REMOVED//127.0.0.1"));
    }

    @Test
    public void customRtmpWaitsForPlayThenPushesPausesAndRestarts() throws Exception {
        try (ServerSocket rtmpServer = new ServerSocket(0)) {
            preferences.edit().putString("rtmp_stream_value", "custom")
                    .putString("custom_rtmp_stream_url_value", "rtmp://127.0.0.1:" + rtmpServer.getLocalPort() + "/live")
                    .putString("custom_rtmp_stream_key_value", "key42").commit();
            start("3");
            waitFor("STOPPED", () -> "STATE//STOPPED".equals(service.lastMessage));
            assertFalse(service.gstreamerReady);

            send("com.cyledex.screencast.playStream");
            try (Socket pushed = rtmpServer.accept()) {
                String line = new BufferedReader(new InputStreamReader(pushed.getInputStream())).readLine();
                assertEquals("RTMP rtmp://127.0.0.1:" + rtmpServer.getLocalPort() + "/live/key42", line);
            }
            waitFor("PLAYING", () -> "STATE//PLAYING".equals(service.lastMessage));
            assertTrue(service.wakeLock.isHeld());
            Notification playing = foregroundNotification();
            assertEquals(service.getString(com.cyledex.screencast.R.string.button_pause), playing.actions[0].title.toString());
            assertEquals(2131231156, playing.actions[0].getIcon().getResId());

            send("com.cyledex.screencast.pauseStream");
            waitFor("PAUSED", () -> "STATE//PAUSED".equals(service.lastMessage));
            assertFalse(service.wakeLock.isHeld());
            assertEquals(service.getString(com.cyledex.screencast.R.string.button_play), foregroundNotification().actions[0].title.toString());

            send("com.cyledex.screencast.stopStream");
            waitFor("STOPPED again", () -> messages.lastIndexOf("STATE//STOPPED") > messages.indexOf("STATE//PAUSED"));
        }
    }

    @Test
    public void freeVersionTimeLimitPausesAndRewardsExtendIt() throws Exception {
        start("1");
        waitFor("READY", () -> "STATE//READY".equals(service.lastMessage));
        service.timeOffset = 60000L;
        // a server mode plays once a client uses the pipeline
        Socket client = new Socket("127.0.0.1", Integer.parseInt(preferences.getString("server_port_value", "")));
        waitFor("a client", () -> service.nativeIsPipelineUsed());
        service.startStreaming();
        waitFor("PLAYING", () -> "STATE//PLAYING".equals(service.lastMessage));
        assertNotNull("the time limit runs for the free version", service.delayTimer);

        service.addTimeOffset(30000L);
        assertEquals(90000L, service.timeOffset);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(80000));
        assertFalse(service.needsRestart);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(11000));
        assertTrue(service.needsRestart);
        assertNull(service.delayTimer);
        waitFor("PAUSED", () -> "STATE//PAUSED".equals(service.lastMessage));

        // Play after the end brings no new free time: the stream pauses again.
        int played = messages.lastIndexOf("STATE//PLAYING");
        send("com.cyledex.screencast.playStream");
        waitFor("PLAYING, then PAUSED again", () -> messages.lastIndexOf("STATE//PAUSED") > messages.lastIndexOf("STATE//PLAYING")
                && messages.lastIndexOf("STATE//PLAYING") > played);
        assertNull(service.delayTimer);
        client.close();
    }

    @Test
    public void errorMessagesShowTheirStringAndColourTheNotification() throws Exception {
        start("1");
        waitFor("READY", () -> "STATE//READY".equals(service.lastMessage));
        service.setMessage("ERROR//error_server_port");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ERROR", service.state);
        assertEquals("The server port cannot be opened.", service.lastError);
        Notification notification = foregroundNotification();
        assertEquals("The server port cannot be opened.", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getColor(android.R.color.holo_red_light), notification.color);
        // a message without a name is shown as it is
        service.setMessage("Starting in 3");
        assertEquals("Starting in 3", service.lastStreamingMessage);
        // an unknown state shows nothing
        service.setMessage("STATE//NOWHERE");
        assertEquals("Starting in 3", service.lastStreamingMessage);
    }

    @Test
    @org.robolectric.annotation.Config(shadows = com.cyledex.screenstream.AppHost.HostMediaScanner.class)
    public void fileRecordingIsWrittenThenScannedAndNotified() throws Exception {
        java.io.File folder = java.nio.file.Files.createTempDirectory("recordings").toFile();
        preferences.edit().putString("file_recording_path_value", folder.getPath()).commit();
        start("6");
        waitFor("STOPPED", () -> "STATE//STOPPED".equals(service.lastMessage));
        assertEquals(folder.getPath(), service.streamUrl);
        send("com.cyledex.screencast.playStream");
        waitFor("PLAYING", () -> messages.contains("RECORD_STATE//PLAYING"));
        java.nio.ByteBuffer frame = java.nio.ByteBuffer.allocateDirect(4).put(new byte[]{0, 0, 0, 1});
        service.writeVideoBuffer(frame, 4);

        service.releaseEncoders();
        waitFor("the recording notice", () -> messages.stream().anyMatch(m -> m.startsWith("RECORD_STATE//NOTIFY//")));
        String path = messages.stream().filter(m -> m.startsWith("RECORD_STATE//NOTIFY//")).findFirst().get().substring(22);
        assertTrue(path.startsWith(folder.getPath() + "/ScreenCast_") && path.endsWith(".mp4"));
        assertEquals(4, new java.io.File(path).length());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Recording saved", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // once the device's scanner answers, the saved recording gets its notification that opens the video
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        java.util.function.Supplier<Notification> saved = () -> java.util.Arrays.stream(notifications.getActiveNotifications())
                .map(posted -> posted.getNotification())
                .filter(notification -> "Recording saved".equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE))))
                .findFirst().orElse(null);
        waitFor("the saved notification", () -> saved.get() != null);
        assertEquals(path, saved.get().extras.getCharSequence(Notification.EXTRA_TEXT));
        assertEquals("video/*", shadowOf(saved.get().contentIntent).getSavedIntent().getType());
    }
}
