/*
 * Checks whether a recent location turns up within a short wait. perform registers this object as
 * a listener with either the fused location client or a fallback provider, then blocks for up to
 * three seconds on a latch, which onLocationChanged releases early when a location counts as
 * recent under the SDK location settings. The listener is removed after the wait, and
 * getMeasurementResult returns one lazily created result object.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.location.LocationServices;
import com.opensignal.datacollection.measurements.base.TimeFixedLocation;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class RecentLocationMeasurement extends BaseMeasurement implements MeasurementTask, TimeFixedLocationListener {

    /**
     * True only while perform runs its wait; a call that finds it set returns at once without
     * registering again.
     */
    public AtomicBoolean running = new AtomicBoolean(false);
    /**
     * A fresh latch with a count of one for each perform; one recent location releases the waiting
     * thread.
     */
    public transient CountDownLatch latch;
    public LocationResult result;
    public transient LocationConfig config;

    public RecentLocationMeasurement() {
        Map<MeasurementKind, String> typeNames = ConfigConstants.typeNames;
        // Location settings are read from this config when judging whether a location is recent.
        config = ConfigConstants.Holder.INSTANCE.sdkConfig;
    }

    @Override
    public void onLocationChanged(TimeFixedLocation location) {
        String s = "onLocationChanged() called with: location = [" + location + "] From thread: "
                + Thread.currentThread().getId() + " Ref: [" + this + "]";
        // Locations that are not recent are ignored, and the wait runs on until the timeout.
        if (AppContext.isRecentLocation(location, ((SdkConfig) config).getLocationSettings())) {
            latch.countDown();
        }
    }

    @Override
    public synchronized void perform(MeasurementInstruction instruction) {
        String s = "perform() called with: instruction = [" + instruction + "] From thread: "
                + Thread.currentThread().getId() + " Ref: [" + this + "]";
        if (!running.get()) {
            running.set(true);
            final LocationProvider locationProvider;
            // Created before the listener is added, so a callback that arrives during addListener
            // already finds the latch.
            latch = new CountDownLatch(1);
            Map<MeasurementKind, String> typeNames = ConfigConstants.typeNames;
            SdkConfig sdkConfig = ConfigConstants.Holder.INSTANCE.sdkConfig;
            // The "fused_location_provider_enabled" store flag chooses the provider; when it is
            // missing the fallback provider is used.
            if (sdkConfig.store.getBoolean("fused_location_provider_enabled", false)) {
                Context context = AppContext.context;
                AppEnvironment appEnvironment = AppEnvironment.Holder.INSTANCE;
                final MeasurementConfig measurementConfig = MeasurementConfig.Holder.INSTANCE;
                FusedLocationClient fusedLocationClient = FusedLocationClient.Holder.INSTANCE;
                locationProvider = fusedLocationClient;
                // Set up the shared client on first use only
                if (fusedLocationClient.fusedClient == null) {
                    fusedLocationClient.measurementConfig = measurementConfig;
                    fusedLocationClient.locationUtils = new LocationUtils();
                    fusedLocationClient.fusedClient = LocationServices.getFusedLocationProviderClient(context);
                    fusedLocationClient.settingsClient = LocationServices.getSettingsClient(context);
                    fusedLocationClient.environment = appEnvironment;
                    fusedLocationClient.sdkConfig = sdkConfig;
                    fusedLocationClient.environmentSnapshot = appEnvironment.snapshot();
                    fusedLocationClient.callback = new FusedLocationCallback(fusedLocationClient);
                    fusedLocationClient.initialize();
                }
            } else {
                locationProvider = FallbackLocation.Holder.INSTANCE;
            }
            final TimeFixedLocationListener timeFixedLocationListener = this;
            locationProvider.addListener(timeFixedLocationListener);
            try {
                CountDownLatch countDownLatch = this.latch;
                TimeUnit timeUnit = TimeUnit.SECONDS;
                long l = (long) 3;
                // An interrupt ends the wait early. The thread's interrupt status is set again,
                // and perform returns normally.
                countDownLatch.await(l, timeUnit);
            } catch (InterruptedException interruptedException) {
                Thread.currentThread().interrupt();
            }
            // Reached after a timeout, a released latch or an interrupt alike, so the provider
            // stops calling this object on every exit from the wait.
            locationProvider.removeListener(timeFixedLocationListener);
            // Cleared last so the next perform can register again.
            this.running.set(false);
        }
    }

    @Override
    @NonNull
    public MeasurementKind getType() {
        return MeasurementKind.CHECK_HAS_RECENT_LOCATION;
    }

    @Override
    public MetricsProvider getMeasurementResult() {
        prepareResult();
        LocationResult locationResult;
        synchronized (this) {
            // Created on first request under the lock, so every later call returns the same
            // instance.
            if (result == null) {
                result = new LocationResult();
            }
            String s = "getMeasurementResult() returned: " + result;
            locationResult = result;
        }
        String s = "retrieveResult() returned: " + locationResult;
        return locationResult;
    }

    @Override
    public int getTimeoutMs() {
        // Matches the three-second latch wait in perform.
        return 3000;
    }

}
