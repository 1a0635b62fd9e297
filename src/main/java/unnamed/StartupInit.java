package unnamed;

import com.cyledex.screenstream.utils.AppConfigHelper;

/** Puts the remote config's values (or its defaults, before it loaded) into AppSettings. */
public class StartupInit {
    public static void init() {
        AppSettings.adProvider = AppConfigHelper.getSplashAdNetworkUsed();
        AppSettings.splashAdMode = AppConfigHelper.getSplashAdNetworkUsed();
        AppSettings.startupAdMode = AppConfigHelper.getStartupAdNetworkUsed();
        AppSettings.afterPipelineAdMode = AppConfigHelper.getAfterPipelineAdNetworkUsed();
        AppSettings.rewardedAdMode = AppConfigHelper.getRewardedTimeExtendAdNetworkUsed();
        AppSettings.defaultAdIntervalMillis = AppConfigHelper.getAdIntervalTimeMs();
        AppSettings.adIntervalMillis = AppConfigHelper.getAdIntervalTimeMs();
        AppSettings.rewardedEndTimeEnabled = AppConfigHelper.isTrialEndTimeUseRewards();
        AppSettings.timeExtensionEnabled = AppConfigHelper.isExtendStreamingTimeUseRewards();
        AppSettings.rateWaitCount = AppConfigHelper.getSplashRateWaitFree();
        AppSettings.rateWaitCountPro = AppConfigHelper.getSplashRateWaitFull();
        AppSettings.rateLaunchCountLimit = AppConfigHelper.getSplashRateShowFree();
        AppSettings.rateLaunchCountLimitPro = AppConfigHelper.getSplashRateShowFull();
        AppSettings.splashCloseImageTimeout = AppConfigHelper.getSplashCloseImageTimeoutFree();
    }
}
