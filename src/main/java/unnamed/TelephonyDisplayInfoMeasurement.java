/*
 * Measurement task for telephony display info: perform starts the shared telephony listener on
 * Android R and later, and the result is one shared TelephonyResult created on first request.
 */
package unnamed;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashSet;
import java.util.Set;

public class TelephonyDisplayInfoMeasurement extends BaseMeasurement implements MeasurementTask, DependentMeasurement {

    @Override
    @Nullable
    public MeasurementKind getType() {
        return MeasurementKind.TELEPHONY_DISPLAY_INFO;
    }

    @Override
    public int getTimeoutMs() {
        // Zero timeout, since perform only starts listening and does not wait for data.
        return 0;
    }


    @Override
    public void perform(MeasurementInstruction instruction) {
        String s = "perform() called with: instruction = [" + instruction + "]";

        // On older versions perform does nothing, so the result stays whatever TelephonyResult
        // already holds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            TelephonyConfig.Holder.INSTANCE.startListening();
        }

    }

    @Nullable
    @Override
    public MetricsProvider getMeasurementResult() {
        prepareResult();
        if (TelephonyResult.instance == null) {
            TelephonyResult.instance = new TelephonyResult();
        }
        return TelephonyResult.instance;
    }

    @NonNull
    @Override
    public Set<TelephonyListener> getDependencies() {
        // A new set on each call, holding only the TelephonyConfig instance this task depends on.
        Set<TelephonyListener> set = new HashSet<>();
        TelephonyConfig telephonyConfig = TelephonyConfig.Holder.INSTANCE;
        set.add(telephonyConfig);
        return set;
    }
}
