package com.cyledex.screenstream;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cyledex.screencast.R;
import com.cyledex.screenstream.utils.AppConfigHelper;

import unnamed.AdManager;
import unnamed.ConsentManager;
import unnamed.HelpDialogs;
import unnamed.StartupInit;

/**
 * The launcher. It loads the remote config, starts the ads, then opens the loading splash (free
 * version, splash ad on) or the main screen. With ACTIVITY_PARAM_CONTINUE, as after an ad, it goes
 * straight on to the main screen.
 */
public class StartupSplashActivity extends Activity {
    public static final String ACTIVITY_PARAM_CONTINUE = "ACTIVITY_PARAM_CONTINUE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra(ACTIVITY_PARAM_CONTINUE, false)) {
            HelpDialogs.openStreamActivity(this);
            finish();
            return;
        }
        setContentView(R.layout.activity_splash);
        findViewById(R.id.splash_rate_layout).setVisibility(android.view.View.GONE);
        // The config fetch blocks, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppConfigHelper.loadAppConfiguration(StartupSplashActivity.this, new AppConfigHelper.Callback() {
                    @Override
                    public void onConfigLoaded() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onConfigurationLoaded();
                            }
                        });
                    }
                });
            }
        }, "AppConfig").start();
    }

    private void onConfigurationLoaded() {
        if (isFinishing()) {
            return;
        }
        StartupInit.init();
        AdManager.init(this, ConsentManager.personalizedAds);
        boolean freeVersion = !getSharedPreferences("com.cyledex.screenstream.ScreenStreamActivity", MODE_PRIVATE)
                .getBoolean("isScreenCastPro_value", false);
        if (freeVersion && AppConfigHelper.isShowSplashAd()) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.putExtra("ACTIVITY_PARAM_IS_FREE_VERSION", true);
            startActivity(intent);
        } else {
            HelpDialogs.openStreamActivity(this);
        }
        finish();
    }
}
