/*
 * Wraps an Android JsonWriter and switches it to lenient mode, which relaxes the strict JSON
 * syntax rules the writer enforces.
 */
package unnamed;

import android.annotation.TargetApi;
import android.util.JsonWriter;

@TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
public class LenientJsonWriter extends JsonEmitter
{
    public final JsonWriter writer;

    public LenientJsonWriter(final JsonWriterFactory factory, final JsonWriter target)
    {
        this.writer = target;
        target.setLenient(true);
    }
}
