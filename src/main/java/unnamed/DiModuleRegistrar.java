/*
 * Sets up dependency injection by merging four registries into the given one, in this order:
 * tracker factories, modules, a pair of named media player validators, then VAST. The shared
 * INSTANCE holds no state.
 */
package unnamed;

import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.core.util.fi.Consumer;

public final class DiModuleRegistrar implements Consumer<DiRegistry> {

    public static final DiModuleRegistrar INSTANCE = new DiModuleRegistrar();

    @Override
    public final void accept(final DiRegistry registry) {
        registry.addFrom(DiRegistry.of(TrackerFactoryRegistrar.INSTANCE));
        registry.addFrom(DiRegistry.of(ModuleRegistrar.INSTANCE));
        registry.addFrom(DiRegistry.of(new ValidatorPair(
                "VideoModuleInterfaceSystemMediaPlayerActionValidator",
                "VideoModuleInterfaceSystemMediaPlayerTransitionValidator")));
        registry.addFrom(DiRegistry.of(VastRegistrar.INSTANCE));
    }

}
