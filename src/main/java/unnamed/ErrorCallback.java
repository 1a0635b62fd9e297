package unnamed;

/**
 * Receives an error together with the context it occurred in.
 */
public interface ErrorCallback<T> {

    /**
     * Receives the exception first, then the context object it occurred in.
     */
    void onError(Exception exception, T context);
}
