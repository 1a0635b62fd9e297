/*
 * Connects a measurement listener to the measurement SDK. The constructor stores both, then
 * registers a new EventForwarder wrapping this registrar as the SDK's event listener, keeping the
 * forwarder in a field.
 */
package unnamed;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

public final class MeasurementListenerRegistrar {
   public AppMeasurementSdk sdk;
   public MeasurementConnector.MeasurementListener listener;
   public EventForwarder forwarder;

   public MeasurementListenerRegistrar(AppMeasurementSdk sdk, MeasurementConnector.MeasurementListener listener) {
      this.listener = listener;
      this.sdk = sdk;
      this.sdk.registerOnMeasurementEventListener(this.forwarder = new EventForwarder(this));
   }
}
