/* Stand-in for Appodeal (not served): nothing is ever loaded, so no ad shows. */
package com.appodeal.ads;

public interface InterstitialCallbacks {
    void onInterstitialLoaded(boolean isPrecache);

    void onInterstitialFailedToLoad();

    void onInterstitialShown();

    void onInterstitialClicked();

    void onInterstitialClosed();

    default void onInterstitialExpired() {
    }

    default void onInterstitialShowFailed() {
    }
}
