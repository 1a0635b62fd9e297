/*
 * Reports call state as a measurement type taken from the nullable inCall flag; it writes no
 * values of its own into content values.
 */
package unnamed;

import android.content.ContentValues;

import androidx.annotation.NonNull;

public class CallInOutMeasurement implements MetricsProvider {

    public Boolean inCall;

    @NonNull
    @Override
    public MeasurementType getMeasurementType() {
        // Three-way mapping: null gives EMPTY, true gives CALL_STARTED, false gives CALL_ENDED.
        if (inCall == null) {
            return MeasurementType.EMPTY;
        } else {
            return inCall ? MeasurementType.CALL_STARTED : MeasurementType.CALL_ENDED;
        }
    }

    @Override
    public String toString() {
        return "CallInOutMeasurementResult{" +
                "Reference: " + super.toString() +
                " ,mInCall=" + inCall +
                '}';
    }

    @Override
    public ContentValues putValues(ContentValues cv) {
        // Returns the same object untouched, so this result adds no columns.
        return cv;
    }
}
