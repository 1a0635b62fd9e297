/*
 * Property holder whose string form can come from an attached serializer. put is routed through
 * setEntry for chaining, and copies are cast back to RecordWriter.
 */
package unnamed;

import java.io.IOException;

public class RecordWriter extends PropertyHolder implements Cloneable {

    public RequestListener serializer;

    @Override
    public PropertyHolder put(final String s, final Object o) {
        return this.setEntry(s, o);
    }

    public RecordWriter setEntry(String key, Object value) {
        super.put(key, value);
        return (RecordWriter) this;
    }

    /**
     * Passes true to the serializer here and false in toString. With no serializer, both fall back
     * to PropertyHolder.toString.
     */
    public String toSerializedString() throws IOException {
        return this.serializer != null ? this.serializer.serialize(this, true) : super.toString();
    }

    @Override
    public String toString() {
        try {
            return this.serializer != null ? this.serializer.serialize(this, false) : super.toString();
        } catch (IOException e) {
            // The checked IOException is handed to AppContext.rethrow, since toString cannot
            // declare it.
            AppContext.rethrow(e);
            throw null;
        }
    }

    @Override
    public RecordWriter copy() {
        return (RecordWriter) super.copy();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }
}
