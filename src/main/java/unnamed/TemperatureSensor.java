/*
 * Maps the temperature metric fields onto the value and accuracy that SensorProvider holds, and
 * lists those fields as this sensor's types.
 */
package unnamed;

import androidx.annotation.NonNull;

public class TemperatureSensor extends SensorProvider {

    @Override
    public Object resolveValue(@NonNull MetricField temperatureSensorType) {
        switch ((TemperatureType) temperatureSensorType) {
            case TEMPERATURE:
                return value;
            case TEMPERATURE_ACC:
                return accuracy;
            default:
                return null;
        }
    }

    @NonNull
    @Override
    public MetricField[] getSensorTypes() {
        return TemperatureType.values();
    }

    public enum TemperatureType implements MetricField {

        /**
         * Temperature reading and its accuracy.
         */
        TEMPERATURE(3000000, Float.class),
        TEMPERATURE_ACC(3000000, Integer.class);

        public final Class valueType;
        /**
         * Both constants share one sensor id, so the id alone cannot separate reading from
         * accuracy; getType tells them apart (Float versus Integer).
         */
        public final int sensorId;

        TemperatureType(int sensorId, Class type) {
            this.valueType = type;
            this.sensorId = sensorId;
        }

        @Override
        public int getSensorId() {
            return this.sensorId;
        }

        @Override
        public String getName() {
            return this.name();
        }

        @Override
        public Class getType() {
            return this.valueType;
        }
    }
}
