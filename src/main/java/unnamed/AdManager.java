/*
 * Sets up AdMob and Appodeal once and holds, in static fields, the AdMob interstitials for the
 * splash, startup and after-pipeline slots and the rewarded video, then decides which ad to show
 * when. init must run before any show method, because it creates splashAd and the other ad objects
 * and stores the consent flag that every load reads. The ad listeners and Appodeal callbacks write
 * lastAdTime, and showAdsOnStart compares it with the ad interval to space ads apart.
 * startupAdShown moves showAdsOnStart from its startup branch to its after-pipeline branch.
 * Rewarded-video callbacks lengthen the running stream through StreamingFragment.streamService.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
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
import com.cyledex.screencast.R;
import com.cyledex.screenstream.ScreenStreamActivity;
import com.cyledex.screenstream.SplashActivity;
import com.cyledex.screenstream.StartupSplashActivity;
import com.cyledex.screenstream.service.ScreenStreamService;

import java.lang.ref.WeakReference;

public class AdManager {
    /**
     * Guards init: once it is true, later init calls do nothing, so the SDKs and ad objects are
     * set up only once.
     */
    public static boolean initialized = false;
    /**
     * Starts as the inverse of AppSettings.adsDisabled, and showSplashAd sets it to true after it
     * shows an ad.
     */
    public static boolean adsEnabled = false;
    /**
     * False until a startup interstitial has been shown; showAdsOnStart uses it to pick the
     * startup or the after-pipeline slot.
     */
    public static boolean startupAdShown = false;

    /**
     * The Activity passed to init; startupCallbacks launches StartupSplashActivity from it.
     */
    public static Activity activity;
    public static boolean personalizedAds;
    public static InterstitialAd splashAd;
    public static InterstitialAd startupAd;
    public static InterstitialAd afterPipelineAd;
    /**
     * Wall-clock millis of the latest ad event; init seeds it with the current time, so the first
     * interstitial waits a full interval.
     */
    public static long lastAdTime;
    public static int adShowCount;
    public static RewardedVideoAd rewardedVideoAd;

    /**
     * Stores personalizedAds before anything loads, because loadInterstitial and loadRewardedVideo
     * read it during the preloads below.
     */
    public static void init(Activity mainActivity, boolean personaliseAds) {
        if (!initialized) {
            personalizedAds = personaliseAds;
            adsEnabled = !AppSettings.adsDisabled;
            startupAdShown = false;
            adShowCount = 0;
            lastAdTime = System.currentTimeMillis();
            MobileAds.initialize(mainActivity);
            AdStats.settings.personalized = personaliseAds;
            AdStats.settings.timestamp = System.currentTimeMillis();
            // Pushes the new consent settings to a running AdStats, or starts it with them when it
            // isn't running yet.
            if (AdStats.started.get()) {
                AdStats.update(AdStats.settings);
            } else {
                AdStats.start();
            }

            activity = mainActivity;

            // Builds splashAd only once; showSplashAd depends on it being non-null.
            if (splashAd == null) {
                splashAd = new InterstitialAd(mainActivity);
                splashAd.setAdUnitId(mainActivity.getString(R.string.splash_ad_unit_id));
                splashAd.setAdListener(new InterstitialAdCloseListener());
                // ad mode 3 serves the ad through AdMob
                if (AppSettings.splashAdMode == 3) loadInterstitial(splashAd);
            }

            // Each helper checks its own field for null, so calling it again later from
            // showAdsOnStart is harmless.
            initStartupAd(mainActivity);
            initAfterPipelineAd(mainActivity);
            initRewardedVideo(mainActivity);

            // This configuration runs before Appodeal.initialize, so the SDK starts with these
            // networks turned off and appodealCallbacks attached.
            Appodeal.disableLocationPermissionCheck();
            Appodeal.muteVideosIfCallsMuted(true);
            Appodeal.disableNetwork(mainActivity, "adcolony");
            Appodeal.disableNetwork(mainActivity, "flurry");
            Appodeal.disableNetwork(mainActivity, "startapp");
            Appodeal.disableNetwork(mainActivity, "vungle");
            Appodeal.disableNetwork(mainActivity, "ogury");
            Appodeal.disableNetwork(mainActivity, "ironsource");
            Appodeal.disableNetwork(mainActivity, "yandex");
            Appodeal.disableNetwork(mainActivity, "mopub");
            Appodeal.setInterstitialCallbacks(appodealCallbacks);
            Appodeal.initialize(mainActivity,
                    "YOUR_APPODEAL_APP_KEY",
                    Appodeal.BANNER | Appodeal.INTERSTITIAL | Appodeal.REWARDED_VIDEO, personaliseAds);

            // Set only after every step above has run.
            initialized = true;
        }
    }

    /**
     * Creates the after-pipeline interstitial once; on close its listener reloads it so the next
     * show finds a loaded ad, and both open and close refresh lastAdTime.
     */
    public static void initAfterPipelineAd(Context context) {
        if (afterPipelineAd == null) {
            afterPipelineAd = new InterstitialAd(context);
            afterPipelineAd.setAdUnitId(context.getString(R.string.after_pipeline_ad_unit_id));
            afterPipelineAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    loadInterstitial(afterPipelineAd);
                    lastAdTime = System.currentTimeMillis();
                }

                @Override
                public void onAdOpened() {
                    lastAdTime = System.currentTimeMillis();
                }
            });
            if (AppSettings.afterPipelineAdMode == 3) loadInterstitial(afterPipelineAd);
        }
    }

    /**
     * Same pattern as initAfterPipelineAd, but for the startup ad unit and startupAdMode.
     */
    public static void initStartupAd(Context context) {
        if (startupAd == null) {
            startupAd = new InterstitialAd(context);
            startupAd.setAdUnitId(context.getString(R.string.startup_ad_unit_id));
            startupAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    loadInterstitial(startupAd);
                    lastAdTime = System.currentTimeMillis();
                }

                @Override
                public void onAdOpened() {
                    lastAdTime = System.currentTimeMillis();
                }
            });
            if (AppSettings.startupAdMode == 3) loadInterstitial(startupAd);
        }
    }

    /**
     * With personalizedAds false, the AdMob extras carry "npa"="1" to request non-personalized
     * ads; otherwise the extras bundle is empty.
     */
    public static void loadInterstitial(InterstitialAd ad) {
        Bundle extras = new Bundle();
        if (!personalizedAds) {
            extras.putString("npa", "1");
        }
        ad.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
    }

    /**
     * Applies the same consent extras as loadInterstitial; the ad unit id goes in with each load
     * call rather than being set on the ad object.
     */
    public static void loadRewardedVideo(Context context, RewardedVideoAd ad) {
        Bundle extras = new Bundle();
        if (!personalizedAds) {
            extras.putString("npa", "1");
        }
        AdRequest request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        ad.loadAd(context.getString(R.string.rewarded_time_extend_ad_unit_id), request);
    }

    /**
     * Shows the preloaded splash interstitial; if it isn't loaded yet, it starts a load and opens
     * the stream activity directly. The calling activity finishes in both cases.
     */
    public static void showSplashAd(final Activity activity) {
        if (splashAd.isLoaded()) {
            splashAd.show();
            adsEnabled = true;
            adShowCount++;
        } else {
            loadInterstitial(splashAd);
            HelpDialogs.openStreamActivity(activity);
        }

        activity.finish();
    }

    public static void showAdsOnStart(final Activity onShowActivity, final ScreenStreamService screenStreamService) {
        // Resets the interval on every call, so the startup check below also compares against the
        // default interval.
        AppSettings.adIntervalMillis = AppSettings.defaultAdIntervalMillis;

        // usbChecked makes this rate-prompt block run at most once per service instance, and only
        // while the service is running and licensed.
        if (screenStreamService.running && AppContext.isLicensed(onShowActivity) && !screenStreamService.usbChecked) {
            screenStreamService.usbChecked = true;
            // count the waits and show the rate splash once enough have passed
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(onShowActivity);
            SharedPreferences.Editor editor = settings.edit();
            // waitCount is read before the increment and compared as read: with a limit of 3,
            // calls see 0, 1 and 2 and show nothing, and the fourth sees 3 and opens the rate
            // splash if rateLaunchCount is still under its limit.
            int waitCount = settings.getInt("splash_rate_wait_count", 0);
            editor.putInt("splash_rate_wait_count", waitCount + 1);
            editor.commit();
            int rateLaunchCount = settings.getInt("splash_rate_launch_count", 0);
            // Premium users get the Pro limits for both counters.
            int launchCountLimit = ScreenStreamActivity.premium ? AppSettings.rateLaunchCountLimitPro : AppSettings.rateLaunchCountLimit;
            int waitCountLimit = ScreenStreamActivity.premium ? AppSettings.rateWaitCountPro : AppSettings.rateWaitCount;
            if (waitCount >= waitCountLimit && rateLaunchCount < launchCountLimit) {
                Intent intent = new Intent(onShowActivity, SplashActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("SPLASH_PARAM_SHOW_RATE", true);
                if (!ScreenStreamActivity.premium) {
                    bundle.putInt("SPLASH_PARAM_CLOSE_IMAGE_TIMEOUT", AppSettings.splashCloseImageTimeout);
                }
                intent.putExtras(bundle);
                onShowActivity.startActivity(intent);
            }
        }

        // Premium users and a null activity get no interstitials at all.
        if ((!ScreenStreamActivity.premium) && (onShowActivity != null)) {
            if (!startupAdShown) {
                if (screenStreamService.connectedDevice == null) {
                    // The elapsed time must exceed the interval: with an interval of 120000 ms and
                    // an ad 90000 ms ago, 90000 is not greater, so nothing is shown.
                    if ((System.currentTimeMillis() - lastAdTime) > AppSettings.adIntervalMillis) {
                        // Modes other than 3 go through Appodeal with the "startup" placement;
                        // startupAdShown takes the result of show(), so a failed show leaves it
                        // false and the next call tries again.
                        if (AppSettings.startupAdMode != 3) {
                            if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
                                startupAdShown = Appodeal.show(onShowActivity, Appodeal.INTERSTITIAL, "startup");
                                if (startupAdShown) {
                                    adShowCount++;
                                    AppSettings.adIntervalMillis = AppSettings.defaultAdIntervalMillis;
                                }
                            }
                        } else {
                            // In AdMob mode an unloaded ad only starts a load, so the startup ad
                            // appears on a later call.
                            initStartupAd(onShowActivity);
                            if (startupAd.isLoaded()) {
                                startupAd.show();
                                startupAdShown = true;
                                adShowCount++;
                                AppSettings.adIntervalMillis = AppSettings.defaultAdIntervalMillis;
                            } else {
                                loadInterstitial(startupAd);
                            }
                        }
                    }
                }
            } else {
                // Once the startup ad has been shown, later calls use the after-pipeline slot;
                // startupAdShown is not cleared here.
                if (screenStreamService.connectedDevice == null) {
                    if ((System.currentTimeMillis() - lastAdTime) > AppSettings.defaultAdIntervalMillis) {
                        if (AppSettings.afterPipelineAdMode != 3) {
                            if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
                                Appodeal.show(onShowActivity, Appodeal.INTERSTITIAL, "after_pipeline");
                            }
                            adShowCount++;
                        } else {
                            initAfterPipelineAd(onShowActivity);
                            if (afterPipelineAd.isLoaded()) {
                                afterPipelineAd.show();
                                adShowCount++;
                            } else {
                                loadInterstitial(afterPipelineAd);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * On close, restarts StartupSplashActivity as the root of a fresh task with the continue flag,
     * then puts appodealCallbacks back as the interstitial listener, so these callbacks handle one
     * close. It uses the activity stored by init.
     */
    public static InterstitialCallbacks startupCallbacks = new InterstitialCallbacks() {
        @Override
        public void onInterstitialLoaded(boolean isPrecache) {
        }

        @Override
        public void onInterstitialFailedToLoad() {
        }

        @Override
        public void onInterstitialShown() {
            lastAdTime = System.currentTimeMillis();
        }

        @Override
        public void onInterstitialClicked() {
        }

        @Override
        public void onInterstitialClosed() {
            lastAdTime = System.currentTimeMillis();

            Intent intent = new Intent(activity, StartupSplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("ACTIVITY_PARAM_CONTINUE", true);
            activity.startActivity(intent);

            Appodeal.setInterstitialCallbacks(appodealCallbacks);
        }

        @Override
        public void onInterstitialExpired() {
        }

        @Override
        public void onInterstitialShowFailed() {
        }
    };

    /**
     * Registers the Appodeal rewarded callbacks on every call, but creates and preloads the AdMob
     * rewarded instance only once.
     */
    public static void initRewardedVideo(final Context context) {
        Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
            @Override
            public void onRewardedVideoLoaded(boolean isPrecache) {

            }

            @Override
            public void onRewardedVideoFailedToLoad() {

            }

            @Override
            public void onRewardedVideoShown() {
                lastAdTime = System.currentTimeMillis();
            }

            @Override
            public void onRewardedVideoShowFailed() {

            }

            @Override
            public void onRewardedVideoFinished(double v, String s) {
                WeakReference<ScreenStreamService> weakScreenStreamService = new WeakReference<>(StreamingFragment.streamService);
                // Caps the extension at 1200000 ms (20 minutes): a maxExtendMillis of 1800000
                // becomes 1200000, and smaller values pass unchanged.
                int timeAddMillis = AppSettings.maxExtendMillis;
                if (timeAddMillis > 1200000) {
                    timeAddMillis = 1200000;
                }
                weakScreenStreamService.get().addTimeOffset(timeAddMillis);
            }

            @Override
            public void onRewardedVideoClosed(boolean b) {
                lastAdTime = System.currentTimeMillis();
                // The Toast is posted to the main looper so it is created on the UI thread;
                // minutes come from integer division, so a timeOffset of 1500000 ms shows 25.
                if (b) {
                    Handler handler = new Handler(context.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            long timeAddedMillis = new WeakReference<ScreenStreamService>(StreamingFragment.streamService).get().timeOffset;
                            Toast.makeText(context, context.getString(R.string.dialog_watch_video_done, Math.round(timeAddedMillis / 60000)), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

            @Override
            public void onRewardedVideoExpired() {

            }

            @Override
            public void onRewardedVideoClicked() {

            }
        });

        if (rewardedVideoAd == null) {
            final Context appContext = context;
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
            rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                // Carries the reward from onRewarded to onRewardedVideoAdClosed; each new video
                // start clears it, so a closed ad without a reward shows no Toast.
                public boolean rewarded;

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    WeakReference<ScreenStreamService> weakScreenStreamService = new WeakReference<>(StreamingFragment.streamService);
                    // Treats the reward amount as minutes, capped at 20: an amount of 30 becomes
                    // 20, which is 1200000 ms.
                    int adTimeMinutes = rewardItem.getAmount();
                    if (adTimeMinutes > 20) {
                        adTimeMinutes = 20;
                    }
                    int timeAddMillis = adTimeMinutes * 60000;
                    weakScreenStreamService.get().addTimeOffset(timeAddMillis);
                    // the feedback toast is shown once the ad has been closed
                    rewarded = true;
                }

                @Override
                public void onRewardedVideoStarted() {
                    rewarded = false;
                    lastAdTime = System.currentTimeMillis();
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    // Reloads as soon as the ad closes, so the next request finds a video ready.
                    loadRewardedVideo(appContext, rewardedVideoAd);
                    lastAdTime = System.currentTimeMillis();
                    if (rewarded) {
                        Handler handler = new Handler(appContext.getMainLooper());
                        handler.post(new Runnable() {
                            public void run() {
                                long timeAddedMillis = new WeakReference<ScreenStreamService>(StreamingFragment.streamService).get().timeOffset;
                                Toast.makeText(appContext, appContext.getString(R.string.dialog_watch_video_done, Math.round(timeAddedMillis / 60000)), Toast.LENGTH_LONG).show();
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
                public void onRewardedVideoAdOpened() {

                }

                @Override
                public void onRewardedVideoCompleted() {

                }
            });
            // Preloads only when rewarded ads are served through AdMob (mode 3).
            if (AppSettings.rewardedAdMode == 3) loadRewardedVideo(context, rewardedVideoAd);
        }
    }

    /**
     * The default Appodeal interstitial listener; only shown and closed do anything, and both feed
     * lastAdTime into the interval check.
     */
    public static InterstitialCallbacks appodealCallbacks = new InterstitialCallbacks() {
        @Override
        public void onInterstitialLoaded(boolean isPrecache) {
        }

        @Override
        public void onInterstitialFailedToLoad() {
        }

        @Override
        public void onInterstitialShown() {
            lastAdTime = System.currentTimeMillis();
        }

        @Override
        public void onInterstitialClicked() {
        }

        @Override
        public void onInterstitialClosed() {
            lastAdTime = System.currentTimeMillis();
        }

        @Override
        public void onInterstitialExpired() {
        }

        @Override
        public void onInterstitialShowFailed() {
        }
    };

}
