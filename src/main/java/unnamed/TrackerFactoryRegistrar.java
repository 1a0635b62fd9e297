/*
 * Consumer that, given a DiRegistry, registers the shared event tracker factory under
 * VastEventTrackerCreator and the shared beacon tracker factory under VastBeaconTrackerCreator. It
 * holds no state, so the single INSTANCE can serve every registry.
 */
package unnamed;

import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.video.vast.tracking.VastBeaconTrackerCreator;
import com.smaato.sdk.video.vast.tracking.VastEventTrackerCreator;

public final class TrackerFactoryRegistrar implements Consumer {
   public static final TrackerFactoryRegistrar INSTANCE = new TrackerFactoryRegistrar();

   @Override
   public final void accept(Object value) {
      DiRegistry registry = (DiRegistry)value;
      Class eventTrackerType = VastEventTrackerCreator.class;
      VastEventTrackerFactory eventTrackerFactory = VastEventTrackerFactory.INSTANCE;
      registry.registerFactory(eventTrackerType, eventTrackerFactory);
      Class beaconTrackerType = VastBeaconTrackerCreator.class;
      VastBeaconTrackerFactory beaconTrackerFactory = VastBeaconTrackerFactory.INSTANCE;
      registry.registerFactory(beaconTrackerType, beaconTrackerFactory);
   }
}
