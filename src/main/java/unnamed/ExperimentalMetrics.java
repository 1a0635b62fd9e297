/*
 * Metrics provider that writes a single column, EXPERIMENTAL, holding the experiment key from its
 * ExperimentalProvider. getSchema supplies no schema. The provider field is transient, so after
 * deserialization it is null, and it must be set again before fillValues is called.
 */
package unnamed;

import android.content.ContentValues;

import androidx.annotation.Nullable;

import java.io.Serializable;

public class ExperimentalMetrics implements MetricsProvider, Serializable {

    public enum Metric implements MetricType {
        /**
         * Each constant stores its version and value class, and the MetricType getters return
         * them.
         */
        EXPERIMENTAL(3042000, String.class);

        public final Class type;
        public final int version;

        Metric(int version, Class type) {
            this.type = type;
            this.version = version;
        }

        @Override
        public int getVersion() {
            return version;
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public Class getType() {
            return type;
        }
    }

    public transient ExperimentalProvider provider;

    public ExperimentalMetrics(ExperimentalProvider provider) {
        this.provider = provider;
    }

    @Nullable
    @Override
    public MetricsSchema getSchema() {
        return null;
    }

    @Nullable
    @Override
    public ContentValues fillValues(ContentValues values) {
        // Values are filled by looping over values() with a switch, so a new constant gets no
        // column until a case is added for it.
        for (Metric metric : Metric.values()) {
            switch (metric) {
                case EXPERIMENTAL: {
                    AppUtils.putValue(values, metric.name(), provider.getExperimentKey());
                    break;
                }
            }
        }
        return values;
    }

}
