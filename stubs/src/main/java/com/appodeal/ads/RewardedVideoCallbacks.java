/* Stand-in for Appodeal (not served): nothing is ever loaded, so no ad shows. */
package com.appodeal.ads;

public interface RewardedVideoCallbacks {
    void onRewardedVideoLoaded(boolean isPrecache);

    void onRewardedVideoFailedToLoad();

    void onRewardedVideoShown();

    void onRewardedVideoFinished(double amount, String name);

    void onRewardedVideoClosed(boolean finished);

    default void onRewardedVideoShowFailed() {
    }

    default void onRewardedVideoExpired() {
    }

    default void onRewardedVideoClicked() {
    }
}
