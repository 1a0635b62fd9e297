/*
 * Turns the repository's load results for one interstitial request into calls on the owner's
 * listener. On success the presenter is forwarded. On failure the loader error is translated into
 * an interstitial error tagged with the ad space id and ad id. Both paths also pass the strategy's
 * unique key.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.ad.AdLoader;
import com.smaato.sdk.core.ad.AdLoaderException;
import com.smaato.sdk.core.ad.AdPresenter;
import com.smaato.sdk.core.repository.AdRepository;
import com.smaato.sdk.core.repository.AdTypeStrategy;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.interstitial.InterstitialError;
import com.smaato.sdk.interstitial.InterstitialRequestError;

public final class InterstitialLoadListener implements AdRepository.Listener {

    public final AdRepositoryHolder owner;
    public final String adSpaceId;
    public final String adId;

    public InterstitialLoadListener(AdRepositoryHolder owner, String adSpaceId, String adId) {
        this.owner = owner;
        this.adSpaceId = adSpaceId;
        this.adId = adId;
    }

    @Override
    public final void onAdLoadError(
            @NonNull AdTypeStrategy adTypeStrategy,
            @NonNull AdLoaderException loaderException) {
        final InterstitialError interstitialError;
        // requireNonNull makes a missing error type fail here with an exception before the switch
        // is reached.
        final AdLoader.Error errorType = Objects.requireNonNull(loaderException.getErrorType());
        // cases are the ordinals of AdLoader.Error
        switch (errorType.ordinal()) {
            // Because the mapping is keyed by position, reordering or inserting AdLoader.Error
            // constants changes which interstitial error each one gets; for example, ordinals 0
            // and 12 both become no-ad-available.
            case 0:
            case 12:
                interstitialError = InterstitialError.NO_AD_AVAILABLE;
                break;
            case 1:
                interstitialError = InterstitialError.INVALID_REQUEST;
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 8:
            case 9:
            case 11:
                interstitialError = InterstitialError.INTERNAL_ERROR;
                break;
            case 6:
            case 7:
                interstitialError = InterstitialError.NETWORK_ERROR;
                break;
            case 10:
                interstitialError = InterstitialError.CREATIVE_RESOURCE_EXPIRED;
                break;
            case 13:
                interstitialError = InterstitialError.CACHE_LIMIT_REACHED;
                break;
            // Any ordinal outside 0 to 13 throws IllegalArgumentException from this callback, so
            // the listener is not told about that failure.
            default:
                throw new IllegalArgumentException(String.format("Unexpected %s: %s", AdLoader.Error.class.getSimpleName(), errorType));
        }
        // Reached only after a case has set interstitialError; the request error carries the ad
        // space id and ad id given at construction.
        owner.listener.handleAdFailedToLoad(new InterstitialRequestError(interstitialError, adSpaceId, adId), adTypeStrategy.getUniqueKey());
    }

    @Override
    public final void onAdLoadSuccess(
            @NonNull AdTypeStrategy adTypeStrategy,
            @NonNull AdPresenter adPresenter) {
        owner.listener.handleAdLoaded(adPresenter, adTypeStrategy.getUniqueKey());
    }
}
