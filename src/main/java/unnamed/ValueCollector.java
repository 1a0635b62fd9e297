/*
 * Merges several metrics providers into one: putValues writes a "name" entry of "test", then lets
 * every collected provider add its own values to the same ContentValues.
 */
package unnamed;

import android.content.ContentValues;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

public class ValueCollector implements MetricsProvider {

    @NonNull
    public final HashMap<Class, MetricsProvider> providers;

    public ValueCollector(@NonNull Builder builder) {
        // Keeps the builder's map itself, so providers added to the builder afterwards also appear
        // here.
        providers = builder.providers;
    }

    @NonNull
    @Override
    public ContentValues putValues(@NonNull ContentValues cv) {
        cv.put("name", "test");
        // HashMap iteration order is unspecified, so when two providers write the same key, which
        // value ends up stored is not fixed.
        for (MetricsProvider sampleStreamItem : providers.values()) {
            sampleStreamItem.putValues(cv);
        }

        return cv;
    }

    @NonNull
    @Override
    public MeasurementType getMeasurementType() {
        return MeasurementType.EMPTY;
    }

    public static class Builder {
        public final HashMap<Class, MetricsProvider> providers = new HashMap<>();

        @NonNull
        public Builder addProvider(@Nullable MetricsProvider provider) {
            if (provider != null) {
                // Keyed by runtime class: a second provider of the same class replaces the first,
                // and null is skipped.
                providers.put(provider.getClass(), provider);
            }
            return this;
        }

    }
}
