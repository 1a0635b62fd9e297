/*
 * Loads and shows interstitial and rewarded ads from either Appodeal or AdMob, choosing the
 * network for each placement from AppConfigHelper, and spaces ad breaks using one shared
 * timestamp. initAds must run first: on its first call it builds the AdMob objects, registers the
 * callbacks and initializes Appodeal. The show methods then check the time since lastAdShownTime,
 * which the open, show and close callbacks refresh. They also count shown ads in
 * adsShownBeforeAskToBuy, so showBuyDialog can offer the paid version after enough of them.
 * Closing a splash ad relaunches StartupSplashActivity through currentActivity, and a finished
 * rewarded video adds free streaming time to the ScreenStreamService held by ScreenStreamActivity.
 */
package com.cyledex.screenstream.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cyledex.screenstream.R;
import com.cyledex.screenstream.ScreenStreamActivity;
import com.cyledex.screenstream.ScreenStreamApplication;
import com.cyledex.screenstream.SplashActivity;
import com.cyledex.screenstream.StartupSplashActivity;
import com.cyledex.screenstream.service.ScreenStreamService;

import java.lang.ref.WeakReference;

public class AdHelper {
    /**
     * Package-visible and created once in initAds; its listener reloads it after each close, so
     * the same object serves every splash.
     */
    static InterstitialAd splashInterstitialAd;
    private static InterstitialAd startupInterstitialAd;
    private static InterstitialAd afterPipelineInterstitialAd;
    private static RewardedVideoAd rewardedVideoAd;
    private static boolean personalizedAds;
    private static boolean initialized;
    /**
     * Set from the splash config in initAds, and overwritten by showSplashAd with whether a splash
     * ad was actually shown.
     */
    private static boolean skipSplash;
    /**
     * Stays false until a startup ad is shown; launchSplashRateOrInterstitialAd uses it to switch
     * from startup ads to after-pipeline ads.
     */
    public static boolean startupAdShown;
    /**
     * Counts ads shown since the buy dialog last appeared; showBuyDialog compares it with
     * AppConfigHelper.getAdsAskToBuyInterval and resets it to 0.
     */
    public static int adsShownBeforeAskToBuy;
    public static final String APPODEAL_PLACEMENT_SPLASH = "splash";
    public static final String APPODEAL_PLACEMENT_STARTUP = "startup";
    public static final String APPODEAL_PLACEMENT_MAIN_BANNER = "main_banner";
    public static final String APPODEAL_PLACEMENT_AFTER_PIPELINE = "after_pipeline";
    public static final String APPODEAL_REWARDED_TIME_EXTENSION = "rewarded_time_extension";
    /**
     * Assigned in initAds from its argument; the splash close callbacks start
     * StartupSplashActivity from this activity.
     */
    static Activity currentActivity;
    /**
     * Epoch milliseconds of the last ad open, show or close; showStartupAd and showAfterPipelineAd
     * measure their intervals from it.
     */
    static long lastAdShownTime;

