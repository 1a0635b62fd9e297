package unnamed;

/** A stream setting that cannot be used; its message is a status message for the service. */
public class StreamConfigError extends RuntimeException {
    public StreamConfigError(String message) {
        super(message);
    }
}
