package com.cyledex.screenstream;

import android.app.Activity;
import android.os.Bundle;

import com.cyledex.screenstream.service.ScreenStreamService;
import com.facebook.CallbackManager;

/**
 * The main screen. Its statics are what the service and the helpers read: the one instance,
 * whether it is in front, the pro flag and the Facebook callback manager.
 */
public class ScreenStreamActivity extends Activity {
    public static Activity instance;
    public static boolean isRunning;
    /** The pro version; read from isScreenCastPro_value, so the free version stays false. */
    public static boolean premium;
    public static ScreenStreamService streamService;
    public static CallbackManager facebookCallbackManager;
    private static boolean inForeground;

    public static boolean isInForeground() {
        return inForeground;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        isRunning = true;
        premium = getPreferences(MODE_PRIVATE).getBoolean("isScreenCastPro_value", false);
        facebookCallbackManager = CallbackManager.Factory.create();
    }

    @Override
    protected void onResume() {
        super.onResume();
        inForeground = true;
    }

    @Override
    protected void onPause() {
        inForeground = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        isRunning = false;
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
