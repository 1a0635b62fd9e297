package com.cyledex.screenstream.service;

import static com.cyledex.screenstream.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The service's local servers in HTTP and HLS modes, reached over loopback. */
@RunWith(RobolectricTestRunner.class)
public class HttpServersTest {
    private Application app;
    private SharedPreferences preferences;
    private ScreenStreamService service;
    private int port;
    private final List<String> messages = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(app);
        do {
            try (ServerSocket first = new ServerSocket(0)) {
                port = first.getLocalPort();
            }
        } while (!free(port + 1));
        preferences.edit().putBoolean("use_usb_value", true).putString("server_port_value", String.valueOf(port)).commit();
        app.registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                messages.add(intent.getStringExtra("com.cyledex.screencast.gstreamerMessage"));
            }
        }, new android.content.IntentFilter(ScreenStreamService.NOTIFICATION_RECEIVER), android.content.Context.RECEIVER_NOT_EXPORTED);
    }

    private static boolean free(int port) {
        try (ServerSocket socket = new ServerSocket(port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @After
    public void tearDown() {
        service.stopWebServer();
        service.stopConnections();
        service.releaseEncoders();
    }

    private void start(String mode) throws Exception {
        preferences.edit().putString("network_mode_value", mode).commit();
        service = Robolectric.buildService(ScreenStreamService.class).create().get();
        app.sendBroadcast(new Intent("android.intent.action.ACTION_POWER_CONNECTED").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        service.stopStream();
    }

    private String get(String path, String userAgent, int[] status) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        connection.setRequestProperty("User-Agent", userAgent);
        status[0] = connection.getResponseCode();
        InputStream in = status[0] < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            in.transferTo(body);
        }
        return body.toString(StandardCharsets.UTF_8);
    }

    @Test
    public void httpModeServesThePlayerPageFilesAndTheRelayedStream() throws Exception {
        start("4");
        waitFor(() -> "STATE//READY".equals(service.lastMessage));
        int[] status = new int[1];
        String page = get("/screen", "Mozilla/5.0 Chrome/120.0.0.0 Safari/537.36", status);
        assertEquals(200, status[0]);
        assertTrue(page.contains("<video src=\"/data\""));
        assertTrue(get("/screen", "Mozilla/5.0 (Windows NT 6.1) Trident/7.0", status).contains("media player"));
        get("/missing.html", "curl", status);
        assertEquals(404, status[0]);
        get("/..%2F..%2Fshared_prefs", "curl", status);
        assertEquals(404, status[0]);

        // a media player gets the stream that the engine serves on the next port, relayed
        try (Socket player = new Socket("127.0.0.1", port)) {
            OutputStream out = player.getOutputStream();
            out.write("GET /screen HTTP/1.1\r\nHost: localhost\r\nUser-Agent: VLC/3.0.20\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            InputStream in = player.getInputStream();
            byte[] head = new byte[4096];
            int read = 0;
            String text = "";
            while (!text.contains("\r\n\r\n") && read < head.length) {
                int n = in.read(head, read, head.length - read);
                assertTrue(n > 0);
                read += n;
                text = new String(head, 0, read, StandardCharsets.ISO_8859_1);
            }
            assertTrue(text.startsWith("HTTP/1.1 200"));
            assertTrue(text.toLowerCase().contains("transfer-encoding: chunked"));
            waitFor(() -> messages.contains("CLIENT_ADDED//127.0.0.1"));
            // the first chunk carries the engine's MPEG-TS packets
            byte[] chunk = new byte[64];
            int n = in.read(chunk);
            assertTrue(new String(chunk, 0, n, StandardCharsets.ISO_8859_1).contains("\r\nG"));
        }
        waitFor(() -> messages.contains("CLIENT_REMOVED//127.0.0.1"));
    }

    @Test
    public void hlsModeServesThePlaylistFolder() throws Exception {
        start("5");
        waitFor(() -> "STATE//READY".equals(service.lastMessage));
        int[] status = new int[1];
        String playlist = get("/playlist.m3u8", "curl", status);
        assertEquals(200, status[0]);
        assertTrue(playlist.startsWith("#EXTM3U") && playlist.contains("segment0.ts"));
        assertEquals(188 * 70, get("/segment0.ts", "curl", status).length());
        service.stopConnections();
        service.fileServer.stop();
    }
}
