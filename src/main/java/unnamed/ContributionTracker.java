/*
 * Collects attribution and device-state values for reporting, each identified by a ContributionKey
 * that also carries the value type and minimum version required by MetricField.
 * saveInstallReferrer parses an install referrer string into the oscontribution shared
 * preferences. getAttribute later reads UTM values back from there and computes the other keys on
 * demand from permissions, configuration, telephony and location. The location provider, operator
 * names and SIM MCC/MNC are cached in fields once they are found and reused by later getAttribute
 * calls.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class ContributionTracker {

    /**
     * Each constant pairs a minimum version integer with the Java class its value is declared as.
     * getName returns the constant's name, the same string used as the preferences key for UTM
     * values.
     */
    public enum ContributionKey implements MetricField {
        UTM_SOURCE(3019000, String.class),
        UTM_MEDIUM(3019000, String.class),
        UTM_TERM(3019000, String.class),
        UTM_CONTENT(3019000, String.class),
        UTM_CAMPAIGN(3019000, String.class),
        PM_READ_PHONE_STATE(3028000, Integer.class),
        PM_ACCESS_FINE_LOCATION(3028000, Integer.class),
        PM_ACCESS_COARSE_LOCATION(3028000, Integer.class),
        PM_ACCESS_BACKGROUND_LOCATION(3043000, Integer.class),
        IS_NETWORK_ROAMING(3028000, Boolean.class),
        IS_CORE_ENABLED(3028000, Boolean.class),
        IS_SPEED_CELL_ENABLED(3028000, Boolean.class),
        IS_SPEED_WIFI_ENABLED(3028000, Boolean.class),
        TOS_NETWORK_NAME(3028000, String.class),
        TOS_NETWORK_NAME_SIM(3028000, String.class),
        TOS_SB_NETWORK_ID(3028000, String.class),
        TOS_LATITUDE(3029000, Double.class),
        TOS_LONGITUDE(3029000, Double.class),
        TOS_GOOGLE_PLAY_SERVICES_VERSION(3033000, Integer.class),
        ;

        public final int minVersion;
        public final Class valueType;

        ContributionKey(int version, Class type) {
            this.minVersion = version;
            this.valueType = type;
        }

        @Override
        public Class getType() {
            return this.valueType;
        }

        @Override
        public int getMinVersion() {
            return this.minVersion;
        }

        @Override
        public String getName() {
            return this.name();
        }
    }


    @Nullable
    public LocationProvider location;
    /**
     * Lists the five UTM keys. utmKeyList wraps them so getAttribute can test membership and read
     * those keys from preferences instead of the switch.
     */
    @NonNull
    public final ContributionKey[] utmKeys = {
            ContributionKey.UTM_SOURCE, ContributionKey.UTM_MEDIUM, ContributionKey.UTM_TERM, ContributionKey.UTM_CONTENT, ContributionKey.UTM_CAMPAIGN
    };
    @NonNull
    public final ArrayList<ContributionKey> utmKeyList = new ArrayList<>(Arrays.asList(utmKeys));

    @Nullable
    public String simMccMnc;
    public String networkOperatorName;
    public String simOperatorName;

    /**
     * Builds the provider once, with a null callback, and caches it in location. Later calls
     * return the cached instance.
     */
    @Nullable
    public final LocationProvider getLocation() {
        if (location == null) {
            LocationProviderBuilder sAppLocationProvider = new LocationProviderBuilder();
            sAppLocationProvider.setCallback(null);
            location = (LocationProvider) sAppLocationProvider.build();
        }
        return location;
    }

    @Nullable
    public Object getAttribute(@NonNull ContributionKey key) {
        // UTM keys come straight from the oscontribution preferences under the constant's name.
        // They default to an empty string when saveInstallReferrer never stored them.
        if (utmKeyList.contains(key)) {
            String name = key.name();
            return AppContext.context.getSharedPreferences("oscontribution", 0).getString(name, "");
        }
        switch (key) {
            case PM_READ_PHONE_STATE:
                return getPermissionState("android.permission.READ_PHONE_STATE");
            case PM_ACCESS_FINE_LOCATION:
                return getPermissionState("android.permission.ACCESS_FINE_LOCATION");
            case PM_ACCESS_COARSE_LOCATION:
                return getPermissionState("android.permission.ACCESS_COARSE_LOCATION");
            case PM_ACCESS_BACKGROUND_LOCATION:
                return ((MeasurementConfig.Holder) null).instance.getBackgroundLocationPermission();
            // A failed cast or a missing value leaves isNetworkRoaming null, which booleanToInt
            // passes through as null rather than 0.
            case IS_NETWORK_ROAMING: {
                NetworkStateBuilder builder = new NetworkStateBuilder();
                builder.setCallback(null);
                NetworkState state = (NetworkState) builder.build();
                Boolean isNetworkRoaming = null;
                try {
                    isNetworkRoaming = (Boolean) state.get(NetworkState.Field.IS_NETWORK_ROAMING);
                } catch (ClassCastException | NullPointerException ignored) {
                }
                return booleanToInt(isNetworkRoaming);
            }
            case IS_CORE_ENABLED:
                // Boolean settings are reported as 1, 0 or null through booleanToInt.
                return booleanToInt(((ConfigConstants.Holder) null).instance.config.isCoreEnabled());
            case IS_SPEED_CELL_ENABLED:
                return booleanToInt(((ConfigConstants.Holder) null).instance.config.preferences.getBoolean("speed_cell_enabled",false));
            case IS_SPEED_WIFI_ENABLED:
                return booleanToInt(((ConfigConstants.Holder) null).instance.config.preferences.getBoolean("speed_wifi_enabled",false));
            case TOS_NETWORK_NAME:
                // Both operator names are loaded together, so asking for one also fills the other.
                // An empty name is non-null and stays cached.
                if (networkOperatorName == null) {
                    loadOperatorNames();
                }
                return networkOperatorName;
            case TOS_NETWORK_NAME_SIM:
                if (simOperatorName == null) {
                    loadOperatorNames();
                }
                return simOperatorName;
            case TOS_SB_NETWORK_ID:
                // The value is computed only while the cache is empty. Below Android N, or without
                // phone-state permission, null is returned and nothing is cached, so the lookup is
                // retried on the next call.
                if (simMccMnc == null) {
                    FeatureFlags.getInstance();
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        return null;
                    }
                    if (((MeasurementConfig.Holder) null).instance.hasPhoneStatePermission()) {
                        try {
                            SubscriptionManager manager = (SubscriptionManager) AppContext.context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                            if (manager != null) {
                                SubscriptionInfo subscription = manager.getActiveSubscriptionInfo(SubscriptionManager.getDefaultDataSubscriptionId());
                                if (subscription != null) {
                                    // MCC and MNC of the default data subscription are
                                    // concatenated as numbers: MCC 234 and MNC 15 give "23415".
                                    simMccMnc = "" + subscription.getMcc() + subscription.getMnc();
                                    if (simMccMnc.equals("null")) {
                                        simMccMnc = null;
                                    }
                                }
                            }
                        } catch (NoClassDefFoundError ignored) {
                        }
                    }
                }
                return simMccMnc;
            case TOS_LATITUDE:
                // Null is returned only when no provider exists. Otherwise the last location is
                // read from the lazily built provider.
                LocationProvider l2 = getLocation();
                return l2 != null ? l2.getLastLocation().latitude : null;
            case TOS_LONGITUDE:
                LocationProvider l3 = getLocation();
                return l3 != null ? l3.getLastLocation().longitude : null;
            case TOS_GOOGLE_PLAY_SERVICES_VERSION:
                return GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
        }
        return null;
    }
    @VisibleForTesting
    @Nullable
    public static Integer booleanToInt(@Nullable Boolean b) {
        // Maps true to 1, false to 0 and null to null.
        return b == null ? null : b ? 1 : 0;
    }

    /**
     * Returns whatever the permissions checker reports for the given manifest permission name.
     */
    public final Object getPermissionState(final String permission) {
        for (Iterator<Object> iterator = new CopyOnWriteArrayList<>().iterator(); iterator.hasNext(); ) {
            ((PermissionListener) iterator.next()).onPermissionCheck();
        }
        return ((MeasurementConfig.Holder) null).instance.permissions.check(permission);
    }

    public final void loadOperatorNames() {
        TelephonyManager mobileData = (TelephonyManager) AppContext.context.getSystemService(Context.TELEPHONY_SERVICE);
        networkOperatorName = mobileData.getNetworkOperatorName();
        simOperatorName = mobileData.getSimOperatorName();
    }

    /**
     * Keeps the whole referrer under install_referrer_full, then splits it on & into key=value
     * pairs. Each key is upper-cased with Locale.ROOT and must match a ContributionKey name. For
     * example, "utm_source=abc&x=1" stores UTM_SOURCE as abc, while x makes valueOf throw and is
     * skipped. A pair without = makes substring throw and is skipped too. Null input writes
     * nothing.
     */
    public void saveInstallReferrer(@Nullable String referrerInfo) {
        if (referrerInfo == null) {
            return;
        }
        AppContext.context.getSharedPreferences("oscontribution", 0).edit().putString("install_referrer_full", referrerInfo).apply();
        String[] pairs = referrerInfo.split("&");
        for (String pair : pairs) {
            try {
                int idx = pair.indexOf("=");
                ContributionKey key = ContributionKey.valueOf(pair.substring(0, idx).toUpperCase(Locale.ROOT));
                String value = pair.substring(idx + 1);
                String name = key.name()
;               AppContext.context.getSharedPreferences("oscontribution", 0).edit().putString(name, value).apply();
            } catch (Exception e) {
            }
        }
    }
}
