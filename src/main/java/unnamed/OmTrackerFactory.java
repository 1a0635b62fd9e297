/*
 * Builds an OMWebViewViewabilityTracker for the dependency container, passing it the Partner that
 * the given DiConstructor resolves; the static instance is the single shared factory.
 */
package unnamed;

import com.iab.omid.library.smaato.adsession.Partner;
import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiConstructor;
import com.smaato.sdk.openmeasurement.OMWebViewViewabilityTracker;

public final class OmTrackerFactory
        implements ClassFactory
{
    public static final OmTrackerFactory instance = new OmTrackerFactory();
    
    @Override
    public final Object get(DiConstructor constructor) {
        return new OMWebViewViewabilityTracker(constructor.get(Partner.class));
    }
}
