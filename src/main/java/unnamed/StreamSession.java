package unnamed;

/** A streaming session, as the sign-in flows see it. */
public class StreamSession {
    /** Hears the session's state, such as STOPPED once a sign-in is complete. */
    public abstract static class StateCallback {
        public abstract void onStateChanged(String state);
    }
}
