/*
 * Shows a splash screen in one of two modes chosen by intent extras: a loading screen, or a rate
 * screen with a store link. Each onResume posts a fresh SplashTimer and onPause disables the
 * current one, so only the timer from the latest resume acts. In loading mode the timer shows an
 * Appodeal interstitial when the provider setting and a loaded ad allow it, and otherwise hands
 * off to AdManager.showSplashAd. In rate mode it just closes the screen. On the rate screen, free
 * versions see the close image only after a delay.
 */
package com.cyledex.screenstream;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.appodeal.ads.Appodeal;
import com.cyledex.screencast.R;

import unnamed.AdManager;
import unnamed.AppSettings;
import unnamed.HelpDialogs;

public class SplashActivity extends Activity {
    /**
     * Timer from the latest onResume; onPause clears its active flag instead of removing the
     * posted callback.
     */
    public SplashTimer closeTimer = null;

    public boolean showRate = false;
    public LinearLayout splashLayout;
    public LinearLayout rateLayout;
    public LinearLayout loadingLayout;
    public ImageView splashImage;
    public ImageView rateImage;
    public ImageView closeImage;
    public ImageView storeImage;

    /**
     * Milliseconds before the close image appears for free versions on the rate screen; the field
     * is static, so each onCreate overwrites it for all instances.
     */
    public static int closeImageTimeout = 8000 + 1000;
    public boolean isFreeVersion;

    @Override
    public void onBackPressed() {
        // Allow back only on the rate screen of full versions
        if(!showRate || isFreeVersion) return;

        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            splashLayout.setOrientation(LinearLayout.HORIZONTAL);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            splashLayout.setOrientation(LinearLayout.VERTICAL);
        }

        // Swaps width and height of four views on every call, whatever the new orientation, so
        // each change back and forth returns them to their starting sizes.
        int tempsplash = splashImage.getLayoutParams().height;
        splashImage.getLayoutParams().height = splashImage.getLayoutParams().width;
        splashImage.getLayoutParams().width = tempsplash;

        int tempsplashl = rateLayout.getLayoutParams().height;
        rateLayout.getLayoutParams().height = rateLayout.getLayoutParams().width;
        rateLayout.getLayoutParams().width = tempsplashl;

        int tempsplashll = loadingLayout.getLayoutParams().height;
        loadingLayout.getLayoutParams().height = loadingLayout.getLayoutParams().width;
        loadingLayout.getLayoutParams().width = tempsplashll;

