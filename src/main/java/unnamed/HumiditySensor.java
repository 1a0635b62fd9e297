/*
 * Maps the humidity metric fields onto the value and accuracy that SensorProvider holds, and lists
 * those fields as this sensor's types.
 */
package unnamed;

import androidx.annotation.NonNull;

public class HumiditySensor extends SensorProvider {

    @Override
    public Object resolveValue(@NonNull MetricField type) {
        switch ((HumidityType) type) {
            case HUMIDITY:
                return value;
            case HUMIDITY_ACC:
                return accuracy;
            default:
                return null;
        }
    }

    @NonNull
    @Override
    public MetricField[] getSensorTypes() {
        return HumidityType.values();
    }

    public enum HumidityType implements MetricField {

        /**
         * Relative humidity reading and its accuracy.
         */
        HUMIDITY(3000000, Float.class), HUMIDITY_ACC(3000000, Integer.class);

        public final Class valueType;
        /**
         * Both constants share one sensor id, so the id alone cannot tell value from accuracy;
         * getType can (Float versus Integer).
         */
        public final int sensorId;

        HumidityType(int sensorId, Class type) {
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
            return valueType;
        }

    }

}
