package co.valvilio.core.Exceptions;

public class SecurePreferencesException extends RuntimeException {
    public SecurePreferencesException(String message) {
        super(message);
    }
}
