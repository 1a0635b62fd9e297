/*
 * Metrics provider for per-app traffic counters. fillValues writes one column for each Metric
 * constant: totals come from the current snapshot map, and deltas are current minus previous, each
 * limited by device API level. readUidStats builds such a map for a uid from TrafficStats, and
 * totalBytes adds its received and sent bytes. This class never assigns the snapshot maps, the
 * times or packageName itself; while the maps or endTime are null, the matching columns are
 * written as null.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.net.TrafficStats;
import android.os.Build;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

public class TrafficStatsCollector implements MetricsProvider {

    /**
     * Every constant has the same version. The package metric holds a String and all the others
     * hold Long counters.
     */
    public enum Metric implements MetricType {
        DT_APP_0_PACKAGE(3021000, String.class),
        DT_APP_0_TOT_RX_BYTES(3021000, Long.class),
        DT_APP_0_TOT_RX_PACKETS(3021000, Long.class),
        DT_APP_0_TOT_TX_BYTES(3021000, Long.class),
        DT_APP_0_TOT_TX_PACKETS(3021000, Long.class),
        DT_APP_0_DELTA_INTERVAL(3021000, Long.class),
        DT_APP_0_DELTA_RX_BYTES(3021000, Long.class),
        DT_APP_0_DELTA_RX_PACKETS(3021000, Long.class),
        DT_APP_0_DELTA_TX_BYTES(3021000, Long.class),
        DT_APP_0_DELTA_TX_PACKETS(3021000, Long.class),
        ;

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

    @NonNull
    public final Context context;

    @Nullable
    public final ActivityManager activityManager;

    @Nullable
    public String packageName;

    public Long startTime;
    public Long endTime;
    public Map<String, Long> previous;
    public Map<String, Long> current;

    public SparseArray<Map<String, Long>> startSnapshots;
    public SparseArray<Map<String, Long>> endSnapshots;

    public int sampleCount;

    public TrafficStatsCollector(@NonNull Context context, @Nullable ActivityManager activityManager) {
        this.context = context;
        this.activityManager = activityManager;
    }

    @Override
    @NonNull
    public MetricsSchema getSchema() {
        return MetricsSchema.EMPTY;
    }

    @Override
    @NonNull
    public ContentValues fillValues(@NonNull ContentValues values) {

        // The API level is read once and compared with the bounds each case passes to getCurrent
        // or getDelta.
        final int os = Build.VERSION.SDK_INT;
        final Metric tot_rx_bytes = Metric.DT_APP_0_TOT_RX_BYTES;
        final Metric tot_rx_pkts = Metric.DT_APP_0_TOT_RX_PACKETS;
        final Metric tot_tx_bytes = Metric.DT_APP_0_TOT_TX_BYTES;
        final Metric tot_tx_pkts = Metric.DT_APP_0_TOT_TX_PACKETS;

        for (Metric metric : Metric.values()) {
            switch (metric) {
                case DT_APP_0_PACKAGE: {
                    FeatureFlags.getInstance();
                    // The package name is written only on API 23 or lower; on later levels the
                    // column is null.
                    AppUtils.putValue(values, metric.name(), os <= 23 ? packageName : null);
                    break;
                }
                case DT_APP_0_TOT_RX_BYTES: {
                    // Byte totals pass no lower bound and 21 as the upper bound, so they are
                    // filled on any API up to and including 21. Packet totals also need API 12 or
                    // higher. On API 22 both give null; on API 11, bytes give a value but packets
                    // give null.
                    AppUtils.putValue(values, metric.name(), getCurrent(tot_rx_bytes, null, 21));
                    break;
                }
                case DT_APP_0_TOT_RX_PACKETS: {
                    AppUtils.putValue(values, metric.name(), getCurrent(tot_rx_pkts, 12, 21));
                    break;
                }
                case DT_APP_0_TOT_TX_BYTES: {
                    AppUtils.putValue(values, metric.name(), getCurrent(tot_tx_bytes, null, 21));
                    break;
                }
                case DT_APP_0_TOT_TX_PACKETS: {
                    AppUtils.putValue(values, metric.name(), getCurrent(tot_tx_pkts, 12, 21));
                    break;
                }
                case DT_APP_0_DELTA_INTERVAL: {
                    Long interval = null;
                    FeatureFlags.getInstance();
                    // An interval is produced only on API 23 or lower, and only once endTime is
                    // set. startTime must then be non-null too, or unboxing it throws
                    // NullPointerException. For example, endTime 5000 and startTime 2000 give
                    // 3000.
                    if (os <= 23 && endTime != null) {
                        interval = endTime - startTime;
                    }
                    AppUtils.putValue(values, metric.name(), interval);
                    break;
                }
                case DT_APP_0_DELTA_RX_BYTES: {
                    // Deltas use the same API bounds as the matching totals.
                    AppUtils.putValue(values, metric.name(), getDelta(tot_rx_bytes, null, 21));
                    break;
                }
                case DT_APP_0_DELTA_RX_PACKETS: {
                    AppUtils.putValue(values, metric.name(), getDelta(tot_rx_pkts, 12, 21));
                    break;
                }
                case DT_APP_0_DELTA_TX_BYTES: {
                    AppUtils.putValue(values, metric.name(), getDelta(tot_tx_bytes, null, 21));
                    break;
                }
                case DT_APP_0_DELTA_TX_PACKETS: {
                    AppUtils.putValue(values, metric.name(), getDelta(tot_tx_pkts, 12, 21));
                    break;
                }
            }
        }
        return values;
    }

    @Nullable
    public final Long getDelta(@NonNull Metric metric,
                               @Nullable Integer minVersionIncl,
                               @Nullable Integer maxVersionExcl) {
        final int apiLevel = Build.VERSION.SDK_INT;

        // A null bound skips its check. The upper check rejects only levels strictly above the
        // bound, so the bound itself passes: with 21, API 21 gets a value and API 22 gets null.
        if (minVersionIncl != null) {
            FeatureFlags.getInstance();
            if (apiLevel < minVersionIncl) {
                return null;
            }
        }

        if (maxVersionExcl != null) {
            FeatureFlags.getInstance();
            if (apiLevel > maxVersionExcl) {
                return null;
            }
        }

        // Both maps must be present, and each must hold the metric's key, or unboxing the null
        // from get throws. For example, current 1500 and previous 1000 give 500.
        if (previous != null && current != null) {
            return current.get(metric.name()) - previous.get(metric.name());
        }
        return null;
    }

    @NonNull
    public final Map<String, Long> readUidStats(int uid) {
        // Keys are Metric names, so getCurrent and getDelta can look values up with metric.name().
        // TrafficStats returns UNSUPPORTED (-1) for a counter it cannot read, and that value is
        // stored unchanged.
        final Map<String, Long> values = new HashMap<>();

        values.put(Metric.DT_APP_0_TOT_RX_BYTES.name(), TrafficStats.getUidRxBytes(uid));
        values.put(Metric.DT_APP_0_TOT_TX_BYTES.name(), TrafficStats.getUidTxBytes(uid));
        FeatureFlags.getInstance();
        values.put(Metric.DT_APP_0_TOT_RX_PACKETS.name(), TrafficStats.getUidRxPackets(uid));
        values.put(Metric.DT_APP_0_TOT_TX_PACKETS.name(), TrafficStats.getUidTxPackets(uid));

        return values;
    }

    @Nullable
    public final Long getCurrent(@NonNull Metric metric,
                                 @Nullable Integer minVersionIncl,
                                 @Nullable Integer maxVersionExcl) {
        final int apiLevel = Build.VERSION.SDK_INT;

        if (minVersionIncl != null) {
            FeatureFlags.getInstance();
            if (apiLevel < minVersionIncl) {
                return null;
            }
        }

        if (maxVersionExcl != null) {
            FeatureFlags.getInstance();
            if (apiLevel > maxVersionExcl) {
                return null;
            }
        }

        // Without a current snapshot there is no value, whatever the API level.
        if (current == null) return null;

        return current.get(metric.name());
    }

    /**
     * BigInteger keeps the sum from wrapping: Long.MAX_VALUE plus 1 stays positive here. A map
     * missing either byte key throws when the value is unboxed.
     */
    public final BigInteger totalBytes(Map<String, Long> data) {
        return BigInteger.valueOf(data.get(Metric.DT_APP_0_TOT_RX_BYTES.name()))
                .add(BigInteger.valueOf(data.get(Metric.DT_APP_0_TOT_TX_BYTES.name())));
    }
}
