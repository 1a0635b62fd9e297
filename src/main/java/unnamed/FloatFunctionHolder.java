/*
 * Holds one float-to-int function in a final public field; the constructor passes the argument
 * through requireNonNull before storing it.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.fi.Function;

public final class FloatFunctionHolder {
    @NonNull
    public final FloatToIntFunction function;

    public interface FloatToIntFunction extends Function<Float, Integer> {
    }

    public FloatFunctionHolder(@NonNull FloatToIntFunction function) {
        this.function = Objects.requireNonNull(function);
    }
}