        int temprt = rateImage.getLayoutParams().height;
        rateImage.getLayoutParams().height = rateImage.getLayoutParams().width;
        rateImage.getLayoutParams().width = temprt;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        showRate = getIntent().getBooleanExtra("SPLASH_PARAM_SHOW_RATE", false);
        closeImageTimeout = getIntent().getIntExtra("SPLASH_PARAM_CLOSE_IMAGE_TIMEOUT", 8000 + 1000);
        // Without the extra, the free flag is the inverse of isScreenCastPro_value in the
        // ScreenStreamActivity preferences file, so a missing value counts as free.
        isFreeVersion = getIntent().getBooleanExtra("ACTIVITY_PARAM_IS_FREE_VERSION", !getSharedPreferences("com.cyledex.screenstream.ScreenStreamActivity", MODE_PRIVATE).getBoolean("isScreenCastPro_value", false));
        if(showRate) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this);
            SharedPreferences.Editor editor = preferences.edit();
            // Counts each creation in rate mode; startRate adds another step when the store is
            // opened.
            int launchCount = preferences.getInt("splash_rate_launch_count", 0);
            editor.putInt("splash_rate_launch_count", ++launchCount);
            editor.commit();
        }

        splashLayout = (LinearLayout) findViewById(R.id.splash_layout);
        rateLayout = (LinearLayout) findViewById(R.id.splash_rate_layout);
        loadingLayout = (LinearLayout) findViewById(R.id.splash_loading_layout);
        splashImage = (ImageView) findViewById(R.id.splash_image);
        rateImage = (ImageView) findViewById(R.id.splash_rate_image);
        closeImage = (ImageView) findViewById(R.id.splash_close_image);
        storeImage = (ImageView) findViewById(R.id.splash_store_image);

        if(showRate) {
            rateLayout.setVisibility(View.VISIBLE);
            rateImage.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
            rateLayout.setVisibility(View.GONE);
            rateImage.setVisibility(View.GONE);
        }
        if(showRate) {
            // Allow instant close for full versions, show close image after timeout for free version
            if(!isFreeVersion) {
                closeImage.setVisibility(View.VISIBLE);
                closeImage.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        finish();
                    }
                });
            } else {
                closeImage.setVisibility(View.GONE);
                // The Handler is created on the main thread and so runs there, and runOnUiThread
                // then runs the block at once.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // Display close button and enable click
                                closeImage.setVisibility(View.VISIBLE);
                                closeImage.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View view) {
                                        finish();
                                    }
                                });
                            }
                        });
                    }
                }, closeImageTimeout);
            }
        }
        storeImage.setImageResource(R.drawable.play_store_badge);

        // Starting in landscape applies the same swap as onConfigurationChanged, so later swaps
        // stay in step with the orientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            splashLayout.setOrientation(LinearLayout.HORIZONTAL);

            int tempsplash = splashImage.getLayoutParams().height;
            splashImage.getLayoutParams().height = splashImage.getLayoutParams().width;
            splashImage.getLayoutParams().width = tempsplash;

            int tempsplashl = rateLayout.getLayoutParams().height;
            rateLayout.getLayoutParams().height = rateLayout.getLayoutParams().width;
            rateLayout.getLayoutParams().width = tempsplashl;

            int tempsplashll = loadingLayout.getLayoutParams().height;
            loadingLayout.getLayoutParams().height = loadingLayout.getLayoutParams().width;
            loadingLayout.getLayoutParams().width = tempsplashll;

            int temprt = rateImage.getLayoutParams().height;
            rateImage.getLayoutParams().height = rateImage.getLayoutParams().width;
            rateImage.getLayoutParams().width = temprt;
        } else {
            splashLayout.setOrientation(LinearLayout.VERTICAL);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Deactivate close timer
        if(closeTimer != null) closeTimer.active = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start close timer
        if(showRate) {
            // Each resume posts a new timer; a timer posted before the last pause still fires but
            // finds its flag false.
            closeTimer = new SplashTimer();
            // Run timer after 8 seconds
            new Handler().postDelayed(closeTimer, 8000);
        } else {
            closeTimer = new SplashTimer();
            // Run timer after 6 seconds
            new Handler().postDelayed(closeTimer, 6000);
        }
    }

    /**
     * Closes the splash screen or shows the startup ad when it fires.
     */
    public class SplashTimer implements Runnable {
        public boolean active;

        public SplashTimer() {
            this.active = true;
        }

        @Override
        public void run() {
            // A timer disabled by onPause does nothing when its delay ends.
            if(!active) return;

            final SplashActivity splashActivity = SplashActivity.this;
            if(showRate) {
                finish();
            } else {
                // Only when adProvider is 2 and an Appodeal interstitial is ready; every other
                // case goes straight to AdManager.showSplashAd.
                if(AppSettings.adProvider == 2 && Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
                    // Show Appodeal Interstitial instead of splash
                    Appodeal.setInterstitialCallbacks(AdManager.startupCallbacks);
                    // show returns whether the ad was displayed, and that result also sets the
                    // shared AdManager.adsEnabled flag.
                    AdManager.adsEnabled = Appodeal.show(splashActivity, Appodeal.INTERSTITIAL, "splash");
                    if(AdManager.adsEnabled) {
                        // Appodeal was shown
                        AdManager.adShowCount++;
                        finish();
                    } else {
                        // Restores the regular Appodeal callbacks before falling back, because the
                        // startup ones were set just above.
                        Appodeal.setInterstitialCallbacks(AdManager.appodealCallbacks);
                        AdManager.showSplashAd(splashActivity);
                    }
                } else AdManager.showSplashAd(splashActivity);
            }
        }
    };

    /**
     * Counts the launch again, opens the store page for this package through HelpDialogs.openStore
     * and closes the splash.
     */
    public void startRate(View view) {
        // Increase launches for current rate
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this);
        SharedPreferences.Editor editor = preferences.edit();
        int launchCount = preferences.getInt("splash_rate_launch_count", 0);
        editor.putInt("splash_rate_launch_count", ++launchCount);
        editor.commit();

        HelpDialogs.openStore("google", this, getPackageName());
        finish();
    }
}
