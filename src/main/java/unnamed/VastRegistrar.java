/*
 * Singleton consumer that registers two factories with the SDK's DiRegistry under the
 * "VAST_ELEMENT_VISIBILITY" name: one for VisibilityPrivateConfig and one for
 * VisibilityTrackerCreator.
 */
package unnamed;

import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.core.framework.VisibilityPrivateConfig;
import com.smaato.sdk.core.tracker.VisibilityTrackerCreator;
import com.smaato.sdk.core.util.fi.Consumer;

public final class VastRegistrar implements Consumer {
    public static final VastRegistrar INSTANCE = new VastRegistrar();

    @Override
    public final void accept(Object o) {
        // The argument must be a DiRegistry, or this cast throws ClassCastException.
        DiRegistry registry = (DiRegistry) o;
        registry.registerFactory("VAST_ELEMENT_VISIBILITY", VisibilityPrivateConfig.class, VisibilityConfigFactory.INSTANCE);
        registry.registerFactory("VAST_ELEMENT_VISIBILITY", VisibilityTrackerCreator.class, VisibilityTrackerFactory.INSTANCE);
    }
}
