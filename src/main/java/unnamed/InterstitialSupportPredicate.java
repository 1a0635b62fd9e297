/*
 * Tests whether a presenter module supports the held ad format with InterstitialAdPresenter, as a
 * Predicate over modules.
 */
package unnamed;

import com.smaato.sdk.core.ad.AdFormat;
import com.smaato.sdk.core.ad.InterstitialAdPresenter;
import com.smaato.sdk.core.framework.AdPresenterModuleInterface;
import com.smaato.sdk.core.util.fi.Predicate;
import com.smaato.sdk.interstitial.framework.InterstitialModuleInterface;

public final class InterstitialSupportPredicate implements Predicate {

    public final AdFormat format;

    public InterstitialSupportPredicate(AdFormat format) {
        this.format = format;
    }

    @Override
    public final boolean test(Object it) {
        AdFormat adFormat = this.format;
        // The argument must be an AdPresenterModuleInterface; any other object makes the cast
        // throw ClassCastException.
        AdPresenterModuleInterface adPresenterModule = (AdPresenterModuleInterface) it;
        int i = InterstitialModuleInterface.a;
        return adPresenterModule.isFormatSupported(adFormat, InterstitialAdPresenter.class);
    }
}
