package com.cyledex.screenstream;

import static com.cyledex.screenstream.AppHost.waitFor;
import static com.cyledex.screenstream.AppHost.freePort;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyledex.screencast.R;
import com.cyledex.screenstream.service.ScreenStreamService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;


import unnamed.StreamingFragment;

/** The main screen with the service behind it, as the host runs them. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Application app;
    private SharedPreferences preferences;
    private ServiceController<ScreenStreamService> service;
    private ActivityController<ScreenStreamActivity> screen;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(app);
        preferences.edit().putBoolean("skip_setup", true).putBoolean("use_usb_value", true).commit();
        service = Robolectric.buildService(ScreenStreamService.class).create();
        Intent bind = new Intent(app, ScreenStreamService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, ScreenStreamService.class), service.get().onBind(bind));
        app.sendBroadcast(new Intent("android.intent.action.ACTION_POWER_CONNECTED").setPackage(app.getPackageName()));
    }

    @After
    public void tearDown() {
        service.get().releaseEncoders();
    }

    private void open() throws InterruptedException {
        screen = Robolectric.buildActivity(ScreenStreamActivity.class).setup();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // the user allows the screen capture
        Intent capture = shadowOf(app).getNextStartedActivity();
        shadowOf(screen.get()).receiveResult(capture, android.app.Activity.RESULT_OK, AppHost.screenCaptureGrant());
    }

    private String text(int id) {
        return ((TextView) screen.get().findViewById(id)).getText().toString();
    }

    @Test
    public void streamingTabShowsTheStateAndDrivesPlayPauseStop() throws Exception {
        preferences.edit().putString("network_mode_value", "3").putString("rtmp_stream_value", "custom")
                .putString("custom_rtmp_stream_url_value", "rtmp://127.0.0.1:1/live").commit();
        open();
        // the capture grant restarts the session: play once that restart is done
        waitFor(() -> !service.get().starting && "STATE//STOPPED".equals(service.get().lastMessage));
        waitFor(() -> text(R.id.streaming_message).equals("Streaming: stopped"));
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.button_play).getVisibility());
        assertEquals(View.GONE, screen.get().findViewById(R.id.button_pause).getVisibility());

        // play: the engine cannot reach the RTMP target, which is reported
        screen.get().findViewById(R.id.button_play).performClick();
        waitFor(() -> "ERROR//error_stream_connection".equals(service.get().lastMessage));
        waitFor(() -> text(R.id.streaming_message).equals("The stream target cannot be reached."));

        // stop restarts the session
        screen.get().findViewById(R.id.button_stop).performClick();
        waitFor(() -> "STATE//STOPPED".equals(service.get().lastMessage));
        assertTrue(StreamingFragment.streamService == service.get());
    }

    @Test
    public void httpModeShowsTheAddressAndNoPlayButtons() throws Exception {
        open();
        waitFor(() -> text(R.id.streaming_information_message).startsWith("Stream address: http://localhost:"));
        assertEquals(View.GONE, screen.get().findViewById(R.id.button_play).getVisibility());
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.streaming_time_extend_button).getVisibility());
    }

    @Test
    public void logsTabListsClientsNewestFirstAndClears() throws Exception {
        open();
        service.get().setMessage("CLIENT_ADDED//127.0.0.5");
        service.get().setMessage("CLIENT_REMOVED//127.0.0.5");
        shadowOf(Looper.getMainLooper()).idle();
        ListView logs = screen.get().findViewById(android.R.id.list);
        assertEquals(2, logs.getAdapter().getCount());
        assertTrue(logs.getAdapter().getItem(0).toString().contains("Client disconnected: 127.0.0.5"));
        assertTrue(logs.getAdapter().getItem(1).toString().contains("Client connected: 127.0.0.5"));
        shadowOf(screen.get()).clickMenuItem(R.id.menu_clear_logs);
        assertEquals(0, logs.getAdapter().getCount());
    }

    @Test
    public void leavingSettingsAfterAChangeRestartsTheSessionWithIt() throws Exception {
        open();
        waitFor(() -> "STATE//READY".equals(service.get().lastMessage));
        ActivityController<PreferenceActivity> settings = Robolectric.buildActivity(PreferenceActivity.class).setup();
        PreferenceFragment fragment = (PreferenceFragment) settings.get().getFragmentManager().findFragmentById(android.R.id.content);
        ListPreference mode = (ListPreference) fragment.findPreference("network_mode_value");
        assertEquals("HTTP", mode.getSummary().toString());
        mode.setValue("1");
        assertEquals("TCP", mode.getSummary().toString());
        ((EditTextPreference) fragment.findPreference("server_port_value")).setText(String.valueOf(freePort()));
        ((EditTextPreference) fragment.findPreference("framerate_value")).setText("24");
        assertEquals(24, preferences.getInt("framerate_value", 0));

        settings.pause();
        waitFor(() -> service.get().streamUrl != null && service.get().streamUrl.equals("tcp://localhost:" + preferences.getString("server_port_value", "")));
        // the stream address is set when the restart begins, the framerate when its settings apply
        waitFor(() -> service.get().framerate != 30);
        assertEquals(24, service.get().framerate);
    }

    @Test
    public void setupGeneratesAPasswordAndFinishSavesIt() {
        android.app.Activity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        ((EditText) setup.findViewById(R.id.setupInfo1)).setText("Ann");
        setup.findViewById(R.id.setupButtonGenerate).performClick();
        String password = ((EditText) setup.findViewById(R.id.setupInfo5)).getText().toString();
        assertTrue(password.matches("[0-9a-z]{8}"));
        setup.findViewById(R.id.setupButtonFinish).performClick();
        assertEquals("Ann", preferences.getString("setup_info1_value", null));
        assertEquals(password, preferences.getString("auth_pass_value", null));
        assertTrue(preferences.getBoolean("authenticate_value", false));
        assertTrue(setup.isFinishing());
    }
}
