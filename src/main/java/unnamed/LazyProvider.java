/*
 * Wraps a Provider so the wrapped one is asked only once; its result is cached and returned on
 * every later call.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.smaato.sdk.inject.Provider;

public final class LazyProvider<T> implements Provider<T> {
    public volatile Provider<T> provider;
    public volatile Object value;

    public LazyProvider(@NonNull Provider<T> aProvider) {
        provider = aProvider;
    }

    @Override
    public final T get() {
        final T type;
        Object value = this.value;
        // Double-checked locking: the volatile read skips the lock once a value exists, and the
        // second read inside the lock stops two threads from both calling the provider.
        if (value == null) {
            T type2;
            synchronized (this) {
                final Object value2 = this.value;
                if (value2 == null) {
                    type = this.provider.get();
                    type2= type;
                    this.value = type;
                    // Drops the wrapped provider after its single use so it is no longer
                    // referenced.
                    this.provider = null;
                } else {
                    type2= (T)value2;
                }
            }
            return type2;
        }
        return (T) value;
    }
}
