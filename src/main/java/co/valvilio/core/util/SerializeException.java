package co.valvilio.core.util;

public class SerializeException extends Exception {
	public SerializeException(Throwable cause) {
		super(cause);
	}
}
