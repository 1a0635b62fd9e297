package unnamed;

import com.smaato.sdk.core.util.fi.Consumer;

import java.util.List;

/**
 * Consumer that accepts a string and adds it to a list
 */
public final class StringListCollector implements Consumer {
    public final List target;

    public StringListCollector(List target) {
        this.target = target;
    }

    @Override
    public final void accept(Object str) {
        // A non-string argument throws ClassCastException. The caller's list is changed in place.
        target.add((String) str);
    }
}
