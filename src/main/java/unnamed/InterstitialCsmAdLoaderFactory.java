/*
 * Dependency-injection factory that builds an InterstitialCsmAdLoaderPlugin. It pulls the name
 * shaper from the container and passes the same container into a new CsmPresenterFactory.
 */
package unnamed;

import com.smaato.sdk.core.ad.AdPresenterNameShaper;
import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiConstructor;
import com.smaato.sdk.interstitial.csm.InterstitialCsmAdLoaderPlugin;

public final class InterstitialCsmAdLoaderFactory implements ClassFactory {

    /**
     * One shared instance, since the factory holds no state.
     */
    public static final InterstitialCsmAdLoaderFactory instance = new InterstitialCsmAdLoaderFactory();

    @Override
    public final Object get(DiConstructor diConstructor) {
        return new InterstitialCsmAdLoaderPlugin(
                diConstructor.get(AdPresenterNameShaper.class),
                new CsmPresenterFactory(diConstructor));
    }
}
