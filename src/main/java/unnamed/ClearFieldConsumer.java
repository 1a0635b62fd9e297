/*
 * Shared stateless consumer that clears a ClearableHolder by setting its value to null; a null
 * holder throws NullPointerException.
 */
package unnamed;

import com.smaato.sdk.core.util.fi.Consumer;

public final class ClearFieldConsumer implements Consumer<ClearableHolder> {

    public static final ClearFieldConsumer INSTANCE = new ClearFieldConsumer();

    @Override
    public void accept(final ClearableHolder holder) {
        holder.value = null;
    }

}
