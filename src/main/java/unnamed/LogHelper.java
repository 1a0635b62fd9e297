package unnamed;

/** Starts a log line to which the details are appended. */
public class LogHelper {
    public static StringBuilder buildMessage(String start) {
        return new StringBuilder(start);
    }
}
