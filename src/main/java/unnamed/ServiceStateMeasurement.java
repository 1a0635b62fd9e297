/*
 * Flattens the last captured telephony ServiceState into ContentValues, one entry per
 * ServiceStateField, keyed by the enum constant's name. Callers set serviceState and updateTime
 * directly, then toContentValues walks the fields in declaration order and reads the matching
 * state getter for each. Every field is written as null while no state is set. Cell bandwidths and
 * network registration info are filled only on API levels that have those getters, and the
 * carrier-aggregation flag is parsed out of the state's text form.
 */
package unnamed;

import android.content.ContentValues;
import android.os.Build;
import android.telephony.NetworkRegistrationInfo;
import android.telephony.ServiceState;

import androidx.annotation.NonNull;

import java.sql.Time;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceStateMeasurement implements MeasurementProvider {

    /**
     * Null until a caller stores a state; while it is null, every field is written as null.
     */
    public ServiceState serviceState;

    /**
     * Written only when serviceState is non-null; if it is never assigned, a set state reports 0.
     */
    public long updateTime = 0;

    /**
     * Matches the three spellings of the key that may appear in ServiceState.toString(), for
     * example "mIsUsingCarrierAggregation = true", with optional spaces around the equals sign.
     */
    public static final Pattern CARRIER_AGGREGATION_PATTERN = Pattern.compile("(mIs|is|Is)UsingCarrierAggregation\\s*=\\s*(true|false)");

    @NonNull
    @Override
    public ContentValues toContentValues(@NonNull ContentValues contentvalues) {
        // Read once, so both API-gated cases below compare against the same level.
        int api = android.os.Build.VERSION.SDK_INT;

        for (ServiceStateField serviceStateField : ServiceStateField.values()) {
            Object value = null;
            switch (serviceStateField) {
                case SS_OPERATOR_ALPHA: {
                    value =  serviceState != null ? serviceState.getOperatorAlphaShort() : null;
                    break;
                }
                case SS_OPERATOR_ALPHA_LNG: {
                    value =  serviceState != null ? serviceState.getOperatorAlphaLong() : null;
                    break;
                }
                case SS_IS_MANUAL: {
                    value =  serviceState != null ? serviceState.getIsManualSelection() : null;
                    break;
                }
                case SS_OPERATOR_NUM: {
                    value =  serviceState != null ? serviceState.getOperatorNumeric() : null;
                    break;
                }
                case SS_ROAMING: {
                    value =  serviceState != null ? serviceState.getRoaming() : null;
                    break;
                }
                case SS_STATE: {
                    value =  serviceState != null ? Integer.valueOf(serviceState.getState()) : null;
                    break;
                }
                case SS_CELL_BANDWIDTHS: {
                    if (serviceState != null) {
                        ApiLevelChecker.getInstance();
                        // getCellBandwidths exists only from Android P, so older devices leave
                        // this field null even when a state is held.
                        if (api >= Build.VERSION_CODES.P) {
                            value = Arrays.toString(serviceState.getCellBandwidths());
                        }
                    }
                    break;
                }
                case SS_IS_USING_CARRIER_AGGREGATION: {
                    if (serviceState != null) {
                        // The flag is recovered from the state's text form; when the pattern is
                        // absent, the field stays null rather than false.
                        String toStr = serviceState.toString();

                        Matcher matcher = CARRIER_AGGREGATION_PATTERN.matcher(toStr);
                        Boolean isUsing = null;

                        if (matcher.find()) {
                            String group = matcher.group();
                            // The matched text ends in exactly one of "true" or "false", so
                            // checking for "true" decides it; for example,
                            // "isUsingCarrierAggregation=false" yields false.
                            boolean isUsingTrue = group.contains("true");

                            isUsing = Boolean.valueOf(isUsingTrue);
                        }

                        if (isUsing != null) {
                            value = isUsing.booleanValue();
                        }
                    }
                    break;
                }
                case SS_STRING_VALUE: {
                    if (serviceState != null) {
                        value = serviceState.toString();
                    }
                    break;
                }
                case SS_UPDATE_TIME: {
                    value = serviceState != null ? updateTime : null;
                    break;
                }
                case NETWORK_REGISTRATION_INFO: {
                    if (serviceState != null) {
                        ApiLevelChecker.getInstance();
                        // getNetworkRegistrationInfoList exists only from Android R; below that
                        // level the field stays null.
                        if (api >= Build.VERSION_CODES.R) {
                            final List<NetworkRegistrationInfo> networkRegistrationInfoList = serviceState.getNetworkRegistrationInfoList();

                            JSONArray jsonArray = new JSONArray();

                            // Each registration info becomes one JSON object in the array, in list
                            // order; an empty list yields "[]".
                            for (final NetworkRegistrationInfo nri : networkRegistrationInfoList) {
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("domain", nri.getDomain());
                                    jsonObject.put("transport_type", nri.getTransportType());
                                    jsonObject.put("registration_state", nri.isRegistered());
                                    jsonObject.put("roaming_type", nri.isRoaming());
                                    jsonObject.put("access_network_technology", nri.getAccessNetworkTechnology());
                                    jsonObject.put("available_services", nri.getAvailableServices());
                                    jsonObject.put("cell_identity", nri.getCellIdentity());
                                    jsonArray.put(jsonObject);
                                } catch (JSONException e) {

                                }
                            }

                            value = jsonArray.toString();
                        }
                    }
                    break;
                }
            }
            // Called for every field, null or not, with the enum constant's name as the key, for
            // example "SS_ROAMING".
            AppContext.putValue(contentvalues, serviceStateField.name(), value);
        }
        return contentvalues;
    }

    @NonNull
    @Override
    public MeasurementType getCategory() {
        // Reports EMPTY whatever state is held.
        return MeasurementType.EMPTY;
    }

    /**
     * Declaration order fixes the order in which toContentValues writes the columns; each constant
     * carries a numeric id and the Java type declared for its value.
     */
    public enum ServiceStateField implements MetricField {
        SS_OPERATOR_ALPHA(3000000, String.class),
        SS_OPERATOR_ALPHA_LNG(3000000, String.class),
        SS_IS_MANUAL(3000000, Boolean.class),
        SS_OPERATOR_NUM(3000000, String.class),
        SS_ROAMING(3000000, Integer.class),
        SS_STATE(3000000, Integer.class),
        SS_CELL_BANDWIDTHS(3047000, String.class),
        SS_STRING_VALUE(3048000, String.class),
        SS_IS_USING_CARRIER_AGGREGATION(3048000, Boolean.class),
        SS_UPDATE_TIME(3059000, Time.class),
        NETWORK_REGISTRATION_INFO(3061000, String.class),
        ;

        public final Class valueType;
        public final int id;

        ServiceStateField(int id, Class valueType) {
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
