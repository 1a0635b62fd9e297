/*
 * Bundles several measurement providers into one record named "udptest". The builder collects the
 * providers keyed by their runtime class, and toContentValues writes the name, then lets each
 * provider add its own columns to the same ContentValues.
 */
package unnamed;

import android.content.ContentValues;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

public class UdpTestMeasurement implements MeasurementProvider {

    @NonNull public final HashMap<Class, MeasurementProvider> measurements;

    public UdpTestMeasurement(@NonNull UdpTestMeasurementBuilder builder) {
        measurements = builder.measurements;
    }

    @NonNull
    @Override
    public ContentValues toContentValues(@NonNull ContentValues contentvalues) {
        contentvalues.put("name", "udptest");

        // HashMap iteration order is unspecified, so if two providers write the same key, which
        // value remains is not fixed.
        for (MeasurementProvider m : measurements.values() ) {
            m.toContentValues(contentvalues);
        }

        return contentvalues;
    }

    @NonNull
    @Override
    public MeasurementType getCategory() {
        return MeasurementType.EMPTY;
    }

    public static class UdpTestMeasurementBuilder {
        public final HashMap<Class, MeasurementProvider> measurements = new HashMap<>();

        @NonNull
        public UdpTestMeasurementBuilder addMeasurement(@Nullable MeasurementProvider measurement) {
            // A null provider is ignored; a second provider of the same class replaces the first.
            if (measurement != null) {
                measurements.put(
                        measurement.getClass(),
                        measurement
                );
            }
            return this;
        }
    }
}
