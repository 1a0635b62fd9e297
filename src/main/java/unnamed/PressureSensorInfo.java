/*
 * Exposes two pressure metrics, the reading and its accuracy, by mapping each enum field to the
 * value or accuracy held by the sensor provider.
 */
package unnamed;

import androidx.annotation.NonNull;

public class PressureSensorInfo extends SensorProvider {

    public enum PressureSensor implements MetricField {
        /**
         * Each field carries a period and the Java type of its sample: Float for the reading,
         * Integer for the accuracy.
         */
        PRESSURE(3000000, Float.class), PRESSURE_ACC(3000000, Integer.class);

        public final Class type;
        public final int period;

        PressureSensor(int period, Class type) {
            this.type = type;
            this.period = period;
        }


        @Override
        public int getPeriod() {
            return period;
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

    @Override
    public Object getSampleValue(MetricField metricField) {
        // A field of any other MetricField type makes this cast throw ClassCastException; the null
        // return covers a constant without a case.
        switch ((PressureSensorInfo.PressureSensor) metricField) {
            case PRESSURE:
                return value;
            case PRESSURE_ACC:
                return accuracy;
        }

        return null;
    }

    @NonNull
    @Override
    public MetricField[] getSensorTypes() {
        return PressureSensor.values();
    }
}
