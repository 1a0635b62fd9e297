/*
 * Collects telephony data per subscription. On API 22 and above, initialize rebuilds the static
 * managerCache, wrapping each TelephonyManager from the source in a TelephonyCollector. It also
 * wraps the default manager in the manager field. Because the cache is static, all instances share
 * it. On lower API levels nothing is built and the map keeps whatever it held before.
 * getManagerMap and getResult each call notifyFinished before returning.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubscriptionDataTask extends BaseMeasurement implements MeasurementTask, Collector {
    @NonNull
    public static final Map<TelephonyManager, MeasurementProvider> managerCache = new HashMap<>();
    @Nullable
    public transient TelephonyCollector manager;

    @Override
    public void initialize(MeasurementInstruction instruction) {
        TelephonyManagerSource telephonySource = ServiceLocator.telephonyManagerSource;
        ApiLevelChecker.getInstance().getClass();
        if (Build.VERSION.SDK_INT >= 22) {
            // Clearing first drops collectors for managers that are no longer returned.
            managerCache.clear();
            List<TelephonyManager> subscriptionManagers = telephonySource.getTelephonyManagers(AppContext.applicationContext);
            Context context = AppContext.applicationContext;
            // This cast throws ClassCastException unless the source is a
            // SubscriptionTelephonySource.
            TelephonyManager defaultManager = ((SubscriptionTelephonySource) telephonySource).getDefaultTelephonyManager(context);
            manager = new TelephonyCollector(telephonySource, defaultManager);
            for (TelephonyManager subscriptionManager : subscriptionManagers) {
                TelephonyCollector collector = new TelephonyCollector(telephonySource, subscriptionManager);
                managerCache.put(subscriptionManager, collector);
            }
        }
    }

    @Override
    @NonNull
    public Map<TelephonyManager, MeasurementProvider> getManagerMap() {
        notifyFinished();
        return managerCache;
    }

    @Override
    @NonNull
    public MeasurementKind getType() {
        return MeasurementKind.SUBSCRIPTION;
    }

    @Override
    @Nullable
    public MeasurementProvider getResult() {
        notifyFinished();
        // Stays null if initialize skipped the build on an older API level.
        return manager;
    }

    @Override
    public int getPriority() {
        return 0;
    }
}
