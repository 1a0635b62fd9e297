package co.valvilio.core.Exceptions;

/** Receives the throwables that CaughtExceptionManager routes to its background thread. */
public interface ICaughtExceptionHandler {
    void handleException(Throwable throwable);
}
