/* Stand-in for AndroidAsync (an AAR, reached here under other names): HTTP headers: map holds them under lower-case names; put keeps the name as given for sending. */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class HeaderMap {
    public final Map<String, String> map = new LinkedHashMap<>();
    final Map<String, String> names = new LinkedHashMap<>();

    public void put(String name, String value) {
        String key = name.toLowerCase(Locale.US);
        if (value == null) {
            map.remove(key);
            names.remove(key);
        } else {
            map.put(key, value);
            names.put(key, name);
        }
    }
}
