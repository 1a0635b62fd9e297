package unnamed;

import android.os.Bundle;

public class ParamUtils {
    /** Request parameters from name, value pairs. */
    public static Bundle paramsOf(String... namesAndValues) {
        Bundle parameters = new Bundle();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            parameters.putString(namesAndValues[i], namesAndValues[i + 1]);
        }
        return parameters;
    }
}
