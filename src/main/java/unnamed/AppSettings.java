package unnamed;

/**
 * The ad, rate and trial settings in force. StartupInit fills them from the remote config
 * (AppConfigHelper); the ad modes use its network numbers, 3 being AdMob.
 */
public class AppSettings {
    public static int adProvider = 2;
    public static boolean adsDisabled = false;
    public static boolean consentRequired = true;
    public static int splashAdMode = 2;
    public static int startupAdMode = 2;
    public static int afterPipelineAdMode = 2;
    public static int rewardedAdMode = 2;
    public static int defaultAdIntervalMillis = 90000;
    public static int adIntervalMillis = 90000;
    public static boolean rewardedEndTimeEnabled = false;
    public static boolean timeExtensionEnabled = true;
    /** The most one reward adds: 20 minutes. */
    public static int maxExtendMillis = 1200000;
    public static int rateWaitCount = 2;
    public static int rateWaitCountPro = 3;
    public static int rateLaunchCountLimit = 2;
    public static int rateLaunchCountLimitPro = 2;
    public static int splashCloseImageTimeout = 6000;
}
