/*
 * Counts HTTP response codes per endpoint in shared preferences. All counts are kept as one JSON
 * string that maps each endpoint to an object of code-to-count pairs. recordResponseCode loads
 * that map, increments one count and writes the whole map back while holding LOCK.
 * loadResponseCodeMap takes the same lock, and because Java monitors are reentrant, the nested
 * call inside recordResponseCode does not block, so each read-modify-write runs as a unit among
 * callers of this class.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseCodeTracker {
    public static final Object LOCK = new Object();

    public static void recordResponseCode(int responseCode, String url, Context context) {
        // An empty or null url records nothing.
        if (!TextUtils.isEmpty(url)) {
            synchronized (LOCK) {
                Uri uri = Uri.parse(url);
                // Counts are kept per endpoint, without query or fragment
                String endpoint = new Uri.Builder().scheme(uri.getScheme()).authority(uri.getAuthority()).path(uri.getPath()).build().toString();
                JSONObject responseCodeMap = loadResponseCodeMap(context);
                if (!responseCodeMap.has(endpoint)) {
                    try {
                        responseCodeMap.put(endpoint, new JSONObject());
                    } catch (JSONException e) {
                    }
                }
                String codeKey = Integer.toString(responseCode);
                JSONObject endpointCounts = responseCodeMap.optJSONObject(endpoint);
                // optInt gives 0 for a missing code, so the first 404 stores 1 and the next stores
                // 2.
                int count = endpointCounts.optInt(codeKey) + 1;
                try {
                    endpointCounts.put(codeKey, count);
                } catch (JSONException e) {
                }
                try {
                    responseCodeMap.put(endpoint, endpointCounts);
                } catch (JSONException e) {
                }
                NetworkKeys<String> networkKeys = NetworkKeys.RESPONSE_CODE_MAPPING;
                PreferenceStore.put("com.applovin.sdk.network_response_code_mapping", responseCodeMap.toString(), PreferenceStore.getPreferences(context), null);
            }
            return;
        }
    }

    public static JSONObject loadResponseCodeMap(Context context) {
        JSONObject jSONObject;
        synchronized (LOCK) {
            try {
                // A missing preference reads as "{}", and an unparseable one falls back to an
                // empty map, which the next write then saves over the old value.
                jSONObject = new JSONObject(PreferenceStore.get("com.applovin.sdk.network_response_code_mapping", "{}", NetworkKeys.RESPONSE_CODE_MAPPING.type, PreferenceStore.getPreferences(context)));
            } catch (JSONException unused) {
                jSONObject = new JSONObject();
            }
        }
        return jSONObject;
    }
}
