/*
 * Timed counter whose elapsed time comes from the wrapped session through
 * SessionTracker.elapsedMillis, overriding the base getElapsedMillis.
 */
package unnamed;

public class SessionDurationCounter extends TimedCounter {
   public final SessionTracker session;

   public SessionDurationCounter(SessionTracker session, TimerConfig config) {
      super(config);
      this.session = session;
   }

   @Override
   public long getElapsedMillis() {
      return SessionTracker.elapsedMillis(this.session);
   }
}
