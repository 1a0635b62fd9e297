/*
 * Reads a name, a description and an existence flag from a JSON object through JsonReader, with
 * empty strings as the defaults.
 */
package unnamed;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExistenceDescriptor {

    public final String name;
    public final String description;
    public final boolean exists;

    public ExistenceDescriptor(JSONObject json, JsonContext context) {
        name = JsonReader.readString(json, "name", "", context);
        description = JsonReader.readString(json, "description", "", context);

        List<String> classes = null;
        try {
            // The array form takes priority: when existence_classes is present, existence_class is
            // never read. A JSONException is swallowed and leaves classes null, which falls back
            // to the single field.
            JSONArray array = JsonReader.readArray(json, "existence_classes", null, context);
            if (array != null) classes = JsonReader.toStringList(array);
        } catch (JSONException e) {
        }

        boolean exists;
        if (classes != null) {
            exists = false;
            // One entry for which hasText is true is enough to set exists. An empty array leaves
            // it false.
            for (String s : classes) {
                if (StringUtils.hasText(s)) {
                    exists = true;
                    break;
                }
            }
        } else {
            exists = StringUtils.hasText(JsonReader.readString(json, "existence_class", "", context));
        }

        this.exists = exists;
    }
}
