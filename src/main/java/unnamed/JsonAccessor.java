/*
 * Wraps a JSONObject so that lookups fall back instead of throwing. String and boolean reads
 * return the caller's default, and array and object reads return a new empty container.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonAccessor {

    public JSONObject json;

    public JsonAccessor(JSONObject json) {
        super();
        this.json = json;
    }

    /**
     * Returns defaultValue whenever getString throws JSONException, for example when the key is
     * absent.
     */
    public String optString(String key, String defaultValue) {
        try {
            return json.getString(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public JSONArray optJSONArray(String key) {
        try {
            return json.getJSONArray(key);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /**
     * Catches any Exception, not only JSONException, so a null json field yields the default here
     * while the other three getters let that failure through.
     */
    public boolean optBoolean(String key, boolean dafaultValue) {
        try {
            return json.getBoolean(key);
        } catch (Exception e) {
            return dafaultValue;
        }
    }

    public JSONObject optJSONObject(String key) {
        try {
            return json.getJSONObject(key);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

}