    /**
     * Starts an asynchronous AdMob load with the adapter extras attached; the bundle stays empty
     * when personalizedAds is true.
     */
    private static void loadInterstitialAd(InterstitialAd interstitialAd) {
        Bundle extras = new Bundle();
        if (!personalizedAds) {
            //Request non-personalized ads
            extras.putString("npa", "1");
        }
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the rewarded unit id read from resources; the result arrives through the listener set
     * in initTimeExtendRewardedVideoAd.
     */
    private static void loadRewardedVideoAd(Context context, RewardedVideoAd rewardedVideoAd) {
        AdRequest adRequest = new AdRequest.Builder().build();
        rewardedVideoAd.loadAd(context.getString(R.string.rewarded_time_extend_ad_unit_id), adRequest);
    }

    /**
     * The body runs only on the first call; later calls change nothing, even with a different
     * personalizedAds value, because the static initialized flag stays true for the life of the
     * process.
     */
    public static void initAds(final Activity context, boolean personalizedAds) {
        if (!initialized) {
            AdHelper.personalizedAds = personalizedAds;
            if (AppConfigHelper.isShowSplashAd()) {
                skipSplash = false;
            } else {
                skipSplash = true;
            }
            startupAdShown = false;
            adsShownBeforeAskToBuy = 0;
            // Starting the clock at initialization means no interval-gated ad can appear until the
            // configured interval has passed since start.
            lastAdShownTime = System.currentTimeMillis();

            //Appodeal
            Appodeal.disableLocationPermissionCheck();
            boolean muteVideos = true;
            Appodeal.muteVideosIfCallsMuted(muteVideos);
            // All network exclusions and callbacks are set before Appodeal.initialize at the end
            // of this block.
            Appodeal.disableNetwork(context, "adcolony");
            Appodeal.disableNetwork(context, "mmedia");
            Appodeal.disableNetwork(context, "flurry");
            Appodeal.disableNetwork(context, "appnext");
            Appodeal.disableNetwork(context, "startapp");
            Appodeal.disableNetwork(context, "vungle");
            Appodeal.disableNetwork(context, "mobvista");

            // The default callbacks only keep lastAdShownTime current; showSplashAd swaps in
            // splashInterstitialCallbacks for the length of one splash show.
            Appodeal.setInterstitialCallbacks(defaultInterstitialCallbacks);
            //AdMob
            currentActivity = context;
            if (splashInterstitialAd == null) {
                splashInterstitialAd = new InterstitialAd(context);
                splashInterstitialAd.setAdUnitId(context.getString(R.string.splash_ad_unit_id));
                splashInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        lastAdShownTime = System.currentTimeMillis();
                    }

                    @Override
                    public void onAdClosed() {
                        // Reloading right after the close keeps an ad ready for the next splash.
                        // The app then continues in StartupSplashActivity as a fresh task, and
                        // CLEAR_TASK, which needs NEW_TASK, removes the activities beneath it.
                        loadInterstitialAd(splashInterstitialAd);
                        lastAdShownTime = System.currentTimeMillis();
                        Intent intent = new Intent(currentActivity, StartupSplashActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra(StartupSplashActivity.ACTIVITY_PARAM_CONTINUE, true);
                        currentActivity.startActivity(intent);
                    }
                });
                // The ad is preloaded only when the config value is 3. showSplashAd uses this
                // object for any value other than 2 and requests a load itself when the ad is not
                // ready.
                if (AppConfigHelper.getSplashAdNetworkUsed() == 3) {
                    loadInterstitialAd(splashInterstitialAd);
                }
            }
            // Each helper builds its AdMob object only while it is still null, so later calls from
            // the show methods reuse what is built here.
            initStartupAd(context);
            initAfterPipelineAd(context);
            initTimeExtendRewardedVideoAd(context);

            Appodeal.initialize(context, "YOUR_APPODEAL_APP_KEY", 135, personalizedAds);
            initialized = true;
        }
    }

    /**
     * Builds the AdMob startup interstitial once. Its listener records open and close times and
     * reloads after each close, so the next startup ad can show without waiting.
     */
    private static void initStartupAd(Context context) {
        if (startupInterstitialAd == null) {
            startupInterstitialAd = new InterstitialAd(context);
            startupInterstitialAd.setAdUnitId(context.getString(R.string.startup_ad_unit_id));
            startupInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    lastAdShownTime = System.currentTimeMillis();
                }

                @Override
                public void onAdClosed() {
                    loadInterstitialAd(startupInterstitialAd);
                    lastAdShownTime = System.currentTimeMillis();
                }
            });
            // Preloads only when the startup placement is set to AdMob (value 3), the same value
            // that showStartupAd checks.
            if (AppConfigHelper.getStartupAdNetworkUsed() == 3) {
                loadInterstitialAd(startupInterstitialAd);
            }
        }
    }

    /**
     * Follows the same pattern as initStartupAd for the after-pipeline placement, gated by that
     * placement's own network setting.
     */
    private static void initAfterPipelineAd(Context context) {
        if (afterPipelineInterstitialAd == null) {
            afterPipelineInterstitialAd = new InterstitialAd(context);
            afterPipelineInterstitialAd.setAdUnitId(context.getString(R.string.after_pipeline_ad_unit_id));
            afterPipelineInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    lastAdShownTime = System.currentTimeMillis();
                }

                @Override
                public void onAdClosed() {
                    loadInterstitialAd(afterPipelineInterstitialAd);
                    lastAdShownTime = System.currentTimeMillis();
                }
            });
            if (AppConfigHelper.getAfterPipelineAdNetworkUsed() == 3) {
                loadInterstitialAd(afterPipelineInterstitialAd);
            }
        }
    }

    /**
     * Registered in initAds and restored after a splash show; it only refreshes lastAdShownTime
     * and leaves load, failure and click events unhandled.
     */
    private static InterstitialCallbacks defaultInterstitialCallbacks = new InterstitialCallbacks() {
        @Override
        public void onInterstitialLoaded(boolean isPrecache) {
        }

        @Override
        public void onInterstitialFailedToLoad() {
        }

        @Override
        public void onInterstitialShown() {
            lastAdShownTime = System.currentTimeMillis();
        }

        @Override
        public void onInterstitialClicked() {
        }

        @Override
        public void onInterstitialClosed() {
            lastAdShownTime = System.currentTimeMillis();
        }
    };

    /**
     * Installed only while an Appodeal splash is shown. On close it continues to
     * StartupSplashActivity and puts the default callbacks back, so later interstitials do not
     * restart the splash flow.
     */
    private static InterstitialCallbacks splashInterstitialCallbacks = new InterstitialCallbacks() {
        @Override
        public void onInterstitialLoaded(boolean isPrecache) {
        }

        @Override
        public void onInterstitialFailedToLoad() {
        }

        @Override
        public void onInterstitialShown() {
            lastAdShownTime = System.currentTimeMillis();
        }

        @Override
        public void onInterstitialClicked() {
        }

        @Override
        public void onInterstitialClosed() {
            lastAdShownTime = System.currentTimeMillis();
            Intent intent = new Intent(currentActivity, StartupSplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra(StartupSplashActivity.ACTIVITY_PARAM_CONTINUE, true);
            currentActivity.startActivity(intent);
            Appodeal.setInterstitialCallbacks(defaultInterstitialCallbacks);
        }
    };

    /**
     * Re-registers the Appodeal rewarded callbacks on every call, bound to the given context. The
     * AdMob rewarded object and its listener are created only on the first call and keep the first
     * context.
     */
    public static void initTimeExtendRewardedVideoAd(final Context context) {
        Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
            @Override
            public void onRewardedVideoLoaded(boolean isPrecache) {
            }

            @Override
            public void onRewardedVideoFailedToLoad() {
            }

            @Override
            public void onRewardedVideoShown() {
                lastAdShownTime = System.currentTimeMillis();
            }

            @Override
            public void onRewardedVideoFinished(double amount, String name) {
                WeakReference<ScreenStreamService> weakCtx = new WeakReference<>(
                        ScreenStreamActivity.getScreenStreamService());
                //If free version running planed running time > 20 minutes add only 20 minutes
                int add = AppConfigHelper.getFreeVersionRunningTime();
                // Caps the Appodeal reward at 20 minutes in milliseconds: a configured 30 minutes
                // (1,800,000 ms) becomes 1,200,000, while 10 minutes (600,000) is added unchanged.
                // The amount reported by Appodeal is ignored.
                final int maxAdd = 20 * 60 * 1000;
                if (add > maxAdd) add = maxAdd;
                weakCtx.get().addFreeStreamingTime(add);
            }

            @Override
            public void onRewardedVideoClosed(boolean finished) {
                lastAdShownTime = System.currentTimeMillis();
                // The toast follows only a finished video; posting through a Handler on the main
                // looper shows it on the UI thread, whichever thread delivers the callback.
                if (finished) {
                    Handler h = new Handler(context.getMainLooper());
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            WeakReference<ScreenStreamService> weakCtx = new WeakReference<>(
                                    ScreenStreamActivity.getScreenStreamService());
                            long remaining = weakCtx.get().getCountDownRemaining();
                            // Minutes are computed by integer division before Math.round, so
                            // 150,000 ms remaining shows 2 and 179,999 ms also shows 2.
                            Toast.makeText(context, context.getString(R.string.dialog_watch_video_done,
                                    Math.round(remaining / (1000 * 60))), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });

        if (rewardedVideoAd == null) {
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
            rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                // Records whether onRewarded fired during the current playback, so the close
                // handler shows the toast only when a reward was granted.
                private boolean rewardGranted;

                @Override
                public void onRewardedVideoAdOpened() {
                }

                @Override
                public void onRewardedVideoStarted() {
                    rewardGranted = false; //Reset every time it starts playing
                    lastAdShownTime = System.currentTimeMillis();
                }

                @Override
                public void onRewardedVideoCompleted() {
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    // Starts the next load as soon as the video closes, so a later
                    // showRewardedVideo can find an ad ready.
                    loadRewardedVideoAd(context, rewardedVideoAd);
                    lastAdShownTime = System.currentTimeMillis();
                    if (rewardGranted) {
                        Handler h = new Handler(context.getMainLooper());
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                WeakReference<ScreenStreamService> weakCtx = new WeakReference<>(
                                        ScreenStreamActivity.getScreenStreamService());
                                long remaining = weakCtx.get().getCountDownRemaining();
                                Toast.makeText(context, context.getString(R.string.dialog_watch_video_done,
                                        Math.round(remaining / (1000 * 60))), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int i) {
                }

                @Override
                public void onRewardedVideoAdLoaded() {
                }

                @Override
                public void onRewarded(RewardItem item) {
                    WeakReference<ScreenStreamService> weakCtx = new WeakReference<>(
                            ScreenStreamActivity.getScreenStreamService());
                    //Add the rewarded amount in minutes (maximum 20)
                    int add = item.getAmount();
                    // Here the reward amount is treated as minutes: an amount of 25 is cut to 20
                    // and adds 1,200,000 ms, while 5 adds 300,000 ms.
                    final int maxAdd = 20;
                    if (add > maxAdd) add = maxAdd;
                    weakCtx.get().addFreeStreamingTime(add * 60 * 1000);
                    rewardGranted = true;
                }
            });
            // Preloads only when the rewarded placement is set to AdMob (value 3).
            if (AppConfigHelper.getRewardedTimeExtendAdNetworkUsed() == 3) {
                loadRewardedVideoAd(context, rewardedVideoAd);
            }
        }
    }

    /**
     * Shows the splash ad from the configured network or, when none is ready, goes straight to
     * ScreenStreamActivity; in every branch the calling activity is finished at the end.
     */
    public static void showSplashAd(Activity context) {
        if (AppConfigHelper.getSplashAdNetworkUsed() == 2) {
            // For value 2 the splash callbacks are swapped in before the show. If Appodeal.show
            // returns false they are put back at once, since no close event will come to restore
            // them.
            if (Appodeal.isLoaded(3)) {
                Appodeal.setInterstitialCallbacks(splashInterstitialCallbacks);
                skipSplash = Appodeal.show(context, 3, APPODEAL_PLACEMENT_SPLASH);
                if (skipSplash) {
                    adsShownBeforeAskToBuy++;
                } else {
                    Appodeal.setInterstitialCallbacks(defaultInterstitialCallbacks);
                }
            } else {
                UIHelper.startScreenStreamActivity(context);
            }
        } else {
            // Any other value uses the AdMob object created in initAds, so initAds must have run
            // first.
            if (splashInterstitialAd.isLoaded()) {
                splashInterstitialAd.show();
                skipSplash = true;
                adsShownBeforeAskToBuy++;
            } else {
                // When the ad is not ready, a load is started for a later launch and the app
                // continues without waiting for it.
                loadInterstitialAd(splashInterstitialAd);
                UIHelper.startScreenStreamActivity(context);
            }
        }
        context.finish();
    }

    /**
     * Shows a startup ad only when strictly more than the startup interval has passed since
     * lastAdShownTime. With a 300,000 ms interval, an ad last shown 400,000 ms ago lets it
     * proceed, but exactly 300,000 ms does not.
     */
    public static void showStartupAd(Activity context) {
        long hourDiffInMilli = System.currentTimeMillis() - lastAdShownTime;
        boolean adIntervalPassed = hourDiffInMilli > AppConfigHelper.getStartupAdIntervalTimeMs();
        if (adIntervalPassed) {
            if (AppConfigHelper.getStartupAdNetworkUsed() == 3) {
                // Creates the AdMob object if needed; when the ad is not ready only a load is
                // started, so the ad can show on a later call.
                initStartupAd(context);
                if (startupInterstitialAd.isLoaded()) {
                    startupInterstitialAd.show();
                    startupAdShown = true;
                    adsShownBeforeAskToBuy++;
                    //Reset startup ads interval
                    AppConfigHelper.setStartupAdIntervalTimeMs(AppConfigHelper.getAdIntervalTimeMs());
                } else {
                    loadInterstitialAd(startupInterstitialAd);
                }
            } else {
                if (Appodeal.isLoaded(3)) {
                    // The Appodeal show result becomes startupAdShown, so a failed show leaves the
                    // startup ad pending for the next launch.
                    startupAdShown = Appodeal.show(context, 3, APPODEAL_PLACEMENT_STARTUP);
                    if (startupAdShown) {
                        adsShownBeforeAskToBuy++;
                        //Reset startup ads interval
                        AppConfigHelper.setStartupAdIntervalTimeMs(AppConfigHelper.getAdIntervalTimeMs());
                    }
                }
            }
        }
    }

    /**
     * Measures against the general ad interval rather than the startup one; the early return keeps
     * an AdMob ad that was not loaded out of the buy-dialog count.
     */
    public static void showAfterPipelineAd(Activity context) {
        long hourDiffInMilli = System.currentTimeMillis() - lastAdShownTime;
        boolean adIntervalPassed = hourDiffInMilli > AppConfigHelper.getAdIntervalTimeMs();
        if (adIntervalPassed) {
            if (AppConfigHelper.getAfterPipelineAdNetworkUsed() == 3) {
                initAfterPipelineAd(context);
                if (afterPipelineInterstitialAd.isLoaded()) {
                    afterPipelineInterstitialAd.show();
                } else {
                    loadInterstitialAd(afterPipelineInterstitialAd);
                    return;
                }
            } else {
                if (Appodeal.isLoaded(3)) {
                    Appodeal.show(context, 3, APPODEAL_PLACEMENT_AFTER_PIPELINE);
                }
            }
            adsShownBeforeAskToBuy++;
        }
    }

    /**
     * Shows a rewarded video from AdMob (value 3) or Appodeal; the time extension itself is
     * granted in the reward callbacks. When nothing is loaded the user sees nothing, and for AdMob
     * a load is started so a later attempt can succeed.
     */
    public static void showRewardedVideo(Activity context) {
        if (AppConfigHelper.getRewardedTimeExtendAdNetworkUsed() == 3) {
            // Calling the init again also rebinds the Appodeal rewarded callbacks to this
            // activity.
            initTimeExtendRewardedVideoAd(context);
            if (rewardedVideoAd.isLoaded()) {
                rewardedVideoAd.show();
            } else {
                loadRewardedVideoAd(context, rewardedVideoAd);
            }
        } else {
            if (Appodeal.isLoaded(128)) {
                Appodeal.show(context, 128, APPODEAL_REWARDED_TIME_EXTENSION);
            }
        }
    }

    public static void showBuyDialog(final ScreenStreamActivity activity) {
        // With an interval of 3, the dialog appears on the first call after three counted ads. The
        // counter restarts at 0 before the dialog is built, so even a declined offer waits for
        // three more ads.
        if (adsShownBeforeAskToBuy >= AppConfigHelper.getAdsAskToBuyInterval()) {
            adsShownBeforeAskToBuy = 0;

            // Get tracker.
            Tracker t = ((ScreenStreamApplication) activity.getApplication()).getDefaultTracker();
            // When the tracker is null, only the analytics event is skipped and the dialog still
            // shows.
            if (t != null) {
                // Build and send the dialog event.
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("Navigation")
                        .setAction("Dialog")
                        .setLabel("Show buy dialog")
                        .build());
            }

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setTitle(activity.getString(R.string.dialog_buy_title));
            alertDialogBuilder.setIcon(R.drawable.ic_launcher);
            alertDialogBuilder.setMessage(activity.getString(R.string.dialog_buy_message))
                    .setPositiveButton(activity.getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // Yes hands off to the activity's purchase flow; No only closes the
                            // dialog.
                            activity.showBuyProApp(null);

                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(activity.getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            // show() both creates and displays the dialog, and the returned instance is then
            // styled by UIHelper.
            AlertDialog alertDialog = alertDialogBuilder.show();

            UIHelper.brandAlertDialog(alertDialog);
        }
    }

    /**
     * Decides what follows a launch: first a rate splash, checked once per service, then, for the
     * free version with no device selected, an interval-gated ad.
     */
    public static void launchSplashRateOrInterstitialAd(Activity activity,
                                                        ScreenStreamService screenStreamService) {
        //Reset the startup ad interval
        AppConfigHelper.setStartupAdIntervalTimeMs(AppConfigHelper.getAdIntervalTimeMs());
        //Do not show the rate splash if there is no store installed
        if (screenStreamService.isScreenStreamVideoServiceAvailable() && NetworkHelper.isOnline(activity)
                && ScreenStreamActivity.getTargetStore() != null && !screenStreamService.isSplashRateScreenDone()) {

            // Marks the rate check done on the service so it runs only once for that service, then
            // counts this attempt in preferences.
            screenStreamService.setSplashRateScreenDone(true);
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            // The comparison below uses the value read before the increment. With minWaitCount 2,
            // the first check reads 0 and stores 1, the second reads 1, and the third reads 2 and
            // may show the splash.
            int waitCount = sharedPrefs.getInt("splash_rate_wait_count", 0);
            editor.putInt("splash_rate_wait_count", waitCount + 1);
            editor.commit();

            // launchCount is only read here; both limits depend on whether the free or the full
            // version is running.
            int launchCount = sharedPrefs.getInt("splash_rate_launch_count", 0);
            int maxLaunchCount = ScreenStreamActivity.isFreeVersion() ?
                    AppConfigHelper.getSplashRateShowFree() : AppConfigHelper.getSplashRateShowFull();
            int minWaitCount = ScreenStreamActivity.isFreeVersion() ?
                    AppConfigHelper.getSplashRateWaitFree() : AppConfigHelper.getSplashRateWaitFull();
            if (waitCount >= minWaitCount && launchCount < maxLaunchCount) {
                Intent intent = new Intent(activity, SplashActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean(SplashActivity.SPLASH_PARAM_SHOW_RATE, true);
                if (ScreenStreamActivity.isFreeVersion()) {
                    // Only the free version passes a close-image timeout to the splash.
                    bundle.putInt(SplashActivity.SPLASH_PARAM_CLOSE_IMAGE_TIMEOUT,
                            AppConfigHelper.getSplashCloseImageTimeoutFree());
                }
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        }
        // Until a startup ad has been shown the startup placement is tried, and after that the
        // after-pipeline placement; neither runs while a device is selected.
        if (ScreenStreamActivity.isFreeVersion() && activity != null) {
            if (!startupAdShown) {
                if (screenStreamService.getSelectedDevice() == null) {
                    showStartupAd(activity);
                }
            } else {
                if (screenStreamService.getSelectedDevice() == null) {
                    showAfterPipelineAd(activity);
                }
            }
        }
    }

    /**
     * Sets the time the last ad was shown.
     */
    public static void setLastTimeAdShown(long timeMillis) {
        // Moving this value back in time lets the next interval check pass sooner, and moving it
        // forward delays interval-gated ads.
        lastAdShownTime = timeMillis;
    }
}
