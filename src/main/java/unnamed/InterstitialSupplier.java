/*
 * Looks up, on each call, the presenter stored under one ad id in the cache and returns it as an
 * interstitial presenter.
 */
package unnamed;

import com.smaato.sdk.core.ad.InterstitialAdPresenter;
import com.smaato.sdk.core.util.fi.NullableSupplier;

import java.util.UUID;

public final class InterstitialSupplier implements NullableSupplier<InterstitialAdPresenter> {
    public final AdCache registry;

    public final UUID adId;

    public InterstitialSupplier(AdCache registry, UUID adId) {
        this.registry = registry;
        this.adId = adId;
    }

    @Override
    public final InterstitialAdPresenter get() {
        AdCache registry = this.registry;
        UUID adId = this.adId;
        // An entry that is not an InterstitialAdPresenter makes this cast throw
        // ClassCastException.
        return (InterstitialAdPresenter) registry.presenters.get(adId);
    }
}
