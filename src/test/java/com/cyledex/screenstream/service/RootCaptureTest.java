package com.cyledex.screenstream.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/** The root capture start of a software format (below 8), with and without a root shell, and the root process's binder service. */
@RunWith(RobolectricTestRunner.class)
public class RootCaptureTest {
    private ScreenStreamService service;

    @Before
    public void setUp() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        preferences.edit().putBoolean("use_usb_value", true).putString("network_mode_value", "1")
                .putBoolean("use_hardware_video_encoding_value", false).putString("soft_video_format_value", "5").commit();
    }

    @After
    public void tearDown() {
        System.clearProperty("screencast.su");
    }

    private void startSession() throws InterruptedException {
        service = Robolectric.buildService(ScreenStreamService.class).create().get();
        service.stopStream();
        for (int i = 0; i < 100 && !"STATE//STOPPED".equals(service.lastMessage); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("STATE//STOPPED", service.lastMessage);
        File helper = service.getFileStreamPath("ScreenStreamServerNR");
        assertTrue("the helper is installed from the assets", helper.canExecute());
        assertFalse("the device's helper does not run here", service.running);
    }

    @Test
    public void withoutSuTheNoRootPathReportsStopped() throws Exception {
        System.setProperty("screencast.su", "/nonexistent/su");
        startSession();
        assertTrue(service.startupTask.rootCommands.isEmpty());
    }

    @Test
    public void withARootShellTheHelperIsLaunchedThroughIt() throws Exception {
        File log = File.createTempFile("root-commands", ".log");
        System.setProperty("screencast.su", "sh " + new File(getClass().getResource("/root-shell.sh").toURI()) + " " + log);
        startSession();
        String launch = service.getFilesDir().getAbsolutePath() + "/ScreenStreamServerNR &";
        assertEquals(Collections.singletonList(launch), service.startupTask.rootCommands);
        List<String> ran = Files.readAllLines(log.toPath());
        assertTrue(ran.contains(launch));
    }

    @Test
    public void audioRecordServiceAnswersItsBinderCalls() throws Exception {
        ShadowLog.clear();
        AudioRecordService audio = new AudioRecordService();
        Thread.sleep(200);
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.cyledex.screenstream.service.IAudioRecordService");
        data.writeInt(7);
        assertTrue(audio.transact(1, data, reply, 0));
        for (int i = 0; i < 50 && ShadowLog.getLogsForTag("AudioRecordService").stream().noneMatch(l -> l.msg.equals("set message received: 7")); i++) {
            Thread.sleep(50);
        }
        assertTrue(ShadowLog.getLogsForTag("AudioRecordService").stream().anyMatch(l -> l.msg.equals("set message received: 7")));
    }
}
