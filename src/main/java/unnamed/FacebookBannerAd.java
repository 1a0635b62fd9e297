/*
 * Adapts Facebook Audience Network banners to BidMachine's unified banner interface. load checks
 * the mediation parameters, picks an AdSize and starts a bid-based load whose events reach
 * BidMachine's callback through FacebookListener. onDestroy drops the listener and destroys the
 * view.
 */
package unnamed;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.ads.Ad;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import io.bidmachine.ContextProvider;
import io.bidmachine.unified.UnifiedBannerAd;
import io.bidmachine.unified.UnifiedBannerAdCallback;
import io.bidmachine.unified.UnifiedBannerAdRequestParams;
import io.bidmachine.unified.UnifiedMediationParams;

public class FacebookBannerAd extends UnifiedBannerAd {

    /**
     * Created in load and cleared in onDestroy; stays null before load, after destroy, or when the
     * parameters were invalid.
     */
    @Nullable
    private AdView adView;

    private FacebookListener facebookListener;

    @Override
    public void onDestroy() {
        facebookListener = null;
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    @Override
    public void load(@NonNull ContextProvider contextProvider,
                     @NonNull UnifiedBannerAdCallback callback,
                     @NonNull UnifiedBannerAdRequestParams requestParams,
                     @NonNull UnifiedMediationParams mediationParams) throws Throwable {
        FacebookParams facebookParams = new FacebookParams(mediationParams);
        // isValid is given the callback; when it returns false, load stops without creating a view
        // or listener.
        if (!facebookParams.isValid(callback)) {
            return;
        }

        AdSize adSize = AdSize.BANNER_HEIGHT_50;
        // Maps by enum ordinal: 1 gives the 250-high rectangle, 2 the 90-high banner, and any
        // other value, including 0, keeps the 50-high default, so reordering that enum changes the
        // result.
        switch (requestParams.getBannerSize().ordinal()) {
            case 1:
                adSize = AdSize.RECTANGLE_HEIGHT_250;
                break;
            case 2:
                adSize = AdSize.BANNER_HEIGHT_90;
                break;
        }

        facebookListener = new FacebookListener(callback);

        adView = new AdView(contextProvider.getContext(), facebookParams.placementId, adSize);

        // Loads with the bid payload from the mediation params and routes load events to
        // facebookListener.
        adView.loadAd(adView
                .buildLoadAdConfig()
                .withAdListener(facebookListener)
                .withBid(facebookParams.bidPayload)
                .build());
    }

    /**
     * Forwards Facebook ad events to the BidMachine banner callback held by the base class.
     */
    public static final class FacebookListener extends FacebookAdCallbackListener<UnifiedBannerAdCallback> {

        public FacebookListener(@NonNull UnifiedBannerAdCallback UnifiedBannerAdCallback) {
            super(UnifiedBannerAdCallback);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Relies on the loaded Ad being the AdView itself, so it can be cast to View and
            // handed over for display.
            getCallback().onAdLoaded((View) ad);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }
    }
}
