package com.cyledex.screenstream.service;

import static com.cyledex.screenstream.AppHost.freePort;
import static com.cyledex.screenstream.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cyledex.screenstream.AppHost;
import com.cyledex.screenstream.recording.media.MediaCameraOrScreenEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;

import unnamed.ChromaKeyFilter;

/** Screen capture, the camera overlay, the floating controls and drawing, as far as the host runs them. */
@RunWith(RobolectricTestRunner.class)
public class CaptureAndOverlaysTest {
    private Application app;
    private SharedPreferences preferences;
    private ScreenStreamService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppHost.prepareDevice(app);
        preferences = PreferenceManager.getDefaultSharedPreferences(app);
        preferences.edit().putBoolean("use_usb_value", true).commit();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.releaseEncoders();
        }
    }

    /** Starts a session as the Streaming tab does once the capture dialog is allowed. */
    private void start(String mode) throws Exception {
        preferences.edit().putString("network_mode_value", mode).putString("server_port_value", String.valueOf(freePort())).commit();
        service = Robolectric.buildService(ScreenStreamService.class).create().get();
        service.startMediaProjection(AppHost.screenCaptureGrant());
        service.stopStream();
        waitFor("the session", () -> service.lastMessage != null && service.lastMessage.startsWith("STATE//"));
    }

    private void send(String action) {
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        service.controlsLayout.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void captureBuildsTheEncoderFromTheSettingsAndRebuildsItOnRotation() throws Exception {
        preferences.edit().putInt("framerate_value", 25).putString("resolution_scale_value", "480").commit();
        start("1");
        Socket client = new Socket("127.0.0.1", Integer.parseInt(preferences.getString("server_port_value", "")));
        waitFor("a client", () -> service.nativeIsPipelineUsed());

        waitFor("the session's encoder", () -> service.mediaEncoder != null);
        MediaCameraOrScreenEncoder encoder = service.mediaEncoder;
        assertNotNull(service.getMediaProjection());
        assertEquals(25, service.framerate);
        assertEquals(480, Math.min(service.videoWidth, service.videoHeight));
        assertEquals(service.bitrate, encoder.mBitRate);
        assertTrue(encoder.mIsCapturing);

        service.updateJavaEncoderBitrate(1500000);
        assertEquals(1500000, encoder.mBitRate);
        service.onConfigurationChanged(new Configuration());
        assertNotSame(encoder, service.mediaEncoder);
        assertEquals("a rebuilt encoder keeps the live bitrate", 1500000, service.mediaEncoder.mBitRate);
        client.close();
    }

    @Test
    public void internalAudioGoesIntoTheRecording() throws Exception {
        File folder = Files.createTempDirectory("recordings").toFile();
        preferences.edit().putString("file_recording_path_value", folder.getPath()).putString("audio_source_value", "8").commit();
        start("6");
        send("com.cyledex.screencast.playStream");
        waitFor("API 29+ with source 8 records the playback", () -> service.mediaProjectionManager != null);
        waitFor("audio in the recording", () -> {
            File[] files = folder.listFiles();
            return files != null && files.length == 1 && files[0].length() > 0;
        });
    }

    @Test
    public void cameraOverlayShowsThePreviewWithTheChosenFilterAndCloses() throws Exception {
        shadowOf(app).grantPermissions("android.permission.CAMERA");
        preferences.edit().putString("camera_effect_value", "chroma_key_green").commit();
        service = Robolectric.buildService(ScreenStreamService.class).create().get();

        send("com.cyledex.screencast.switchCamera");
        assertTrue(service.cameraRunning);
        assertTrue(AppHost.overlays(app).contains(service.cameraLayout));
        assertTrue(((ViewGroup) service.cameraLayout).getChildAt(0) instanceof GLSurfaceView);
        assertTrue(service.videoEffect instanceof ChromaKeyFilter);
        assertTrue(preferences.getBoolean("start_camera_with_stream_value", false));

        send("com.cyledex.screencast.switchCamera");
        assertFalse(service.cameraRunning);
        assertFalse(preferences.getBoolean("start_camera_with_stream_value", true));
        assertTrue(AppHost.overlays(app).isEmpty());
    }

    @Test
    public void floatingControlsNeedOverlayPermissionThenOpenTheMenuAndAct() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        start("1");
        service.projectionIntent = AppHost.screenCaptureGrant();
        send("com.cyledex.screencast.switchControls");
        assertNull("no controls without the overlay permission", service.controlsLayout);

        ShadowSettings.setCanDrawOverlays(true);
        send("com.cyledex.screencast.switchControls");
        assertTrue(AppHost.overlays(app).contains(service.controlsLayout));
        View menu = service.controlsLayout.findViewById(com.cyledex.screencast.R.id.menu_layout);
        assertEquals(View.GONE, service.controlsLayout.findViewById(com.cyledex.screencast.R.id.button_mute).getVisibility());
        assertEquals(View.GONE, service.controlsLayout.findViewById(com.cyledex.screencast.R.id.button_chat).getVisibility());

        click(com.cyledex.screencast.R.id.button_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertTrue(service.menuButton.isSelected());
        click(com.cyledex.screencast.R.id.button_menu);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, menu.getVisibility());

        click(com.cyledex.screencast.R.id.button_stop);
        waitFor("the session again", () -> "STATE//READY".equals(service.lastMessage) && service.controlsLayout != null);
        send("com.cyledex.screencast.switchControls");
        assertNull(service.controlsLayout);
        assertTrue(AppHost.overlays(app).isEmpty());
    }

    @Test
    public void drawButtonPutsACanvasOverTheScreenAndCancelTakesItAway() throws Exception {
        start("1");
        service.projectionIntent = AppHost.screenCaptureGrant();
        service.showStreamControls();
        shadowOf(Looper.getMainLooper()).idle();

        click(com.cyledex.screencast.R.id.button_draw);
        assertEquals(3, AppHost.overlays(app).size());
        assertTrue(AppHost.overlays(app).contains(service.drawView));
        click(com.cyledex.screencast.R.id.button_draw);
        assertEquals("drawing again replaces the canvas", 3, AppHost.overlays(app).size());

        Button cancel = (Button) ((ViewGroup) service.drawLayout).getChildAt(0);
        cancel.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(service.drawView);
        assertEquals(1, AppHost.overlays(app).size());
    }
}
