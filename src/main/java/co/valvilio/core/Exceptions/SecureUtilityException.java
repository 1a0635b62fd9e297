/*
 * Unchecked exception that wraps a cause or a message, so methods need not declare it.
 */
package co.valvilio.core.Exceptions;

public class SecureUtilityException extends RuntimeException {
    public SecureUtilityException(Throwable cause) {
        super(cause);
    }

    public SecureUtilityException(String message) {
        super(message);
    }
}
