/*
 * Generic zero-argument source of a value of type T.
 */
package unnamed;

public interface ValueSupplier<T> {

    T get();
}
