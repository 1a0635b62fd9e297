/*
 * Registers into a DI registry the factories for image ads: presenter builders for interstitial
 * and banner static-image ads, image ad layer factories, a state machine and impression detectors.
 * Presenter builders are keyed by names that the shaper forms for the STATIC_IMAGE format. Layers
 * and detectors use fixed banner and interstitial keys, and the state machine is keyed by the
 * module name. Registration builds nothing; each lambda or factory runs when the registry is asked
 * for its key and type.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.ad.AdFormat;
import com.smaato.sdk.core.ad.AdPresenterBuilder;
import com.smaato.sdk.core.ad.AdPresenterNameShaper;
import com.smaato.sdk.core.ad.BannerAdPresenter;
import com.smaato.sdk.core.ad.InterstitialAdPresenter;
import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.core.tracker.ImpressionDetector;
import com.smaato.sdk.core.util.StateMachine;
import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.image.ad.DiImageAdLayer;

/**
 * Component that registers all suppliers needed for creating image ads.
 */
public final class ImageAdModuleRegistrar implements Consumer<DiRegistry> {

    @NonNull
    public final String moduleName;

    @NonNull
    public final AdPresenterNameShaper nameShaper;

    public ImageAdModuleRegistrar(@NonNull AdPresenterNameShaper nameShaper, @NonNull String moduleName) {
        this.nameShaper = nameShaper;
        this.moduleName = moduleName;
    }

    @Override
    public void accept(@NonNull DiRegistry diRegistry) {
        // Both presenter lambdas capture moduleName; only the interstitial one also passes the
        // name shaper.
        diRegistry.registerFactory(
                nameShaper.shapeName(AdFormat.STATIC_IMAGE, InterstitialAdPresenter.class),
                AdPresenterBuilder.class,
                diConstructor -> DiImageAdLayer.a(moduleName, nameShaper, diConstructor));

        diRegistry.registerFactory(
                nameShaper.shapeName(AdFormat.STATIC_IMAGE, BannerAdPresenter.class),
                AdPresenterBuilder.class,
                diConstructor -> DiImageAdLayer.b(moduleName, diConstructor));

        // The same key string is paired with two types, a layer factory here and an impression
        // detector below.
        diRegistry.registerFactory(
                "ImageModuleInterfacebannerImage",
                DiImageAdLayer.a.class,
                new BannerImageAdLayerFactory(moduleName));

        diRegistry.registerFactory(
                "ImageModuleInterfaceinterstitialImage",
                DiImageAdLayer.a.class,
                new InterstitialImageAdLayerFactory(moduleName));

        diRegistry.registerFactory(
                moduleName,
                StateMachine.class,
                ImageStateMachineFactory.INSTANCE);

        diRegistry.registerFactory(
                "ImageModuleInterfacebannerImage",
                ImpressionDetector.class,
                BannerImpressionDetectorFactory.INSTANCE);

        diRegistry.registerFactory(
                "ImageModuleInterfaceinterstitialImage",
                ImpressionDetector.class,
                InterstitialImpressionDetectorFactory.INSTANCE);
    }
}
