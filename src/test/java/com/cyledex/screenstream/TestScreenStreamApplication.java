package com.cyledex.screenstream;

import android.provider.Settings;

/** The application as on a device, whose ANDROID_ID is always set; Robolectric uses it by name. */
public class TestScreenStreamApplication extends ScreenStreamApplication {
    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        super.onCreate();
    }
}
