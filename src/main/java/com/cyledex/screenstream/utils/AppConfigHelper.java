/*
 * Holds app-wide purchase, menu, ad and splash settings in static fields. The fields start at
 * built-in defaults and can be overwritten from a JSON document fetched over the network.
 * loadAppConfiguration reads three sections, app_config, ad_config and splash_config, each key
 * mostly in its own try block, so a missing or mistyped key leaves that field unchanged while the
 * rest still load. Several numeric keys are accepted only inside a range. The getters hand out
 * whatever the fields hold, so reads made before a load completes see the defaults. The callback
 * runs on every path: offline, fetch returning null, or after parsing.
 */
package com.cyledex.screenstream.utils;

import android.content.Context;

import com.cyledex.screenstream.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfigHelper {

    /**
     * Purchase-mode values compared against buyMode; the loaded ssm_buy_mode is stored without
     * checking that it is one of these three.
     */
    public static final int BUY_MODE_PAID_APP = 0;
    public static final int BUY_MODE_SUBSCRIPTION = 1;
    public static final int BUY_MODE_CHOICE = 2;

    /**
     * Ad network ids held by the *AdNetworkUsed fields; loaded ad_config values are stored without
     * checking that they match one of these.
     */
    public static final int AD_NETWORK_NONE = 0;
    public static final int AD_NETWORK_STARTAPP = 1;
    public static final int AD_NETWORK_APPODEAL = 2;
    public static final int AD_NETWORK_ADMOB = 3;

    // default values
    private static int buyMode = BUY_MODE_PAID_APP;
    private static boolean buyChoiceReverseOrder = true;
    private static boolean useRecMe = true;
    private static boolean trialEndTimeUseRewards = false;
    private static boolean extendStreamingTimeUseRewards = true;
    private static boolean rewardsUseAppInstall = false;
    private static boolean showCamStreamMenu = false;
    private static boolean showVoiceFXMenu = false;
    private static boolean showOtherAppLayout = false;
    private static int showVoiceFXAd = 0;
    private static boolean showSplashAd = true;
    private static boolean showPrefsAd = false;
    private static int splashAdNetworkUsed = AD_NETWORK_APPODEAL;
    private static int startupAdNetworkUsed = AD_NETWORK_APPODEAL;
    private static int afterPipelineAdNetworkUsed = AD_NETWORK_APPODEAL;
    private static int afterVideoViewAdNetworkUsed = AD_NETWORK_APPODEAL;
    private static int bannerAdNetworkUsed = AD_NETWORK_APPODEAL;
    private static int rewardedTimeExtendAdNetworkUsed = AD_NETWORK_APPODEAL;
    /**
     * Milliseconds; a loaded ad_inter replaces it only within 30000 to 150000, and the same range
     * guards startupAdIntervalTimeMs below.
     */
    private static int adIntervalTimeMs = 90000;
    private static int startupAdIntervalTimeMs = 55000;
    private static int adsAskToBuyInterval = 6;
    private static int splashRateShowFull = 2;
    private static int splashRateShowFree = 2;
    private static int splashRateWaitFull = 3;
    private static int splashRateWaitFree = 2;
    private static int splashCloseImageTimeoutFree = 6000;
    /**
     * 10 * 60 * 1000 + 198 = 600198 ms, just over ten minutes.
     */
    private static int freeVersionRunningTime = 10 * 60 * 1000 + 198;
    private static boolean showPlusOne = false;
    private static boolean showBuyProButton = true;

    /**
     * The fields are static, so a second call overlays the first: a key absent from the new
     * document keeps the value from the earlier load rather than going back to the default.
     * Parsing happens in this same call right after the fetch returns, and onConfigLoaded runs on
     * the calling thread once it is done.
     */
    public static void loadAppConfiguration(Context context, Callback callback) {
        // no network, keep the defaults and notify the callback
        if (! NetworkHelper.isOnline(context)) {
            if (callback != null) {
                callback.onConfigLoaded();
            }
            return;
        }

        // The system property screencast.appconfig points the fetch at another host.
        String url = System.getProperty("screencast.appconfig", "https://appconfig.example") + "/app_config/" + context.getString(R.string.online_config_file);
        // The address is the screencast.appconfig host (or the built-in default) joined with
        // /app_config/ and the name held in the online_config_file string resource.
        JSONObject json = new JSONUtils().getJSONFromUrl(url);

        // problems fetching data, keep the defaults and notify the callback
        if (json == null) {
            if (callback != null) {
                callback.onConfigLoaded();
            }
            return;
        }

        // parse general data
        try {
            // getJSONObject throws when app_config is missing or not an object; the outer catch
            // then skips this whole section while ad_config and splash_config are still parsed.
            // sbpb has no inner try, so a missing sbpb lands in that outer catch, and being last
            // in the section it skips nothing else.
            JSONObject appconfig = json.getJSONObject("app_config");
            if (appconfig != null) {
                // ssm_buy_mode
                try {
                    buyMode = appconfig.getInt("ssm_buy_mode");
                } catch (JSONException e) {}
                // ssm_bcro
                try {
                    buyChoiceReverseOrder = appconfig.getBoolean("ssm_bcro");
                } catch (JSONException e) {}
                // ssm_use_recme
                try {
                    useRecMe = appconfig.getBoolean("ssm_use_recme");
                } catch (JSONException e) {}
                // tet_use_rv
                try {
                    trialEndTimeUseRewards = appconfig.getBoolean("tet_use_rv");
                } catch (JSONException e) {}
                // est_use_rv
                try {
                    extendStreamingTimeUseRewards = appconfig.getBoolean("est_use_rv");
                } catch (JSONException e) {}
                // ruai
                try {
                    rewardsUseAppInstall = appconfig.getBoolean("ruai");
                } catch (JSONException e) {}
                // scstr_menu
                try {
                    showCamStreamMenu = appconfig.getBoolean("scstr_menu");
                } catch (JSONException e) {}
                // svfx_menu
                try {
                    showVoiceFXMenu = appconfig.getBoolean("svfx_menu");
                } catch (JSONException e) {}
                // soapp_layout
                try {
                    showOtherAppLayout = appconfig.getBoolean("soapp_layout");
                } catch (JSONException e) {}
                // fvrt
                try {
                    int value = appconfig.getInt("fvrt");
                    // The upper cap is 30 * 60 * 1000 + 276 = 1800276 ms, with no lower bound:
                    // fvrt 2000000 is ignored, while 0 or a negative value is stored.
                    if (value <= 30 * 60 * 1000 + 276) {
                        freeVersionRunningTime = value;
                    }
                } catch (JSONException e) {}
                // show_plus_one
                try {
                    showPlusOne = appconfig.getBoolean("show_plus_one");
                } catch (JSONException e) {}
                // sbpb
                showBuyProButton = appconfig.getBoolean("sbpb");
            }
        } catch (JSONException e) {}

        // parse ad data
        try {
            // svfx_ad is read with no inner try and no range check; if it is missing, the outer
            // catch absorbs the exception, and because it comes last in the section no other key
            // is skipped.
            JSONObject adconfig = json.getJSONObject("ad_config");
            if (adconfig != null) {
                // s_sp_ad
                try {
                    showSplashAd = adconfig.getBoolean("s_sp_ad");
                } catch (JSONException e) {}
                // s_prefs_ad
                try {
                    showPrefsAd = adconfig.getBoolean("s_prefs_ad");
                } catch (JSONException e) {}
                // splash_ad
                try {
                    splashAdNetworkUsed = adconfig.getInt("splash_ad");
                } catch (JSONException e) {}
                // startup_ad
                try {
                    startupAdNetworkUsed = adconfig.getInt("startup_ad");
                } catch (JSONException e) {}
                // after_pipeline_ad
                try {
                    afterPipelineAdNetworkUsed = adconfig.getInt("after_pipeline_ad");
                } catch (JSONException e) {}
                // after_video_ad
                try {
                    afterVideoViewAdNetworkUsed = adconfig.getInt("after_video_ad");
                } catch (JSONException e) {}
                // bn_ad
                try {
                    bannerAdNetworkUsed = adconfig.getInt("bn_ad");
                } catch (JSONException e) {}
                // rte_ad
                try {
                    rewardedTimeExtendAdNetworkUsed = adconfig.getInt("rte_ad");
                } catch (JSONException e) {}
                // ad_inter
                try {
                    int value = adconfig.getInt("ad_inter");
                    // Both bounds are inclusive: 30000 and 150000 are accepted, 29999 is ignored
                    // and the previous value stays.
                    if (value >= 30000 && value <= 150000) {
                        adIntervalTimeMs = value;
                    }
                } catch (JSONException e) {}
                // startup_ad_inter
                try {
                    int value = adconfig.getInt("startup_ad_inter");
                    if (value >= 30000 && value <= 150000) {
                        startupAdIntervalTimeMs = value;
                    }
                } catch (JSONException e) {}
                // ad_ask_buy_inter
                try {
                    int value = adconfig.getInt("ad_ask_buy_inter");
                    // Accepts 3 to 10 inclusive; outside that range the default 6, or an earlier
                    // loaded value, stays.
                    if (value >= 3 && value <= 10) {
                        adsAskToBuyInterval = value;
                    }
                } catch (JSONException e) {}
                // svfx_ad
                showVoiceFXAd = adconfig.getInt("svfx_ad");
            }
        } catch (JSONException e) {}

        // parse splash data
        try {
            JSONObject splashconfig = json.getJSONObject("splash_config");
            if (splashconfig != null) {
                // srs_fr
                try {
                    int value = splashconfig.getInt("srs_fr");
                    // Free-version splash show rate is limited to 2 through 10; e.g. srs_fr 1
                    // leaves splashRateShowFree at its current value.
                    if (value >= 2 && value <= 10) {
                        splashRateShowFree = value;
                    }
                } catch (JSONException e) {}
                // srw_fr
                try {
                    int value = splashconfig.getInt("srw_fr");
                    if (value >= 0 && value <= 6) {
                        splashRateWaitFree = value;
                    }
                } catch (JSONException e) {}
                // scit_fr
                try {
                    int value = splashconfig.getInt("scit_fr");
                    // Only negatives are rejected, so a timeout of 0 ms is accepted.
                    if (value >= 0) {
                        splashCloseImageTimeoutFree = value;
                    }
                } catch (JSONException e) {}
                // srs_fu
                try {
                    int value = splashconfig.getInt("srs_fu");
                    // Only an upper bound here: srs_fu 5 or any negative value is stored, 6 is
                    // ignored.
                    if (value <= 5) {
                        splashRateShowFull = value;
                    }
                } catch (JSONException e) {}
                // srw_fu
                try {
                    int value = splashconfig.getInt("srw_fu");
                    // Zero is rejected here, unlike srw_fr which accepts 0; e.g. srw_fu 0 keeps
                    // splashRateWaitFull at 3 or its last loaded value.
                    if (value <= 10 && value > 0) {
                        splashRateWaitFull = value;
                    }
                } catch (JSONException e) {}
            }
        } catch (JSONException e) {}

        // Reached even when whole sections failed to parse, since every JSONException is caught
        // above.
        if (callback != null) {
            callback.onConfigLoaded();
        }
    }

    /**
     * Must be subclassed to be created; onConfigLoaded does nothing unless overridden, and
     * loadAppConfiguration calls it at most once per load.
     */
    public static abstract class Callback {
        public void onConfigLoaded() {
        }
    }

    /**
     * Returns whatever int ad_config.splash_ad supplied, which need not be one of the AD_NETWORK_*
     * ids.
     */
    public static int getSplashAdNetworkUsed() {
        return splashAdNetworkUsed;
    }

    public static int getStartupAdNetworkUsed() {
        return startupAdNetworkUsed;
    }

    public static int getAfterPipelineAdNetworkUsed() {
        return afterPipelineAdNetworkUsed;
    }

    public static int getAfterVideoViewAdNetworkUsed() {
        return afterVideoViewAdNetworkUsed;
    }

    public static int getBannerAdNetworkUsed() {
        return bannerAdNetworkUsed;
    }

    public static int getRewardedTimeExtendAdNetworkUsed() {
        return rewardedTimeExtendAdNetworkUsed;
    }

    public static int getBuyMode() {
        return buyMode;
    }

    public static boolean isBuyChoiceReverseOrder() {
        return buyChoiceReverseOrder;
    }

    public static boolean isUseRecMe() {
        return useRecMe;
    }

    public static boolean isTrialEndTimeUseRewards() {
        return trialEndTimeUseRewards;
    }

    public static boolean isExtendStreamingTimeUseRewards() {
        return extendStreamingTimeUseRewards;
    }

    public static boolean isRewardsUseAppInstall() {
        return rewardsUseAppInstall;
    }

    public static boolean isShowCamStreamMenu() {
        return showCamStreamMenu;
    }

    public static boolean isShowVoiceFXMenu() {
        return showVoiceFXMenu;
    }

    public static boolean isShowOtherAppLayout() {
        return showOtherAppLayout;
    }

    public static int getShowVoiceFXAd() {
        return showVoiceFXAd;
    }

    /**
     * Milliseconds: 600198 unless a loaded fvrt of at most 1800276 replaced it.
     */
    public static int getFreeVersionRunningTime() {
        return freeVersionRunningTime;
    }

    public static boolean isShowSplashAd() {
        return showSplashAd;
    }

    public static boolean isShowPrefsAd() {
        return showPrefsAd;
    }

    public static int getAdIntervalTimeMs() {
        return adIntervalTimeMs;
    }

    public static int getStartupAdIntervalTimeMs() {
        return startupAdIntervalTimeMs;
    }

    /**
     * Writes the field directly, without the 30000 to 150000 check that loading applies; a later
     * load carrying startup_ad_inter overwrites it.
     */
    public static void setStartupAdIntervalTimeMs(int startupAdIntervalTimeMs) {
        AppConfigHelper.startupAdIntervalTimeMs = startupAdIntervalTimeMs;
    }

    public static int getAdsAskToBuyInterval() {
        return adsAskToBuyInterval;
    }

    public static int getSplashRateShowFull() {
        return splashRateShowFull;
    }

    public static int getSplashRateShowFree() {
        return splashRateShowFree;
    }

    public static int getSplashRateWaitFull() {
        return splashRateWaitFull;
    }

    public static int getSplashRateWaitFree() {
        return splashRateWaitFree;
    }

    public static int getSplashCloseImageTimeoutFree() {
        return splashCloseImageTimeoutFree;
    }

    public static boolean isShowPlusOne() {
        return showPlusOne;
    }

    public static boolean isShowBuyProButton() {
        return showBuyProButton;
    }
}
