/*
 * Routine reference that sets the PERIODIC trigger and records a tag and a repeat interval in
 * milliseconds.
 */
package unnamed;

public class PeriodicSchedule extends RoutineRef {

    public final long intervalMillis;
    public final String tag;

    public PeriodicSchedule(String tag, long interval) {
        trigger = RoutineScheduler2.TriggerEvent2.PERIODIC;
        this.intervalMillis = interval;
        this.tag = tag;
    }
}
