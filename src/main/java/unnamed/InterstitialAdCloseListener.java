package unnamed;

import android.content.Intent;

import com.google.android.gms.ads.AdListener;
import com.cyledex.screenstream.StartupSplashActivity;

public final class InterstitialAdCloseListener extends AdListener {
    @Override
    public void onAdClosed() {
        // Starts loading the next interstitial as soon as this one closes, so one is ready later.
        AdManager.loadInterstitial(AdManager.splashAd);
        // lastAdTime is updated on both open and close.
        AdManager.lastAdTime = System.currentTimeMillis();

        // Restart the splash screen in a fresh task
        Intent intent = new Intent(AdManager.activity, StartupSplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Tells the splash screen to go on instead of starting over.
        intent.putExtra("ACTIVITY_PARAM_CONTINUE", true);
        AdManager.activity.startActivity(intent);
    }

    @Override
    public void onAdOpened() {
        AdManager.lastAdTime = System.currentTimeMillis();
    }
}
