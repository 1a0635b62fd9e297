/*
 * Starts and stops monitoring for routine references, choosing the mechanism by their kind.
 * Periodic references with intervals under 60000 ms go to a job service or a java.util.Timer;
 * longer ones get an inexact repeating AlarmManager alarm. One-shot references get a single alarm,
 * and any other kind has its toggleListener started or stopped. TriggerEvent2 lists trigger
 * events, and each can act as a ToggleListener by resolving the shared monitor for its receiver
 * class. It also pairs each event with an opposite that shares its measurement. AlarmTimeStore
 * keeps trigger times between calls, so a repeated start resumes a schedule rather than restarting
 * it.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.opensignal.datacollection.schedules.monitors.BatteryLowReceiver;
import com.opensignal.datacollection.schedules.monitors.BatteryOkayReceiver;
import com.opensignal.datacollection.schedules.monitors.BootReceiver;
import com.opensignal.datacollection.schedules.monitors.PowerConnectedReceiver;
import com.opensignal.datacollection.schedules.monitors.PowerDisconnectedReceiver;
import com.opensignal.datacollection.schedules.monitors.WifiDisconnectedReceiver;
import com.opensignal.datacollection.schedules.timebased.OneShotReceiver;
import com.opensignal.datacollection.schedules.timebased.PeriodicJobService;
import com.opensignal.datacollection.schedules.timebased.PeriodicReceiver;

import java.util.HashMap;
import java.util.Timer;

public class RoutineScheduler2 {
    
    /**
     * Each constant names the ToggleListener class that reacts to its event, and its start and
     * stop delegate to that class's shared instance. The opposite, measurement and scheduler
     * fields are mutable and set per constant, so they are process-wide state.
     */
    public enum TriggerEvent2 implements ToggleListener
    {
        /**
         * EMPTY has no receiver class. resolveScheduler matches no branch for null and throws, so
         * starting or stopping EMPTY throws IllegalArgumentException.
         */
        EMPTY(null),
        ONE_SHOT(OneShotReceiver.class),
        PERIODIC(PeriodicReceiver.class),
        /**
         * BaseRoutineRefresher, like CollectionFlagListener for LACKS_RECENT_LOCATION, is not
         * among the classes resolveScheduler checks, so start and stop on these constants also
         * reach its throw.
         */
        REFRESH_BASE_ROUTINES(BaseRoutineRefresher.class),
        SCREEN_ON(ScreenOnReceiver.class),
        SCREEN_OFF(ScreenOffReceiver.class),
        BATTERY_LOW(BatteryLowReceiver.class),
        BATTERY_OKAY(BatteryOkayReceiver.class),
        WIFI_ON(WifiOnMonitor.class),
        WIFI_OFF(WifiOffMonitor.class),
        WIFI_CONNECTED(WifiConnectedMonitor.class),
        WIFI_DISCONNECTED(WifiDisconnectedReceiver.class),
        CALL_STARTED(CallStartedMonitor.class),
        CALL_ENDED(CallEndedMonitor.class),
        SIGNIFICANT_MOTION(SignificantMotionSensor.class),
        DEVICE_BOOT(BootReceiver.class),
        DEVICE_SHUTDOWN(ShutdownMonitor.class),
        HAS_RECENT_LOCATION(HasRecentLocationMonitor.class),
        LACKS_RECENT_LOCATION(CollectionFlagListener.class),
        POWER_CONNECTED(PowerConnectedReceiver.class),
        POWER_DISCONNECTED(PowerDisconnectedReceiver.class),
        SIGNIFICANT_LOCATION_AND_TIME_CHANGE(LocationTimeChangeMonitor.class),
        INTENSIVE_DATA_TRANSFER_OFF(DataTransferOffMonitor.class),
        INTENSIVE_DATA_TRANSFER_ON(DataTransferOnMonitor.class);
        
        static {
            // Pairs are linked here rather than through constructor arguments because a constant
            // cannot refer to constants declared after it while they are being built. The static
            // block runs only once all constants exist, and each pairing is set in both
            // directions.
            TriggerEvent2.SCREEN_ON.opposite = TriggerEvent2.SCREEN_OFF;
            TriggerEvent2.SCREEN_OFF.opposite = TriggerEvent2.SCREEN_ON;

            TriggerEvent2.BATTERY_LOW.opposite = TriggerEvent2.BATTERY_OKAY;
            TriggerEvent2.BATTERY_OKAY.opposite = TriggerEvent2.BATTERY_LOW;

            TriggerEvent2.WIFI_ON.opposite = TriggerEvent2.WIFI_OFF;
            TriggerEvent2.WIFI_OFF.opposite = TriggerEvent2.WIFI_ON;

            TriggerEvent2.DEVICE_BOOT.opposite = TriggerEvent2.DEVICE_SHUTDOWN;
            TriggerEvent2.DEVICE_SHUTDOWN.opposite = TriggerEvent2.DEVICE_BOOT;

            TriggerEvent2.WIFI_CONNECTED.opposite = TriggerEvent2.WIFI_DISCONNECTED;
            TriggerEvent2.WIFI_DISCONNECTED.opposite = TriggerEvent2.WIFI_CONNECTED;

            TriggerEvent2.CALL_STARTED.opposite = TriggerEvent2.CALL_ENDED;
            TriggerEvent2.CALL_ENDED.opposite = TriggerEvent2.CALL_STARTED;

            TriggerEvent2.POWER_CONNECTED.opposite = TriggerEvent2.POWER_DISCONNECTED;
            TriggerEvent2.POWER_DISCONNECTED.opposite = TriggerEvent2.POWER_CONNECTED;

            TriggerEvent2.HAS_RECENT_LOCATION.opposite = TriggerEvent2.LACKS_RECENT_LOCATION;
            TriggerEvent2.LACKS_RECENT_LOCATION.opposite = TriggerEvent2.HAS_RECENT_LOCATION;

            TriggerEvent2.INTENSIVE_DATA_TRANSFER_OFF.opposite = TriggerEvent2.INTENSIVE_DATA_TRANSFER_ON;
            TriggerEvent2.INTENSIVE_DATA_TRANSFER_ON.opposite = TriggerEvent2.INTENSIVE_DATA_TRANSFER_OFF;

            // each event shares its measurement with its opposite event
            MeasurementKind screenOnOff = MeasurementKind.SCREEN_ON_OFF;
            // Events left without an opposite (EMPTY, ONE_SHOT, PERIODIC, REFRESH_BASE_ROUTINES,
            // SIGNIFICANT_MOTION, SIGNIFICANT_LOCATION_AND_TIME_CHANGE) are never given a
            // measurement, so theirs stays null.
            TriggerEvent2.SCREEN_ON.measurement = screenOnOff;
            TriggerEvent2 screenOpposite = TriggerEvent2.SCREEN_ON.opposite;
            if (screenOpposite != null) {
                screenOpposite.measurement = screenOnOff;
            }

            MeasurementKind wifiOnOff = MeasurementKind.WIFI_ON_OFF;
            TriggerEvent2.WIFI_ON.measurement = wifiOnOff;
            TriggerEvent2 wifiOpposite = TriggerEvent2.WIFI_ON.opposite;
            if (wifiOpposite != null) {
                wifiOpposite.measurement = wifiOnOff;
            }

            MeasurementKind wifiConnected = MeasurementKind.WIFI_CONNECTED;
            TriggerEvent2.WIFI_CONNECTED.measurement = wifiConnected;
            TriggerEvent2 wifiConnectedOpposite = TriggerEvent2.WIFI_CONNECTED.opposite;
            if (wifiConnectedOpposite != null) {
                wifiConnectedOpposite.measurement = wifiConnected;
            }

            MeasurementKind powerOnOff = MeasurementKind.POWER_ON_OFF;
            TriggerEvent2.POWER_CONNECTED.measurement = powerOnOff;
            TriggerEvent2 powerOpposite = TriggerEvent2.POWER_CONNECTED.opposite;
            if (powerOpposite != null) {
                powerOpposite.measurement = powerOnOff;
            }

            MeasurementKind deviceOnOff = MeasurementKind.DEVICE_ON_OFF;
            TriggerEvent2.DEVICE_BOOT.measurement = deviceOnOff;
            TriggerEvent2 deviceOpposite = TriggerEvent2.DEVICE_BOOT.opposite;
            if (deviceOpposite != null) {
                deviceOpposite.measurement = deviceOnOff;
            }

            MeasurementKind callInOut = MeasurementKind.CALL_IN_OUT;
            // This pair is keyed from CALL_ENDED rather than CALL_STARTED; both events still end
            // up with CALL_IN_OUT.
            TriggerEvent2.CALL_ENDED.measurement = callInOut;
            TriggerEvent2 callOpposite = TriggerEvent2.CALL_ENDED.opposite;
            if (callOpposite != null) {
                callOpposite.measurement = callInOut;
            }

            MeasurementKind recentLocation = MeasurementKind.CHECK_HAS_RECENT_LOCATION;
            TriggerEvent2.HAS_RECENT_LOCATION.measurement = recentLocation;
            TriggerEvent2 locationOpposite = TriggerEvent2.HAS_RECENT_LOCATION.opposite;
            if (locationOpposite != null) {
                locationOpposite.measurement = recentLocation;
            }

            MeasurementKind batteryLevel = MeasurementKind.CHECK_BATTERY_LEVEL;
            TriggerEvent2.BATTERY_LOW.measurement = batteryLevel;
            TriggerEvent2 batteryOpposite = TriggerEvent2.BATTERY_LOW.opposite;
            if (batteryOpposite != null) {
                batteryOpposite.measurement = batteryLevel;
            }

            MeasurementKind dataTransfer = MeasurementKind.CHECK_INTENSIVE_DATA_TRANSFER;
            TriggerEvent2.INTENSIVE_DATA_TRANSFER_OFF.measurement = dataTransfer;
            TriggerEvent2 dataTransferOpposite = TriggerEvent2.INTENSIVE_DATA_TRANSFER_OFF.opposite;
            if (dataTransferOpposite != null) {
                dataTransferOpposite.measurement = dataTransfer;
            }
        }
        
        /**
         * receiverClass is fixed at construction; null is allowed only in the sense that EMPTY
         * passes it.
         */
        TriggerEvent2(@Nullable Class<? extends ToggleListener> paramClass) {
            receiverClass = paramClass;
        }
        
        /**
         * The same object is held by both events of a pair. hasMeasurementRelatedToEvent2 replaces
         * its instruction whenever it is queried, so a change made through one event is visible
         * through the other.
         */
        public MeasurementTask measurement;
        public final Class<? extends ToggleListener> receiverClass;
        /**
         * Overwritten by resolveScheduler on every start and stop; for ONE_SHOT and PERIODIC it is
         * set to null.
         */
        @Nullable public ToggleListener scheduler;
        
        public TriggerEvent2 opposite;

        /**
         * Maps receiverClass to the shared instance for that class by identity comparison, with
         * one branch per class. A constant with a new receiver class needs a branch here, or its
         * start and stop throw. The method returns true whenever it returns at all, and start and
         * stop ignore the result.
         */
        public final boolean resolveScheduler() {
            if (receiverClass == ScreenOnReceiver.class) {
                if (ScreenOnReceiver.instance == null) {
                    // ScreenOnReceiver's instance is created here on first use, unlike the other
                    // branches, which read a static field that already holds the instance.
                    ScreenOnReceiver.instance = new ScreenOnReceiver();
                }
                scheduler = ScreenOnReceiver.instance;
            } else if (receiverClass == ScreenOffReceiver.class) {
                scheduler = ScreenOffReceiver.InstanceHolder.INSTANCE;
            } else if (receiverClass == BootReceiver.class) {
                scheduler = BootReceiver.a.a;
            } else if (receiverClass == ShutdownMonitor.class) {
                scheduler = ShutdownMonitor.InstanceHolder.INSTANCE;
            } else if (receiverClass == BatteryLowReceiver.class) {
                scheduler = BatteryLowReceiver.a.a;
            } else if (receiverClass == BatteryOkayReceiver.class) {
                scheduler = BatteryOkayReceiver.a.a;
            } else if (receiverClass == WifiOffMonitor.class) {
                scheduler = WifiOffMonitor.InstanceHolder.INSTANCE;
            } else if (receiverClass == WifiOnMonitor.class) {
                scheduler = WifiOnMonitor.InstanceHolder.INSTANCE;
            } else if (receiverClass == WifiDisconnectedReceiver.class) {
                scheduler = WifiDisconnectedReceiver.a.a;
            } else if (receiverClass == WifiConnectedMonitor.class) {
                scheduler = WifiConnectedMonitor.InstanceHolder.INSTANCE;
            } else if (receiverClass == CallStartedMonitor.class) {
                scheduler = CallStartedMonitor.InstanceHolder.INSTANCE;
            } else if (receiverClass == CallEndedMonitor.class) {
                scheduler = CallEndedMonitor.InstanceHolder.INSTANCE;
            } else if (receiverClass == SignificantMotionSensor.class) {
                scheduler = SignificantMotionSensor.InstanceHolder.INSTANCE;
            } else if (receiverClass == PowerConnectedReceiver.class) {
                scheduler = PowerConnectedReceiver.a.a;
            } else if (receiverClass == PowerDisconnectedReceiver.class) {
                scheduler = PowerDisconnectedReceiver.a.a;
            } else if (receiverClass == HasRecentLocationMonitor.class) {
                scheduler = HasRecentLocationMonitor.InstanceHolder.INSTANCE;
            } else if (receiverClass == LocationTimeChangeMonitor.class) {
                scheduler = LocationTimeChangeMonitor.InstanceHolder.INSTANCE;
            } else if (receiverClass == PeriodicReceiver.class) {
                // Time-based events have no monitor object: scheduler becomes null, and start and
                // stop then return without doing anything.
                scheduler = null;
            } else if (receiverClass == DataTransferOffMonitor.class) {
                scheduler = DataTransferOffMonitor.InstanceHolder.INSTANCE;
            } else if (receiverClass == DataTransferOnMonitor.class) {
                scheduler = DataTransferOnMonitor.InstanceHolder.INSTANCE;
            } else if (receiverClass == OneShotReceiver.class) {
                scheduler = null;
            } else {
                throw new IllegalArgumentException(StringHelper.newBuilder("Unknown scheduler type: ").append(receiverClass).toString());
            }
            
            return true;
        }
        
        @Override
        public void start() {
            // Resolved on every call, so scheduler always matches receiverClass before it is used.
            resolveScheduler();

            if (scheduler == null) {
                return;
            }
            
            scheduler.start();
        }
        
        @Override
        public void stop() {
            // PERIODIC returns before resolving, so stopping it neither resolves nor throws;
            // resolving would have given a null scheduler anyway.
            if (this == PERIODIC) {
                return;
            }
            
            resolveScheduler();

            if (scheduler == null) {
                return;
            }

            scheduler.stop();
        }
    }

    /**
     * Chooses the mechanism by the runtime type of instruction. Any instruction that is neither
     * PeriodicRoutineRef nor OneShotSchedule must carry a non-null toggleListener.
     */
    public void startMonitoring(@NonNull RoutineRef instruction) {
        ToggleListener scheduler = instruction.toggleListener;
        if (instruction instanceof PeriodicRoutineRef) {
            PeriodicReceiver receiver = PeriodicReceiver.a.a;
            PeriodicRoutineRef periodic = (PeriodicRoutineRef) instruction;
            String startMessage = "startMonitoring called for instruction: " + periodic;
            // Intervals under 60000 ms skip AlarmManager and use either the job service or an
            // in-process Timer. stopMonitoring2 makes the same split, so both calls must see the
            // same interval and the same SchedulingConfig setting for the stop to undo the start.
            if (periodic.intervalMillis < 60000L) {
                String scheduleMessage = "scheduleInstruction() called with: instruction = [" + periodic + "]";
                if (SchedulingConfig.useJobScheduler()) {
                    receiver.j(periodic.routineName);
                    ApiLevelHelper.getInstance();
                    // The job path schedules only on API level 26 and above; below that this
                    // branch ends without scheduling anything.
                    if (Build.VERSION.SDK_INT >= 26) {
                        Context context = AppContext.context;
                        new StringBuilder().append("schedule() called with: context = [").append(context)
                                .append("], instruction = [").append(periodic).append("], From thread: ")
                                .append(Thread.currentThread().getId()).append(" isMainThread [")
                                .append(Looper.myLooper() == Looper.getMainLooper()).append("]").toString();
                        PeriodicJobService.b(context, PeriodicJobService.a(periodic, true));
                    } else {
                        ApiLevelHelper.getInstance();
                    }
                } else {
                    receiver.g(periodic);
                    String routineName = periodic.routineName;
                    // The routine name travels as the EXTRAS_ROUTINE_NAME extra, and
                    // PeriodicTimerTask hands the intent to the receiver's onReceive on every
                    // tick.
                    Intent intent = new Intent(AppContext.context, PeriodicReceiver.class).putExtra("EXTRAS_ROUTINE_NAME", routineName);
                    String timerKey = periodic.routineName;
                    long delay = periodic.delayMillis;
                    long interval = periodic.intervalMillis;
                    // Each call starts a new Timer with its own background thread. Timer.schedule
                    // with a period repeats with fixed delay, first after delayMillis. It throws
                    // IllegalArgumentException for a negative delay or a period of zero or less,
                    // so intervalMillis must be positive on this path.
                    Timer timer = new Timer();
                    timer.schedule(new PeriodicTimerTask(receiver, intent), delay, interval);
                    receiver.j(timerKey);
                    // PeriodicReceiver.c is static and shared, so it is locked while the Timer is
                    // recorded under the routine name; a later put for the same name replaces that
                    // map entry.
                    HashMap<String, Timer> timers = PeriodicReceiver.c;
                    synchronized (timers) {
                        timers.put(timerKey, timer);
                    }
                }
            } else {
                // Intervals of 60000 ms or more use a repeating alarm whose next trigger time is
                // stored per routine name.
                AlarmTimeStore store = AlarmTimeStore.getInstance();
                long triggerAt = store.getTriggerTime(periodic.routineName);
                // A positive stored time comes from an earlier start and is kept, so restarts stay
                // on the same schedule. Zero or less means there is none, and the first trigger
                // becomes now plus delayMillis.
                if (triggerAt > 0L) {
                    long currentTimeMillis = System.currentTimeMillis();
                    if (triggerAt < currentTimeMillis) {
                        // move the trigger past now by whole intervals
                        long interval = periodic.intervalMillis;
                        // With a stored time of 1000, now at 251000 and an interval of 60000, this
                        // gives (250000 / 60000 + 1) * 60000 = 300000. triggerAt becomes 301000,
                        // the first slot after now on the original grid. A stored time equal to
                        // now is not advanced. The division is sound because this branch only sees
                        // intervals of at least 60000.
                        triggerAt += ((currentTimeMillis - triggerAt) / interval + 1L) * interval;
                    }
                } else {
                    long delay = periodic.delayMillis;
                    triggerAt = System.currentTimeMillis() + delay;
                }
                // Saved before the alarm is set, so the time is stored even if setInexactRepeating
                // throws SecurityException.
                store.saveTriggerTime(periodic.routineName, triggerAt);
                String alarmMessage = "setAlarmsForIntent() called with: instruction = [" + periodic + "], triggerAt = [" + triggerAt + "]";
                // stopMonitoring2 cancels the alarm through the same PeriodicReceiver.k call with
                // the same routine name.
                PendingIntent pendingIntent = PeriodicReceiver.k(periodic.routineName);
                AlarmManager alarmManager = (AlarmManager) AppContext.context.getApplicationContext().getSystemService("alarm");
                if (alarmManager != null) {
                    try {
                        // Inexact repeating lets the system shift and batch deliveries, so
                        // triggerAt and intervalMillis are approximate.
                        alarmManager.setInexactRepeating(1, triggerAt, periodic.intervalMillis, pendingIntent);
                    } catch (SecurityException ignored) {
                        // the alarm stays unset when scheduling is not permitted
                    }
                }
            }
        } else if (instruction instanceof OneShotSchedule) {
            OneShotReceiver receiver = OneShotReceiver.a.a;
            OneShotSchedule oneShot = (OneShotSchedule) instruction;
            // Nothing is scheduled when receiver.g returns true for the routine name.
            if (!receiver.g(oneShot.routineName)) {
                long delay = oneShot.delayMillis;
                String routineName = oneShot.routineName;
                Intent intent = new Intent(AppContext.context, OneShotReceiver.class).putExtra("EXTRAS_ROUTINE_NAME", routineName);
                AlarmTimeStore store = AlarmTimeStore.getInstance();
                long currentTimeMillis = System.currentTimeMillis();
                long triggerAt = store.getTriggerTime(routineName);
                // A stored time of zero or less schedules delayMillis from now. A stored time
                // already reached runs receiver.h and receiver.i at once and sets no alarm. A
                // stored future time is kept: with 5000 stored and now at 4000, the alarm stays at
                // 5000, so a repeated start never pushes it later.
                if (triggerAt <= 0L) {
                    triggerAt = delay + currentTimeMillis;
                } else if (triggerAt <= currentTimeMillis) {
                    receiver.h(intent);
                    receiver.i(routineName);
                    return;
                }
                // Stored before the alarm is set, so a repeated call finds it even if setting the
                // alarm throws SecurityException.
                store.saveTriggerTime(routineName, triggerAt);
                AlarmManager alarmManager = (AlarmManager) AppContext.context.getApplicationContext().getSystemService("alarm");
                if (alarmManager != null) {
                    // 134217728 is PendingIntent.FLAG_UPDATE_CURRENT. Extras do not count toward
                    // matching, so the request code is the routine's own: a PendingIntent of the
                    // same routine is reused and takes this intent's extras, another routine's
                    // alarm stays.
                    PendingIntent broadcast = PendingIntent.getBroadcast(AppContext.context, routineName.hashCode(), intent, 134217728);
                    try {
                        // A single alarm; unlike the periodic case it does not repeat.
                        alarmManager.set(1, triggerAt, broadcast);
                    } catch (SecurityException ignored) {
                        // the alarm stays unset when scheduling is not permitted
                    }
                }
            }
        } else {
            // Any other instruction kind is started through its toggleListener.
            scheduler.start();
        }
    }

    /**
     * Mirrors startMonitoring branch for branch, choosing each undo step with the same type
     * checks, the same 60000 ms threshold and the same SchedulingConfig flag.
     */
    public void stopMonitoring2(@NonNull RoutineRef instruction) {
        ToggleListener scheduler = instruction.toggleListener;
        if (instruction instanceof PeriodicRoutineRef) {
            PeriodicReceiver receiver = PeriodicReceiver.a.a;
            PeriodicRoutineRef periodic = (PeriodicRoutineRef) instruction;
            String stopMessage = "stopMonitoring() called with: timeBasedMonitorInstruction = [" + periodic + "]";
            if (periodic.intervalMillis < 60000L) {
                String cancelMessage = "cancelInstruction() called with: instruction = [" + periodic + "]";
                if (SchedulingConfig.useJobScheduler()) {
                    receiver.g(periodic);
                } else {
                    receiver.j(periodic.routineName);
                }
            } else {
                AlarmManager alarmManager = (AlarmManager) AppContext.context.getApplicationContext().getSystemService("alarm");
                if (alarmManager != null) {
                    // Only the alarm is cancelled here. The trigger time in AlarmTimeStore stays,
                    // so a later startMonitoring continues from it after advancing it past now by
                    // whole intervals.
                    alarmManager.cancel(PeriodicReceiver.k(periodic.routineName));
                }
            }
        } else if (instruction instanceof OneShotSchedule) {
            OneShotReceiver receiver = OneShotReceiver.a.a;
            OneShotSchedule oneShot = (OneShotSchedule) instruction;
            String routineName = oneShot.routineName;
            // The intent is built exactly as in startMonitoring, with the routine name as
            // EXTRAS_ROUTINE_NAME.
            receiver.h(new Intent(AppContext.context, OneShotReceiver.class).putExtra("EXTRAS_ROUTINE_NAME", routineName));
        } else {
            scheduler.stop();
        }
    }

    /**
     * Reports whether the measurement attached to event currently maps back to that same event. A
     * null event counts as related; EMPTY and events without a measurement do not.
     */
    public boolean hasMeasurementRelatedToEvent2(@Nullable TriggerEvent2 event) {
        String calledMessage = "hasMeasurementRelatedToEvent() called with: event = [" + event + "]";
        boolean related = true;
        if (event == null) {
            return related;
        }

        TriggerEvent2 emptyEvent = TriggerEvent2.EMPTY;

        if (event == emptyEvent) {
            return false;
        }

        MeasurementTask measurement = event.measurement;
        if (measurement == null) {
            return false;
        }
        if (MeasurementInstruction.EMPTY == null) {
            // Created once and reused. Installing it on the measurement is a side effect of this
            // query that replaces whatever instruction the measurement had, and both events of a
            // pair see the change.
            MeasurementInstruction.EMPTY = new MeasurementInstruction("empty", MeasurementKind.EMPTY, false);
        }
        MeasurementInstruction instructionToBeCompared = MeasurementInstruction.EMPTY;
        measurement.setInstruction(instructionToBeCompared);
        MeasurementType measurementType = measurement.getConfig().getType();

        if (measurementType == null) {
            return false;
        }

        TriggerEvent2 correspondingEvent = emptyEvent;
        // Maps the type's ordinal n to the TriggerEvent2 constant with the same ordinal: 1 is
        // ONE_SHOT, 4 is SCREEN_ON and 23 is INTENSIVE_DATA_TRANSFER_ON. 0 and anything above 23
        // stay EMPTY. Reordering or inserting MeasurementType constants changes which event each
        // one maps to.
        switch (measurementType.ordinal()) {
            case 1:
                correspondingEvent = TriggerEvent2.ONE_SHOT;
                break;
            case 2:
                correspondingEvent = TriggerEvent2.PERIODIC;
                break;
            case 3:
                correspondingEvent = TriggerEvent2.REFRESH_BASE_ROUTINES;
                break;
            case 4:
                correspondingEvent = TriggerEvent2.SCREEN_ON;
                break;
            case 5:
                correspondingEvent = TriggerEvent2.SCREEN_OFF;
                break;
            case 6:
                correspondingEvent = TriggerEvent2.BATTERY_LOW;
                break;
            case 7:
                correspondingEvent = TriggerEvent2.BATTERY_OKAY;
                break;
            case 8:
                correspondingEvent = TriggerEvent2.WIFI_ON;
                break;
            case 9:
                correspondingEvent = TriggerEvent2.WIFI_OFF;
                break;
            case 10:
                correspondingEvent = TriggerEvent2.WIFI_CONNECTED;
                break;
            case 11:
                correspondingEvent = TriggerEvent2.WIFI_DISCONNECTED;
                break;
            case 12:
                correspondingEvent = TriggerEvent2.CALL_STARTED;
                break;
            case 13:
                correspondingEvent = TriggerEvent2.CALL_ENDED;
                break;
            case 14:
                correspondingEvent = TriggerEvent2.SIGNIFICANT_MOTION;
                break;
            case 15:
                correspondingEvent = TriggerEvent2.DEVICE_BOOT;
                break;
            case 16:
                correspondingEvent = TriggerEvent2.DEVICE_SHUTDOWN;
                break;
            case 17:
                correspondingEvent = TriggerEvent2.HAS_RECENT_LOCATION;
                break;
            case 18:
                correspondingEvent = TriggerEvent2.LACKS_RECENT_LOCATION;
                break;
            case 19:
                correspondingEvent = TriggerEvent2.POWER_CONNECTED;
                break;
            case 20:
                correspondingEvent = TriggerEvent2.POWER_DISCONNECTED;
                break;
            case 21:
                correspondingEvent = TriggerEvent2.SIGNIFICANT_LOCATION_AND_TIME_CHANGE;
                break;
            case 22:
                correspondingEvent = TriggerEvent2.INTENSIVE_DATA_TRANSFER_OFF;
                break;
            case 23:
                correspondingEvent = TriggerEvent2.INTENSIVE_DATA_TRANSFER_ON;
                break;
            default:
                break;
        }

        new StringBuilder().append("hasMeasurementRelatedToEvent() correspondingEvent: ").append(correspondingEvent).append(" From measurement: ").append(measurement).toString();
        // Both events of a pair share one measurement, so for a given type at most one of them is
        // related. For example, if the type maps to SCREEN_ON, SCREEN_ON returns true and
        // SCREEN_OFF returns false.
        related = (correspondingEvent == event);

        return related;
    }

}
