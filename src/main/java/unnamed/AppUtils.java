package unnamed;

import android.content.Context;

import com.appodeal.ads.Appodeal;

public class AppUtils {
    /** Whether the ad network in use has a rewarded video ready to show. */
    public static boolean isRewardedVideoAvailable(Context context) {
        if (AppSettings.adProvider == 3) {
            return AdManager.rewardedVideoAd != null && AdManager.rewardedVideoAd.isLoaded();
        }
        return Appodeal.isLoaded(Appodeal.REWARDED_VIDEO);
    }
}
