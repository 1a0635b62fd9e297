/*
 * Holds a three-state Wi-Fi flag (unknown, on, off) in a lazily created shared instance. It
 * reports the flag as a single WIFI_ON column and as a measurement category. setWifiOn writes both
 * the instance it is called on and the shared instance.
 */
package unnamed;

import android.content.ContentValues;

import androidx.annotation.NonNull;

public class WifiOnOffMeasurement implements MeasurementProvider {

    public Boolean wifiOn;

    //Singleton
    public static WifiOnOffMeasurement instance;

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static WifiOnOffMeasurement getInstance() {
        if (instance == null) {
            instance = new WifiOnOffMeasurement();
        }

        return instance;
    }

    @NonNull
    @Override
    public ContentValues toContentValues(@NonNull ContentValues contentvalues) {
        for (WifiOnOffField wifiOnOffField : WifiOnOffField.values()) {
            Object value = null;
            switch (wifiOnOffField) {
                case WIFI_ON: {
                    // Stays null until setWifiOn reaches this instance, and is then written as
                    // null.
                    value = wifiOn;
                    break;
                }
            }
            AppContext.putValue(contentvalues, wifiOnOffField.name(), value);
        }

        return contentvalues;
    }

    public void setWifiOn(boolean on) {
        this.wifiOn = on;

        // Keeps the shared instance in step, so readers of getInstance see the value even when
        // setWifiOn was called on another instance.
        WifiOnOffMeasurement.getInstance().wifiOn = on;
    }

    @Override
    public String toString() {
        return "WifiOnOffMeasurementResult{" +
                "mIsWifiOn=" + wifiOn +
                '}';
    }

    @NonNull
    @Override
    public MeasurementType getCategory() {
        return wifiOn == null ? MeasurementType.EMPTY : wifiOn ? MeasurementType.WIFI_ON : MeasurementType.WIFI_OFF;
    }

    /**
     * Has one constant, so toContentValues makes exactly one putValue call, keyed "WIFI_ON", with
     * a Boolean or null value.
     */
    public enum WifiOnOffField implements MetricField {
        WIFI_ON(3009000, Boolean.class),
        ;

        public final Class valueType;
        public final int id;

        WifiOnOffField(int id, Class valueType) {
            this.valueType = valueType;
            this.id = id;
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public Class getType() {
            return valueType;
        }
    }
}
