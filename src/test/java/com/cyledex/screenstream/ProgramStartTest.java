package com.cyledex.screenstream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.cyledex.screencast.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import unnamed.AdManager;

/** From the launcher to the main screen, and the rate screen. */
@RunWith(RobolectricTestRunner.class)
public class ProgramStartTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the remote config host is this machine, where nothing answers: the defaults stay
        System.setProperty("screencast.appconfig", "http://127.0.0.1:9");
    }

    private Intent nextStarted() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("nothing was started");
    }

    @Test
    public void startupHashesTheDeviceIdAndResetsOldConsent() {
        // the test application's ANDROID_ID is 0123456789abcdef
        assertEquals("4032AF8D61035123906E58E067140CC5", ScreenStreamApplication.androidIdHash);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        preferences.edit().putInt("app_version_code_value", 1170).putBoolean("consent_google_analytics_value", true).commit();
        app.onCreate();
        assertFalse(preferences.contains("consent_google_analytics_value"));
        preferences.edit().putInt("app_version_code_value", 180).putBoolean("consent_google_analytics_value", true).commit();
        app.onCreate();
        assertTrue(preferences.contains("consent_google_analytics_value"));
    }

    @Test
    public void launcherGoesThroughTheLoadingSplashToTheMainScreen() throws Exception {
        ActivityController<StartupSplashActivity> launcher = Robolectric.buildActivity(StartupSplashActivity.class).setup();
        Intent splashIntent = nextStarted();
        assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());
        assertTrue(splashIntent.getBooleanExtra("ACTIVITY_PARAM_IS_FREE_VERSION", false));
        assertTrue(launcher.get().isFinishing());
        assertTrue("the ads were started", AdManager.initialized);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_loading_layout).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5900));
        assertNull(shadowOf(app).getNextStartedActivity());
        // no ad is ever loaded, so the main screen opens when the splash time is up
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(ScreenStreamActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void proVersionAndContinueGoStraightToTheMainScreen() throws Exception {
        app.getSharedPreferences("com.cyledex.screenstream.ScreenStreamActivity", 0).edit().putBoolean("isScreenCastPro_value", true).commit();
        Robolectric.buildActivity(StartupSplashActivity.class).setup();
        assertEquals(ScreenStreamActivity.class.getName(), nextStarted().getComponent().getClassName());

        Intent next = new Intent(app, StartupSplashActivity.class).putExtra(StartupSplashActivity.ACTIVITY_PARAM_CONTINUE, true);
        Robolectric.buildActivity(StartupSplashActivity.class, next).setup();
        assertEquals(ScreenStreamActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void rateScreenCountsLaunchesAndClosesLateForTheFreeVersion() throws Exception {
        Intent intent = new Intent(app, SplashActivity.class).putExtra("SPLASH_PARAM_SHOW_RATE", true)
                .putExtra("SPLASH_PARAM_CLOSE_IMAGE_TIMEOUT", 3000);
        SplashActivity rate = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals(1, preferences.getInt("splash_rate_launch_count", 0));
        assertEquals(View.GONE, rate.findViewById(R.id.splash_close_image).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(View.VISIBLE, rate.findViewById(R.id.splash_close_image).getVisibility());

        rate.findViewById(R.id.splash_store_image).performClick();
        assertEquals(2, preferences.getInt("splash_rate_launch_count", 0));
        Intent store = nextStarted();
        assertEquals("market://details?id=com.cyledex.screencast&referrer=utm_source%3Dscreencast_app", store.getDataString());
        assertTrue(rate.isFinishing());

        SplashActivity pro = Robolectric.buildActivity(SplashActivity.class,
                new Intent(intent).putExtra("ACTIVITY_PARAM_IS_FREE_VERSION", false)).setup().get();
        assertEquals(View.VISIBLE, pro.findViewById(R.id.splash_close_image).getVisibility());
        pro.findViewById(R.id.splash_close_image).performClick();
        assertTrue(pro.isFinishing());
    }
}
