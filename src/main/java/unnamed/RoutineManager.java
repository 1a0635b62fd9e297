/*
 * Runs measurement routines that are stored as rows of the SQLite "routines" table, where each row
 * ties a routine name to an event, a schedule, a measurement or an interrupt role.
 * performTasksForEvent is the entry point for every event. It first checks whether the core and
 * daily data sends are due, then runs time-based routines, pauses or resumes continuous monitors
 * through interrupter and resumer rows, and runs the measurements bound to the event. Last, it has
 * the EventTracker start monitoring the schedules the event enables. Query results are cached per
 * event or per routine in the maps below, and reset, removeRoutine and registerOrUpdateRoutine
 * each call clearCaches after changing the table so later lookups read it again.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.opensignal.datacollection.schedules.timebased.OneShotReceiver;
import com.opensignal.datacollection.schedules.timebased.PeriodicReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import unnamed.EventTracker.Event;
import unnamed.RoutineDatabase.RoutineColumn;

public class RoutineManager implements RoutineScheduler {

    /**
     * Cache from event to the schedules that scheduleRoutinesForEvent hands to the EventTracker;
     * an event's entry is filled on its first lookup and kept until clearCaches.
     */
    @NonNull public final Map<Event, List<RoutineRef>> eventRoutines = new HashMap<>();
    /**
     * Cache from routine name to the events taken from its rows with IS_WAITING >= 0;
     * runTimeBasedMeasurement holds the routine back until each of these events has a related
     * measurement.
     */
    @NonNull public final Map<String, List<Event>> waitingEventsByRoutine = new HashMap<>();
    /**
     * Cache per event of whether max(interrupter) over its rows is "1" or "0", meaning the event
     * has interrupter or resumer rows and performTasksForEvent must call interruptRoutines for it.
     */
    @NonNull public final Map<Event, Boolean> eventHasInterrupters = new HashMap<>();
    /**
     * Cache per event of the measurements that run directly when a non-time-based event fires;
     * routines whose rows are interrupted are left out when the list is built.
     */
    @NonNull public final Map<Event, List<Measurement>> eventMeasurements = new HashMap<>();
    /**
     * Cache from routine name to the measurements of its PERIODIC or ONE_SHOT rows; an empty list,
     * "video" and "video_wifi" are always read from the table again.
     */
    @NonNull public final Map<String, List<Measurement>> routineMeasurements = new HashMap<>();
    /**
     * Cache per event of whether any row for it has a non-empty IS_WAITING value, which decides
     * whether performTasksForEvent looks up waiting routines at all.
     */
    @NonNull public final Map<Event, Boolean> possiblyWaitingEvents = new HashMap<>();
    /**
     * Cache from routine name to whether the alarms table has a row with that NAME; clearCaches
     * does not clear it, so each answer stays for the life of this object.
     */
    @NonNull public final Map<String, Boolean> routineAlarmSet = new HashMap<>();
    /**
     * Time in epoch millis at which duplicate-check method 1 last let each routine run; it is a
     * concurrent map because runIfAllowed can be reached from several threads.
     */
    @NonNull public final Map<String, Long> lastRunTimes = new ConcurrentHashMap<>();

    /**
     * Non-final so it can be replaced; nearly every query here goes through this field, but the
     * overdue check in performTasksForEvent calls RoutineDatabase.getInstance() directly.
     */
    @VisibleForTesting
    public RoutineDatabase routineDatabase = RoutineDatabase.getInstance();
    public AlarmDatabase alarmDatabase = AlarmDatabase.getInstance();
    /**
     * Starts and stops monitoring of RoutineRefs and reports whether an event already has a
     * related measurement, which drives the waiting and interrupt logic.
     */
    public EventTracker eventTracker = new EventTracker();
    /**
     * Source of the JSON settings for the duplicate-check method and threshold.
     */
    public final AppComponent appConfig;

    /**
     * Holder idiom: the JVM creates the shared instance on first access to this nested class,
     * under its class-initialisation lock.
     */
    public static class SingletonHolder
    {
        public static final RoutineManager instance = new RoutineManager();
    }

    public RoutineManager() {
        // Captures AppComponentHolder.instance as it is at construction; runTimeBasedMeasurement
        // and performTasksForEvent later dereference appConfig.config, so the holder must be
        // filled before this object is created.
        this.appConfig = AppComponent.AppComponentHolder.instance;
    }

    /** Doubles single quotes so that a value can sit inside a quoted SQL literal. */
    private static String escape(String value) {
        // String.valueOf turns null into the text "null". Example: it's becomes it''s, so the
        // quote ends up inside the literal instead of closing it.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Pauses every continuous monitor, empties the routines table, drops all caches and then
     * removes alarm rows whose name no longer belongs to a PERIODIC or ONE_SHOT routine.
     */
    @Override
    public void reset() {
        // Pausing has to happen before the delete, because getListenerRoutines reads the rows; the
        // empty having clause applies no interrupt filter, and each source is cast to
        // ReportCursorSource.
        for (Measurement measurement : routineDatabase.getListenerRoutines("")) {
            for (ReportSubscriber subscriber : ((ReportCursorSource) measurement.source).getSubscribers()) {
                subscriber.pause();
            }
        }
        SQLiteDatabase database = routineDatabase.getDatabase();
        // Failures are swallowed so that vacuum, cache clearing and alarm pruning still run;
        // vacuum rebuilds the database file to reclaim the space freed by the delete.
        try {
            database.execSQL("delete from routines");
        } catch (Exception e) {
        }
        try {
            database.execSQL("vacuum;");
        } catch (Exception e) {
        }
        clearCaches();
        // The table is now empty, so neither call finds any routine names and each deletes the
        // alarm rows whose NAME is not in its empty list.
        notifyStatus(Event.PERIODIC.name());
        notifyStatus(Event.ONE_SHOT.name());
    }

    /**
     * On Android O (API 26) and above, cancels every job that AppUtils.getAllJobs returns for the
     * app's JobScheduler; on older versions it does nothing.
     */
    @Override
    @SuppressLint("NewApi")
    public void cancelJobs() {
        FeatureFlags.getInstance();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            JobScheduler mJobScheduler = AppUtils.appContext.getSystemService(JobScheduler.class);
            for (JobInfo jobInfo : (List<JobInfo>) AppUtils.getAllJobs(mJobScheduler)) {
                mJobScheduler.cancel(jobInfo.getId());
            }
        }
    }

    @Override
    public void rescheduleAlarms() {
        // Reschedules the one-shot alarms through the receiver's shared instance before the
        // periodic ones.
        OneShotReceiver.InstanceHolder.instance.reschedule(new Intent(AppUtils.appContext, OneShotReceiver.class));
        PeriodicReceiver periodicReceiver = PeriodicReceiver.InstanceHolder.instance;
        AlarmDatabase alarms = AlarmDatabase.getInstance();
        // Every alarm name is read from the alarms table; on an empty table moveToFirst is false
        // and the list stays empty.
        Cursor cursor = AlarmDatabase.database.rawQuery("select NAME from alarms", null);
        List<String> alarmNames = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                alarmNames.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        periodicReceiver.reschedule(alarms, alarmNames);
        // Timer.cancel discards a timer's pending tasks and a cancelled Timer cannot be reused, so
        // the map is cleared once all of them are cancelled.
        for (Timer periodicTask : PeriodicReceiver.periodicTasks.values()) {
            periodicTask.cancel();
        }
        PeriodicReceiver.periodicTasks.clear();
    }

    /**
     * Stamps LAST_RUN for routines that have an alarm row, then runs the measurement synchronously
     * on the calling thread, because run() is called directly rather than on a new thread.
     */
    @VisibleForTesting
    public void runMeasurement(@NonNull Measurement instruction)
    {
        String routineName = instruction.routineName;
        boolean isAlarm;
        if (routineAlarmSet.containsKey(routineName)) {
            // Values are always stored from a primitive boolean, so unboxing here never meets
            // null.
            isAlarm = routineAlarmSet.get(routineName);
        } else {
            // Runs only the first time a name is seen; later calls use routineAlarmSet, even if
            // the alarms table changes.
            isAlarm = AlarmDatabase.database.compileStatement(
                    "select count(*) from alarms where NAME = '" + escape(routineName) + "'").simpleQueryForLong() > 0L;
            routineAlarmSet.put(routineName, isAlarm);
        }

        if (isAlarm)
        {
            ContentValues values = new ContentValues();
            values.put("LAST_RUN", Long.valueOf(System.currentTimeMillis()));
            // Updates every row with that NAME, so all event rows of a routine share one LAST_RUN;
            // duplicate method 2 and the overdue check in performTasksForEvent read this value.
            routineDatabase.getDatabase().update("routines", values,
                    RoutineColumn.NAME + " = '" + escape(routineName) + "'", null);
        }

        new DelegatingRunnable(instruction).run();
    }

    /**
     * Gatekeeper before runMeasurement: a null instruction or source returns silently; method 1
     * throttles through lastRunTimes, and any other method value runs at once (method 2 is checked
     * earlier, in runTimeBasedMeasurement).
     */
    public void runIfAllowed(@Nullable Measurement instruction, int duplicateCheckMethod, long duplicateThreshold) {
        String calledWith = "run() called with: instruction = [" + instruction +
                "] From thread: " + Thread.currentThread().getId() + " isMainThread [" + (Looper.myLooper() == Looper.getMainLooper()) + "]";

        if(instruction == null || instruction.source == null)
        {
            String invalid = "Will not run instruction = [" + instruction + "] ==> " + "Invalid instruction";
            return;
        }
        boolean shouldRun = false;

        if(duplicateCheckMethod == 1)
        {
            long currentTimestamp = System.currentTimeMillis();
            long pdc_period = 0L;
            // The period comes from the first PeriodicRoutineRef among the routine's scheduled
            // refs and stays 0 when there is none.
            for (RoutineRef ref : routineDatabase.getScheduledRoutines(instruction.routineName))
            {
                if (ref instanceof PeriodicRoutineRef)
                {
                    pdc_period = ((PeriodicRoutineRef)ref).period;
                    break;
                }
            }
            // Only routines with a period longer than one minute (60000 ms) are throttled; for all
            // others the required gap is 0, so they run unless the clock has moved backwards.
            boolean hasPeriod = pdc_period > 60000L;

            Long lastRunTime = lastRunTimes.get(instruction.routineName);
            long periodOrThreshold = hasPeriod ? duplicateThreshold : 0L;
            // Example: with a period of 900000, a threshold of 600000 and a last run 300000 ms ago
            // the routine is skipped; at 700000 ms it runs. A routine with no entry always runs.
            if (lastRunTime == null ||
                    ((currentTimestamp - lastRunTime) >= periodOrThreshold)) {
                shouldRun = true;
                // The time is recorded before the measurement runs, so a run that fails still
                // counts for the next check.
                lastRunTimes.put(instruction.routineName, currentTimestamp);
            }


            if (shouldRun) {
                runMeasurement(instruction);
            } else {
                String skipped = "Will not run instruction = [" + instruction + "] ==> " +  "threshold not reached";
            }
        }
        else
        {
            runMeasurement(instruction);
        }

    }

    /**
     * Resumes or pauses the report subscribers of listener routines, which are chosen with a
     * HAVING clause over each routine's INTERRUPTED values.
     */
    @VisibleForTesting
    public void startStopContinuousMonitors(@NonNull RoutineDatabase routineDatabase, RoutineDatabase.InterruptStatus status) {
        String calledWith = "startStopContinuousMonitors() called with: routineDatabase = [" + routineDatabase
                + "], status = [" + status + "]";
        String whereClause;
        if (status == RoutineDatabase.InterruptStatus.INTERRUPTED) {
            // SQL min ignores nulls, so min = 1 picks routines whose non-null INTERRUPTED values
            // are all 1 and of which there is at least one.
            whereClause = " having (min(" + RoutineColumn.INTERRUPTED + ")=1 and min(" + RoutineColumn.INTERRUPTED +
                    ") is not null) ";
        } else {
            // max = 0 picks routines whose non-null INTERRUPTED values are all 0; max is null only
            // when every value is null, which counts as not interrupted too.
            whereClause = " having (max(" + RoutineColumn.INTERRUPTED + ")=0 or max(" + RoutineColumn.INTERRUPTED +
                    ") is  null) ";
        }
        List<Measurement> routinesToCheck = routineDatabase.getListenerRoutines(whereClause);
        for (Measurement start : routinesToCheck) {
            ReportCursorSource source = (ReportCursorSource) start.source;
            List<ReportSubscriber> subs = source.getSubscribers();
            for (ReportSubscriber collector : subs)
            {
                if (status == RoutineDatabase.InterruptStatus.NOT_INTERRUPTED) {
                    collector.resume();
                    continue;
                }
                // Reached only for a status that is neither value and only when a routine has
                // subscribers; any other status still uses the NOT_INTERRUPTED clause above.
                if (status != RoutineDatabase.InterruptStatus.INTERRUPTED) {
                    throw new IllegalStateException("Status must be NOT_INTERRUPTED or INTERRUPTED for starting/stopping ContinuousMonitors");
                }
                collector.pause();
            }
        }
    }

    /**
     * Runs a PERIODIC or ONE_SHOT routine in three stages: an optional duplicate check against
     * LAST_RUN, a wait for events it depends on, then runIfAllowed for each of its measurements.
     */
    @VisibleForTesting
    public void runTimeBasedMeasurement(Event event, @NonNull String routineName) {
        String calledWith = "runTimeBasedMeasurement() called with: event = [" + event + "], routineName = [" + routineName + "]";
        JSONObject methodSettings = appConfig.config.settings.json;
        int duplicateCheckMethod = 0;
        try {
            // getInt throws when the key is missing or not numeric, and the catch keeps the
            // default of 0.
            duplicateCheckMethod = methodSettings.getInt("duplicate_check_method");
        } catch (Exception e) {
        }
        JSONObject thresholdSettings = appConfig.config.settings.json;
        // Default threshold of ten minutes (600000 ms), used when duplicate_threshold_ms is
        // missing.
        long duplicateThreshold = 600000L;
        try {
            duplicateThreshold = thresholdSettings.getLong("duplicate_threshold_ms");
        } catch (Exception e) {
        }
        if (duplicateCheckMethod == 2) {
            long currentTimestamp = System.currentTimeMillis();
            String checkCalledWith = "shouldRunUsingDatabaseAsDuplicationMethod() called with: currentTimeMillis = ["
                    + currentTimestamp + "], routineDatabase = [" + routineDatabase + "], routineName = [" + routineName + "]";
            StringBuilder periodQuery = new StringBuilder();
            StringConcat.appendFour(periodQuery, "select ", "PDC_PERIOD", " FROM ", "routines");
            StringConcat.appendFour(periodQuery, " WHERE ", "NAME", " = '", escape(routineName));
            String periodSql = StringConcat.appendThreeAndBuild(periodQuery, "' AND ", "PDC_PERIOD", " IS NOT NULL LIMIT 1");
            Cursor periodCursor = routineDatabase.getDatabase().rawQuery(periodSql, null);
            // -1 stands for a routine with no stored period; it is never above 60000, so such a
            // routine is never held back here.
            long pdcPeriod = periodCursor.moveToFirst() ? periodCursor.getLong(0) : -1L;
            periodCursor.close();
            StringBuilder lastRunQuery = new StringBuilder();
            lastRunQuery.append("select ");
            lastRunQuery.append("LAST_RUN");
            lastRunQuery.append(" FROM ");
            lastRunQuery.append("routines");
            StringConcat.appendFour(lastRunQuery, " WHERE ", "NAME", " = '", escape(routineName));
            String lastRunSql = StringConcat.appendThreeAndBuild(lastRunQuery, "' AND ", "LAST_RUN", " IS NOT NULL");
            Cursor lastRunCursor = routineDatabase.getDatabase().rawQuery(lastRunSql, null);
            // The first row that has a LAST_RUN is used, since no order is given; with none,
            // lastRun is -1 and the elapsed time is larger than any threshold.
            long lastRun = lastRunCursor.moveToFirst() ? lastRunCursor.getLong(0) : -1L;
            lastRunCursor.close();
            // Example: period 3600000, threshold 600000, last run 120000 ms ago: 120000 < 600000,
            // so the whole routine is skipped, with no wait check and no measurements.
            if (currentTimestamp - lastRun < (pdcPeriod > 60000L ? duplicateThreshold : 0L)) {
                return;
            }
        }
        List<Event> eventsToWaitFor = waitingEventsByRoutine.get(routineName);
        if (eventsToWaitFor == null) {
            List<Event> foundEvents = new ArrayList<>();
            Cursor cursor = routineDatabase.getDatabase()
                    .rawQuery("select " + RoutineColumn.EVENT + " from routines where " + RoutineColumn.NAME + "='"
                    + escape(routineName) + "' and " + RoutineColumn.IS_WAITING + ">=0", null);
            if (cursor.moveToFirst()) {
                do {
                    // Event.valueOf throws IllegalArgumentException if a stored name is not a
                    // constant of Event.
                    foundEvents.add(Event.valueOf(cursor.getString(0)));
                } while (cursor.moveToNext());
            }
            cursor.close();
            String returned = "getEventsToWaitFor() returned: " + foundEvents;
            waitingEventsByRoutine.put(routineName, foundEvents);
            eventsToWaitFor = foundEvents;
        }
        // Only the first event that still lacks a related measurement is handled: the routine is
        // marked as waiting for it, the event is started and the method returns.
        // performTasksForEvent later finds the IS_WAITING = 1 row when that event fires.
        for (Event eventToWait : eventsToWaitFor) {
            if (!eventTracker.hasMeasurementRelatedToEvent(eventToWait)) {
                routineDatabase.setRoutineWaitingState(routineName, eventToWait, true);
                eventToWait.start();
                return;
            }
        }
        List<Measurement> measurements = routineMeasurements.get(routineName);

        String fromCache = "measurements from cache " + measurements;
        // Video routines skip the cache and are rebuilt from the table on every call, as is an
        // empty cached list.
        if (measurements == null || measurements.isEmpty() || routineName.equals("video") || routineName.equals(
            "video_wifi")) {
            List<Measurement> foundMeasurements = new ArrayList<>();
            SQLiteDatabase database = routineDatabase.getDatabase();
            Cursor cursor = database.rawQuery("select " + RoutineColumn.NAME + ", " + RoutineColumn.MEASUREMENT + ", "
                    + RoutineColumn.SAVE + " from routines where (" + RoutineColumn.EVENT + " = '" + Event.PERIODIC
                    + "' or " + RoutineColumn.EVENT + " = '" + Event.ONE_SHOT + "') and " + RoutineColumn.NAME + " = '"
                    + escape(routineName) + "'  and " + RoutineColumn.MEASUREMENT + " is not null  and ("
                    + RoutineColumn.INTERRUPTED + " <> 1 or " + RoutineColumn.INTERRUPTED + " is null );", null);
            if (cursor.moveToFirst()) {
                do {
                    MeasurementType type = routineDatabase.getMeasurementType(cursor.getString(1));
                    String fromDatabase = "measurementClass from database: " + type;
                    boolean save = cursor.getInt(2) == 1;
                    // For configurable types, the type comes from a reverse lookup in
                    // AppComponent.measurementNames on the current config's name; configuredType
                    // stays null if no name matches.
                    if (RoutineDatabase.configurableTypes.contains(type)) {
                        AppComponent component = AppComponent.AppComponentHolder.instance;
                        MeasurementConfig measurementConfig = component.getMeasurementConfig(component.getConfigKey());
                        String configName = measurementConfig.name;
                        MeasurementType configuredType = null;
                        for (Map.Entry<MeasurementType, String> entry : AppComponent.measurementNames.entrySet()) {
                            if (entry.getValue().equals(configName)) {
                                configuredType = entry.getKey();
                                break;
                            }
                        }
                        Measurement configured = new ConfiguredMeasurement(configuredType, save, measurementConfig);
                        // Set by hand because this constructor takes no name, while plain
                        // measurements take NAME from column 0, which equals routineName because
                        // of the filter.
                        configured.routineName = routineName;
                        foundMeasurements.add(configured);
                    } else if (type != null) {
                        // Rows whose measurement string getMeasurementType cannot map to a type
                        // are dropped.
                        foundMeasurements.add(new Measurement(cursor.getString(0), type, save));
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            routineMeasurements.put(routineName, foundMeasurements);
            measurements = foundMeasurements;
        }
        for (Measurement instruction : measurements) {
            // Each measurement still goes through the method-1 check in runIfAllowed, so duplicate
            // methods 1 and 2 never both apply to one call.
            runIfAllowed(instruction, duplicateCheckMethod, duplicateThreshold);
        }
    }

    /**
     * Deletes alarm rows whose NAME is not one of the routines that have a row for the given
     * event; SQL errors are swallowed.
     */
    public final void notifyStatus(String event) {
        List<String> activeRoutines = new ArrayList<>();
        SQLiteDatabase database = routineDatabase.getDatabase();
        StringBuilder builder = StringConcat.builderWith("select ").append(RoutineColumn.NAME).append(" from ")
                .append("routines").append(" where ");
        Cursor cursor = database.rawQuery(builder.append(RoutineColumn.EVENT).append(" is not null  AND ")
                .append(RoutineColumn.EVENT).append("='").append(event).append("' group by 1;").toString(), null);
        if (cursor.moveToFirst()) {
            do {
                activeRoutines.add(escape(cursor.getString(0)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Names are escaped first and then joined. Example: routines a and b give the clause NAME
        // not in ('a','b').
        String routineNames = TextUtils.join("','", activeRoutines);
        String delete = StringConcat.builderWith("delete from alarms where ").append(AlarmDatabase.AlarmColumn.NAME)
                .append(" not in ('").append(routineNames).append("')").toString();
        SQLiteDatabase alarms = AlarmDatabase.database;
        try {
            alarms.execSQL(delete);
        } catch (Exception e) {
        }
    }

    /**
     * Starts monitoring of everything the event enables: plain schedules from its non-interrupted
     * rows and PERIODIC or ONE_SHOT rows added by addPeriodicRoutines.
     */
    @VisibleForTesting
    public void scheduleRoutinesForEvent(Event event) {
        if (event == Event.REFRESH_BASE_ROUTINES) {
            // A refresh first resumes the monitors of routines that have no interrupted rows.
            startStopContinuousMonitors(routineDatabase, RoutineDatabase.InterruptStatus.NOT_INTERRUPTED);
        }
        List<RoutineRef> enumeratedRoutines = eventRoutines.get(event);
        // The list is built once per event; later changes to INTERRUPTED do not affect it until
        // clearCaches runs.
        if (enumeratedRoutines == null) {
            SQLiteDatabase database = routineDatabase.getDatabase();
            List<RoutineRef> foundRoutines = new ArrayList<>();
            // Distinct SCHEDULE values other than PERIODIC and ONE_SHOT become plain RoutineRefs.
            Cursor cursor = database.rawQuery("select " + RoutineColumn.SCHEDULE + " from routines where "
                    + RoutineColumn.EVENT + " = '" + event + "' and " + RoutineColumn.SCHEDULE + " is not null  and ("
                    + RoutineColumn.INTERRUPTED + " <> 1 or " + RoutineColumn.INTERRUPTED + " is null ) and "
                    + RoutineColumn.SCHEDULE + " <> '" + Event.PERIODIC + "' and " + RoutineColumn.SCHEDULE + " <> '"
                    + Event.ONE_SHOT + "' group by 1 ;", null);
            if (cursor.moveToFirst()) {
                do {
                    foundRoutines.add(new RoutineRef(cursor.getString(0)));
                } while (cursor.moveToNext());
            }
            cursor.close();
            Cursor periodicCursor = database.rawQuery("select " + RoutineColumn.NAME + ", " + RoutineColumn.PDC_DELAY
                    + ", " + RoutineColumn.PDC_PERIOD + "  from routines where " + RoutineColumn.EVENT + " = '" + event
                    + "' and (" + RoutineColumn.SCHEDULE + " = '" + Event.PERIODIC + "' OR " + RoutineColumn.SCHEDULE
                    + " = '" + Event.ONE_SHOT + "' )  and (" + RoutineColumn.INTERRUPTED + " <> 1 or "
                    + RoutineColumn.INTERRUPTED + " is null );", null);
            // addPeriodicRoutines reads the NAME, PDC_DELAY and PDC_PERIOD cursor and appends to
            // foundRoutines; the cursor is closed only after it returns.
            routineDatabase.addPeriodicRoutines(foundRoutines, periodicCursor);
            periodicCursor.close();
            eventRoutines.put(event, foundRoutines);
            enumeratedRoutines = foundRoutines;
        }
        for (RoutineRef routine : enumeratedRoutines) {
            eventTracker.startMonitoring(routine);
        }
    }

    @VisibleForTesting
    public void clearCaches() {
        // lastRunTimes is cleared too, so method-1 throttling starts over after any routine
        // change; routineAlarmSet is kept.
        routineMeasurements.clear();
        possiblyWaitingEvents.clear();
        eventMeasurements.clear();
        eventRoutines.clear();
        eventHasInterrupters.clear();
        waitingEventsByRoutine.clear();
        lastRunTimes.clear();
    }

    /**
     * Main dispatcher for an event. It runs the core and daily send checks, then the time-based,
     * refresh, interrupt and plain measurement stages that apply to the event, and ends by
     * scheduling the routines the event enables.
     */
    @Override
    public void performTasksForEvent(@NonNull Event event, final String routineName) {
        String calledWith = "performTasksForEvent() called with: event = [" + event + "], routineName = [" + routineName + "]" +
                " From thread: " + Thread.currentThread().getId() + " isMainThread [" + (Looper.myLooper() == Looper.getMainLooper()) + "]";

        AppConfig config = AppComponent.AppComponentHolder.instance.config;
        DataSender dataSender = DataSender.InstanceHolder.instance;
        dataSender.config = config;
        SendingPolicy.Type standardSending = SendingPolicy.Type.STANDARD;
        boolean sentData = false;
        // Core send check, under the DataSender instance's lock. It does nothing while the
        // data-usage limit is reached and is only considered once an hour (3600000 ms) has passed
        // since the last check time.
        synchronized (dataSender) {
            if (!DataUsageLimiter.isLimitReached()) {
                // Zero means not loaded yet: the stored timestamps are read once and then kept in
                // the static fields.
                if (DataSender.lastCheckTime == 0L) {
                    DataSender.lastCheckTime = SendingTimestamps.getInstance().getLastCheckTime(standardSending);
                }
                if (System.currentTimeMillis() >= DataSender.lastCheckTime + 3600000L) {
                    if (DataSender.lastSendTime == 0L) {
                        DataSender.lastSendTime = SendingTimestamps.getInstance().getLastSendTime(standardSending);
                    }
                    long lastSendTime = DataSender.lastSendTime;
                    // With no send recorded, the app's first install time is used, or 0 if the
                    // package lookup fails; a send time in the future resets the stored
                    // timestamps.
                    if (lastSendTime == 0L) {
                        Context context = AppUtils.appContext;
                        long firstInstallTime = 0L;
                        try {
                            String packageName = context.getPackageName();
                            PackageManager packageManager = context.getPackageManager();
                            firstInstallTime = packageManager.getPackageInfo(packageName, 0).firstInstallTime;
                        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
                        }
                        DataSender.lastSendTime = firstInstallTime;
                    } else if (lastSendTime > System.currentTimeMillis()) {
                        SendingTimestamps.getInstance().reset(standardSending);
                    }
                    long sendTime = DataSender.lastSendTime;
                    JSONObject minDelaySettings = ((AppConfig) dataSender.config).settings.json;
                    // Defaults used when the keys are missing: 12 hours (43200000 ms) minimum and
                    // 3 days (259200000 ms) maximum between core sends; isDue judges sendTime
                    // against this window.
                    long minDelay = 43200000L;
                    try {
                        minDelay = minDelaySettings.getLong("core_min_sending_delay_ms");
                    } catch (Exception e) {
                    }
                    JSONObject maxDelaySettings = ((AppConfig) dataSender.config).settings.json;
                    long maxDelay = 259200000L;
                    try {
                        maxDelay = maxDelaySettings.getLong("core_max_sending_delay_ms");
                    } catch (Exception e) {
                    }
                    sentData = dataSender.isDue(sendTime, minDelay, maxDelay);
                    if (sentData) {
                        // The send time is stamped before the task runs, and CoreSendTask is given
                        // its own Timer and starts 10 s later.
                        DataSender.lastSendTime = System.currentTimeMillis();
                        Timer timer = new Timer();
                        timer.schedule(new CoreSendTask(timer), 10000L);
                    }
                }
            }
        }

        // Runs after the lock is released, and only on builds that are not debuggable.
        if (sentData && !AppUtils.debuggable) {
            ConnectivityHelper.start();
        }

        SendingTimestamps timestamps = SendingTimestamps.getInstance();
        SendingPolicy.Type dailySending = SendingPolicy.Type.DAILY;
        boolean sentDaily = false;
        // Daily send check, under a lock on the CloudMessageSender class, following the same
        // hourly gate and lazy loading as the core check.
        synchronized (CloudMessageSender.class) {
            if (!DataUsageLimiter.isLimitReached()) {
                if (CloudMessageSender.lastCheckTime == 0L) {
                    CloudMessageSender.lastCheckTime = timestamps.getLastCheckTime(dailySending);
                }
                if (System.currentTimeMillis() >= CloudMessageSender.lastCheckTime + 3600000L) {
                    if (CloudMessageSender.lastSendTime == 0L) {
                        CloudMessageSender.lastSendTime = timestamps.getLastSendTime(dailySending);
                    }
                    long lastSendTime = CloudMessageSender.lastSendTime;
                    if (lastSendTime == 0L) {
                        Context context = AppUtils.appContext;
                        long firstInstallTime = 0L;
                        try {
                            String packageName = context.getPackageName();
                            firstInstallTime = context.getPackageManager().getPackageInfo(packageName, 0).firstInstallTime;
                        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
                        }
                        // With no daily send recorded, the last send is taken as two days
                        // (172800000 ms) before install.
                        CloudMessageSender.lastSendTime = firstInstallTime - 172800000L;
                    } else if (lastSendTime > System.currentTimeMillis()) {
                        timestamps.reset(dailySending);
                    }
                    // A random offset applies unless daily_sending_offset_enabled is false; delay
                    // is how far nextSendTime lies after the last send.
                    int offset = config.settings.getBoolean("daily_sending_offset_enabled", true)
                            ? CloudMessageSender.randomOffset() : 0;
                    long sendTime = CloudMessageSender.lastSendTime;
                    long delay = CloudMessageSender.nextSendTime(sendTime, offset) - sendTime;
                    JSONObject methodSettings = config.settings.json;
                    int sendingMethod = 1;
                    try {
                        sendingMethod = methodSettings.getInt("daily_sending_method");
                    } catch (Exception e) {
                    }
                    if (sendingMethod == 2) {
                        DataSender sender = DataSender.InstanceHolder.instance;
                        sender.config = config;
                        // Method 2 makes the window a single point, with minimum and maximum both
                        // equal to delay.
                        sentDaily = sender.isDue(CloudMessageSender.lastSendTime, delay, delay);
                    } else {
                        DataSender sender = DataSender.InstanceHolder.instance;
                        sender.config = config;
                        // Otherwise the window is delay to delay + 16 h (86400000 - 28800000 =
                        // 57600000 ms). Example: with a delay of 20 h, the send is due between 20
                        // h and 36 h after the last one.
                        sentDaily = sender.isDue(CloudMessageSender.lastSendTime, delay, 86400000L + delay - 28800000L);
                    }
                    if (sentDaily) {
                        CloudMessageSender.lastSendTime = System.currentTimeMillis();
                        Timer timer = new Timer();
                        timer.schedule(new DailySendTask(timer), 10000L);
                    }
                }
            }
        }
        if (sentDaily) {
            // After a daily send is scheduled, the daily report job also runs on its own new
            // thread with a DAILY request.
            DailyReportJob reportJob = new DailyReportJob(ReportRepositories.create(ReportStore.InstanceHolder.instance), config);
            SendingTimestamps.Request request = new SendingTimestamps.Request();
            request.type = dailySending;
            new Thread(new DailyReportRunnable(reportJob, request)).start();
        }

        // EMPTY events stop here, so they trigger only the two send checks.
        if (event == Event.EMPTY)
        {
            return;
        }

        // isAssignableFrom throws NullPointerException for a null argument, so every event that
        // reaches this line needs a receiverClass.
        if (TimeBasedTask.class.isAssignableFrom(event.receiverClass)) {
            runTimeBasedMeasurement(event, routineName);
        }

        if(event == Event.REFRESH_BASE_ROUTINES)
        {
            // Refresh step one: events with interrupter rows that already have a related
            // measurement get interruptRoutines; the returned flags are not used here.
            List<String> interrupterEvents = new ArrayList<>();
            Cursor cursor = routineDatabase.getDatabase().rawQuery("select " + RoutineColumn.EVENT
                    + " from routines where " + RoutineColumn.INTERRUPTER + " is not null  and "
                    + RoutineColumn.INTERRUPTER + " = 1  group by 1 ;", null);
            if (cursor.moveToFirst()) {
                do {
                    interrupterEvents.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
            for (String eventName : interrupterEvents)
            {
                if (eventTracker.hasMeasurementRelatedToEvent(Event.valueOf(eventName)))
                {
                    routineDatabase.interruptRoutines(eventName);
                }
            }
            // Each event whose receiver is a PeriodicTask is stopped, and then the events that
            // routines are waiting for are started again.
            HashSet<Event> temp = new HashSet<>();
            for (Event others : Event.values()) {
                Class<?> receiverClass = others.receiverClass;
                if (receiverClass != null && PeriodicTask.class.isAssignableFrom(receiverClass)) {
                    temp.add(others);
                }
            }
            for (Event other : temp)
            {
                other.stop();
            }
            List<Event> waitingEvents = new ArrayList<>();
            // No grouping is used, so an event with several waiting rows is started once per row.
            Cursor waitingCursor = routineDatabase.getDatabase().rawQuery("select " + RoutineColumn.EVENT
                    + " from routines where " + RoutineColumn.IS_WAITING + "=1", null);
            if (waitingCursor.moveToFirst()) {
                do {
                    waitingEvents.add(Event.valueOf(waitingCursor.getString(0)));
                } while (waitingCursor.moveToNext());
            }
            waitingCursor.close();
            String returned = "getEventsCurrentlyWaiting() returned: " + waitingEvents;
            for (Event other : waitingEvents)
            {
                other.start();
            }
        }

        Boolean hasInterrupters = eventHasInterrupters.get(event);
        if (hasInterrupters == null) {
            String interruptersCalledWith = "eventHasInterruptersOrUninterrupters() called with: event = [" + event + "]";
            String maxInterrupter = routineDatabase.getDatabase()
                    .compileStatement("select max(interrupter) from routines where event ='" + event + "'")
                    .simpleQueryForString();
            // max(interrupter) is "1" or "0" when the event has interrupter (true) or resumer
            // (false) rows, since ContentValues stores booleans as 1 and 0; it is null when the
            // event has no such rows.
            hasInterrupters = maxInterrupter != null && (maxInterrupter.equals("1") || maxInterrupter.equals("0"));
            eventHasInterrupters.put(event, hasInterrupters);
        }
        if (hasInterrupters) {
            // interruptRoutines reports whether this event interrupted routines, resumed them, or
            // both; each flag is handled separately below.
            RoutineDatabase.InterruptFlags flags = routineDatabase.interruptRoutines(event.name());
            boolean interrupted = flags.interrupted;
            boolean resumed = flags.resumed;
            if (interrupted) {
                startStopContinuousMonitors(routineDatabase, RoutineDatabase.InterruptStatus.INTERRUPTED);
                SQLiteDatabase sqLiteDatabase = routineDatabase.getDatabase();

                List<RoutineRef> routinesToStop = new ArrayList<>();
                // Schedules other than PERIODIC whose non-null INTERRUPTED values are all 1 are
                // stopped; ONE_SHOT schedules fall in this group as plain RoutineRefs.
                Cursor cursor = sqLiteDatabase.rawQuery("select " + RoutineColumn.SCHEDULE + " from routines"
                        + " where " + RoutineColumn.SCHEDULE + " is not null  and " + RoutineColumn.SCHEDULE + " <>'"
                        + Event.PERIODIC + "' group by " + RoutineColumn.SCHEDULE + " having min("
                        + RoutineColumn.INTERRUPTED + ")" + " = 1 ;", null);
                if (cursor.moveToFirst()) {
                    do {
                        String schedule = cursor.getString(0);
                        routinesToStop.add(new RoutineRef(schedule));
                    } while (cursor.moveToNext());
                }
                cursor.close();

                // PERIODIC rows that are interrupted are stopped as PeriodicRoutineRefs built from
                // name, delay and period.
                cursor = sqLiteDatabase.rawQuery("select " + RoutineColumn.NAME + ", " + RoutineColumn.PDC_DELAY + ", "
                        + RoutineColumn.PDC_PERIOD + "  from routines where " + RoutineColumn.SCHEDULE
                        + " is not null  and " + RoutineColumn.SCHEDULE + " ='" + Event.PERIODIC + "' and "
                        + RoutineColumn.INTERRUPTED + " = 1 ;", null);

                if (cursor.moveToFirst()) {
                    do {
                        routinesToStop.add(new PeriodicRoutineRef(cursor.getString(0), cursor.getLong(1),
                                cursor.getLong(2)));
                    } while (cursor.moveToNext());
                }
                cursor.close();

                for (RoutineRef routine : routinesToStop) {
                    eventTracker.stopMonitoring(routine);
                }
                List<RoutineRef> restartTimeBased = new ArrayList<>();
                // Events with resumer rows (INTERRUPTER = 0) are monitored again, so that a later
                // resume event can reach this method.
                Cursor restartCursor = routineDatabase.getDatabase().rawQuery("select " + RoutineColumn.EVENT
                        + " from routines where " + RoutineColumn.INTERRUPTER + " = 0  group by 1 ;", null);
                if (restartCursor.moveToFirst()) {
                    do {
                        restartTimeBased.add(new RoutineRef(restartCursor.getString(0)));
                    } while (restartCursor.moveToNext());
                }
                restartCursor.close();
                for (RoutineRef routine : restartTimeBased) {
                    eventTracker.startMonitoring(routine);
                }
            }
            if (resumed) {
                startStopContinuousMonitors(routineDatabase, RoutineDatabase.InterruptStatus.NOT_INTERRUPTED);
            }
        }

        if (event == Event.REFRESH_BASE_ROUTINES) {
            // Refresh step two: events with rows that have a PDC_DELAY and already have a related
            // measurement go through interruptRoutines and are then rescheduled.
            List<String> interrupterEvents = new ArrayList<>();
            Cursor cursor = routineDatabase.getDatabase().rawQuery("select " + RoutineColumn.EVENT
                    + " from routines where " + RoutineColumn.PDC_DELAY + " is not null  group by 1 ;", null);
            if (cursor.moveToFirst()) {
                do {
                    interrupterEvents.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
            for (String eventName : interrupterEvents)
            {
                if (eventTracker.hasMeasurementRelatedToEvent(Event.valueOf(eventName)))
                {
                    routineDatabase.interruptRoutines(eventName);
                    scheduleRoutinesForEvent(Event.valueOf(eventName));
                }
            }
            RoutineDatabase routineDb = RoutineDatabase.getInstance();
            List<Measurement> overduePeriodicMeasurements = new ArrayList<>();
            SQLiteDatabase database = routineDb.getDatabase();
            StringBuilder builder = StringConcat.builderWithFive("select aaa.", "NAME", ", ", "PDC_DELAY", ", ");
            StringConcat.appendFour(builder, "PDC_PERIOD", ", ", "LAST_RUN", ", ");
            StringConcat.appendFour(builder, "periodic_measurement", ", ", "should_save", " from ");
            StringConcat.appendFour(builder, "routines", " aaa  inner join    (select ", "NAME", "    , max(");
            StringConcat.appendFour(builder, "IS_WAITING", ") as ", "waiting", "    , max(");
            StringConcat.appendFour(builder, "MEASUREMENT", ") as ", "periodic_measurement", "    , max(");
            StringConcat.appendFour(builder, "SAVE", ") as ", "should_save", "     from ");
            StringConcat.appendFour(builder, "routines", " group by 1) bbb  on bbb.", "NAME", " = aaa.");
            // Joins each row with per-name aggregates and keeps DEVICE_BOOT rows with a period of
            // at least one minute. waiting != 1 is NULL for a routine whose IS_WAITING values are
            // all null, so such routines are left out too.
            Cursor overdueCursor = database.rawQuery(builder.append("NAME").append("  where ").append(RoutineColumn.EVENT)
                    .append("= '").append(Event.DEVICE_BOOT).append("' AND ").append(RoutineColumn.PDC_PERIOD)
                    .append(" >= ").append(60000).append(" AND ").append("waiting").append(" != 1;").toString(), null);
            if (overdueCursor.moveToFirst()) {
                do {
                    long lastRun = overdueCursor.getLong(overdueCursor.getColumnIndex("LAST_RUN"));
                    long period = overdueCursor.getLong(overdueCursor.getColumnIndex("PDC_PERIOD"));
                    long delay = overdueCursor.getLong(overdueCursor.getColumnIndex("PDC_DELAY"));
                    String measurementName = overdueCursor.getString(overdueCursor.getColumnIndex("periodic_measurement"));
                    String name = overdueCursor.getString(overdueCursor.getColumnIndex("NAME"));
                    boolean save = overdueCursor.getInt(overdueCursor.getColumnIndex("should_save")) == 1;
                    MeasurementType type = routineDb.getMeasurementType(measurementName);
                    long currentTimestamp = System.currentTimeMillis();
                    boolean overdue;
                    // getLong returns 0 for a null LAST_RUN, which counts as never run.
                    if (lastRun == 0L) {
                        // The id starts with the 13-digit timestamp from which the first delay is counted
                        String deviceId = DeviceIdStore.getInstance().getId();
                        long idTimestamp;
                        if (deviceId.length() >= 13) {
                            try {
                                idTimestamp = Long.parseLong(deviceId.substring(0, 13));
                            } catch (StringIndexOutOfBoundsException | NumberFormatException e) {
                                idTimestamp = 0L;
                            }
                        } else {
                            // Without a usable prefix, idTimestamp is 0 and the elapsed time
                            // equals the current epoch millis.
                            idTimestamp = 0L;
                        }
                        overdue = currentTimestamp - idTimestamp > delay * 1.5F;
                    } else {
                        // Overdue means more than 1.5 periods have passed. Example: with a period
                        // of 3600000, a last run 6000000 ms ago exceeds 5400000, so the routine is
                        // overdue.
                        overdue = currentTimestamp - lastRun > period * 1.5F;
                    }
                    if (overdue && type != null) {
                        overduePeriodicMeasurements.add(new Measurement(name, type, save));
                    }
                } while (overdueCursor.moveToNext());
            }
            overdueCursor.close();
            String returned = "getOverduePeriodicMeasurements() returned: " + overduePeriodicMeasurements;
            for (Measurement s : overduePeriodicMeasurements)
            {
                String s1 = s.routineName;
                // Each overdue row triggers a full time-based run, including its duplicate and
                // waiting checks.
                runTimeBasedMeasurement(Event.PERIODIC, s1);
            }
        }

        if (!TimeBasedTask.class.isAssignableFrom(event.receiverClass)) {
            String runCalledWith = "runMeasurementsForEvent() called with: event = [" + event + "]";
            Boolean hasPossibleWaiters = possiblyWaitingEvents.get(event);
            if (hasPossibleWaiters == null) {
                String waitingCalledWith = "isRoutinePossiblyWaitingFor() called with: event = [" + event + "]";
                // Also counts rows with IS_WAITING = 0, so this can be true while no routine is
                // currently waiting.
                hasPossibleWaiters = routineDatabase.getDatabase()
                        .compileStatement("select count(*)>0 from routines where " + RoutineColumn.IS_WAITING
                        + " is not null AND " + RoutineColumn.IS_WAITING + "<>'' AND " + RoutineColumn.EVENT + "='"
                        + event + "'").simpleQueryForLong() == 1L;
                possiblyWaitingEvents.put(event, hasPossibleWaiters);
            }
            if (hasPossibleWaiters) {
                String routinesCalledWith = "getRoutinesWaitingForEvent() called with: event = [" + event + "]";
                List<String> waitingRoutines = new ArrayList<>();
                // PERIODIC leaves the list empty, but the runnable below is still scheduled for
                // it.
                if (event != Event.PERIODIC) {
                    Cursor cursor = routineDatabase.getDatabase()
                            .rawQuery("select " + RoutineColumn.NAME + " from routines where " + RoutineColumn.EVENT
                            + " = '" + event + "' and " + RoutineColumn.IS_WAITING + " = 1  group by 1;", null);
                    if (cursor.moveToFirst()) {
                        do {
                            waitingRoutines.add(cursor.getString(0));
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    String returned = "getRoutinesWaitingForEvent() returned: " + waitingRoutines;
                }
                // Waiting flags are cleared before the runnable starts two seconds later on a new
                // single-thread executor, which shuts down once that runnable has run.
                for (String routine : waitingRoutines) {
                    routineDatabase.setRoutineWaitingState(routine, event, false);
                }
                RoutineWaitingRunnable routineWaitingRunnable = new RoutineWaitingRunnable(RoutineManager.this,
                        waitingRoutines, event);
                ScheduledExecutorService waitingExecutor = Executors.newSingleThreadScheduledExecutor();
                waitingExecutor.schedule(routineWaitingRunnable, 2L, TimeUnit.SECONDS);
                waitingExecutor.shutdown();
            }
            List<Measurement> measurements = eventMeasurements.get(event);
            if (measurements == null) {
                List<Measurement> foundMeasurements = new ArrayList<>();
                Cursor cursor = routineDatabase.getDatabase()
                        .rawQuery("select " + RoutineColumn.NAME + ", " + RoutineColumn.MEASUREMENT + ", "
                        + RoutineColumn.SAVE + " from routines where " + RoutineColumn.EVENT + " = '" + event
                        + "' and " + RoutineColumn.MEASUREMENT + " is not null  and (" + RoutineColumn.INTERRUPTED
                        + " <> 1 or " + RoutineColumn.INTERRUPTED + " is null );", null);
                if (cursor.moveToFirst()) {
                    do {
                        MeasurementType type = routineDatabase.getMeasurementType(
                                cursor.getString(cursor.getColumnIndex(RoutineColumn.MEASUREMENT.name())));
                        if (type != null) {
                            foundMeasurements.add(new Measurement(
                                    cursor.getString(cursor.getColumnIndex(RoutineColumn.NAME.name())), type,
                                    cursor.getInt(cursor.getColumnIndex(RoutineColumn.SAVE.name())) == 1));
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
                eventMeasurements.put(event, foundMeasurements);
                measurements = foundMeasurements;
            }
            JSONObject methodSettings = appConfig.config.settings.json;
            int duplicateCheckMethod = 0;
            try {
                duplicateCheckMethod = methodSettings.getInt("duplicate_check_method");
            } catch (Exception e) {
            }
            JSONObject thresholdSettings = appConfig.config.settings.json;
            long duplicateThreshold = 600000L;
            try {
                duplicateThreshold = thresholdSettings.getLong("duplicate_threshold_ms");
            } catch (Exception e) {
            }
            // lastRun is reset on the cached Measurement objects themselves, so the change carries
            // over to later events that use the same cache entry.
            for (Measurement instruction : measurements) {
                instruction.lastRun = -1L;
                runIfAllowed(instruction, duplicateCheckMethod, duplicateThreshold);
            }
        }

        // Runs for every event that reaches this point, time-based ones included.
        scheduleRoutinesForEvent(event);
    }


    @Override
    public void removeRoutines(List<String> routines) {
        // Each removal clears the caches; a name given twice finds no rows the second time.
        for (String routineName : routines)
        {
            removeRoutine(routineName);
        }
    }

    @Override
    public void applyRunSpeed(int speed)
    {
        // Passed straight to the shared TaskStore.
        TaskStore.InstanceHolder.instance.applyRunSpeed(speed);
    }

    @Override
    public void removeRoutine(String routineName) {

        // The refs are read from the routine's rows, so monitoring must be stopped before the
        // delete below removes them.
        List<RoutineRef> refs = routineDatabase.getScheduledRoutines(routineName);
        for (RoutineRef ref : refs)
        {
            eventTracker.stopMonitoring(ref);
        }

        SQLiteDatabase database = routineDatabase.getDatabase();
        String delete = StringConcat.builderWith("delete from routines where ").append(RoutineColumn.NAME).append("='")
                .append(escape(routineName)).append("'").toString();
        try
        {
            // Deletes every row of the routine across all events; errors are swallowed and the
            // caches are cleared either way.
            database.execSQL(delete);
        }
        catch (Exception e)
        {
        }
        clearCaches();
    }

    /**
     * For an existing routine with a ScheduledRoutine schedule, only periodic timing and waiting
     * events are updated in place; in every other case the routine's rows are rebuilt inside one
     * transaction.
     */
    @Override
    public void registerOrUpdateRoutine(@NonNull RoutineDefinition routine) {
        String calledWith = "registerOrUpdateRoutine() called with: routine = [" + routine + "]";
        SQLiteDatabase countDatabase = routineDatabase.getDatabase();
        StringBuilder countQuery = StringConcat.builderWith("select count(*)  from routines where ");
        boolean alreadyExists = countDatabase.compileStatement(countQuery.append("NAME").append(" = '")
                .append(escape(routine.name)).append("';").toString()).simpleQueryForLong() > 0L;
        RoutineSchedule routineSchedule;
        // An existing routine with a one-shot schedule matches this branch but changes nothing,
        // and its trigger conditions are not rewritten.
        if (alreadyExists && (routineSchedule = routine.schedule) instanceof ScheduledRoutine) {
            if (routineSchedule instanceof PeriodicRoutineDefinition) {
                PeriodicRoutineDefinition periodic = (PeriodicRoutineDefinition) routineSchedule;
                String deleteCalledWith = "deleteEventToWaitFor() called with: routine = [" + routine + "]";
                String deleteWaiting = "delete from routines where " + RoutineColumn.NAME + " = '" + escape(routine.name)
                        + "' AND " + RoutineColumn.IS_WAITING + " >= 0 ";
                SQLiteDatabase waitingDatabase = routineDatabase.getDatabase();
                try {
                    waitingDatabase.execSQL(deleteWaiting);
                } catch (Exception e) {
                }
                ContentValues values = new ContentValues();
                values.put(RoutineColumn.PDC_DELAY.name(), Long.valueOf(periodic.delay));
                values.put(RoutineColumn.PDC_PERIOD.name(), Long.valueOf(periodic.period));
                // Only rows with PDC_PERIOD > 0 receive the new delay and period.
                routineDatabase.getDatabase().update("routines", values,
                        StringConcat.builderWithTwo("NAME", "='").append(escape(routine.name)).append("' AND ")
                        .append(RoutineColumn.PDC_PERIOD).append(">0").toString(), null);
                routineDatabase.insertEventsToWaitFor(periodic.waitingEvents, routineDatabase.toContentValues(routine));
            }
        } else {
            SQLiteDatabase database = routineDatabase.getDatabase();
            // If anything throws before setTransactionSuccessful, endTransaction rolls back, and
            // the earlier delete is undone with it.
            database.beginTransaction();
            try {
            SQLiteDatabase deleteDatabase = routineDatabase.getDatabase();
            String deleteExisting = StringConcat.appendTwoAndBuild(new StringBuilder().append("delete from routines where ")
                    .append(RoutineColumn.NAME).append(" = '"), escape(routine.name), "';");
            try {
                deleteDatabase.execSQL(deleteExisting);
            } catch (Exception e) {
            }

            ContentValues contentValues = routineDatabase.toContentValues(routine);
            RoutineSchedule schedule = routine.schedule;
            if (schedule instanceof OtherRoutine)
            {
                // An OtherRoutine schedule aborts the registration, and the rollback keeps the old
                // rows.
                throw new NullPointerException();
            }

            if (schedule instanceof ScheduledRoutine) {
                ScheduledRoutine scheduledRoutine = (ScheduledRoutine) schedule;

                ContentValues start = new ContentValues(contentValues);
                start.put(RoutineColumn.EVENT.name(), scheduledRoutine.event.name());
                start.put(RoutineColumn.PDC_DELAY.name(), Long.valueOf(scheduledRoutine.delay));
                boolean oneShot = scheduledRoutine instanceof OneShotRoutine;
                String scheduleName = (oneShot ? Event.ONE_SHOT : Event.PERIODIC).name();
                start.put(RoutineColumn.SCHEDULE.name(), scheduleName);
                if (!oneShot) {
                    // Any ScheduledRoutine that is not a OneShotRoutine is cast to
                    // PeriodicRoutineDefinition; another subclass would throw ClassCastException
                    // and roll back.
                    PeriodicRoutineDefinition periodicRoutine = (PeriodicRoutineDefinition) scheduledRoutine;
                    start.put(RoutineColumn.PDC_PERIOD.name(), Long.valueOf(periodicRoutine.period));
                }

                // The start row ties the routine to its trigger event, with SCHEDULE set to
                // PERIODIC or ONE_SHOT, which the queries in performTasksForEvent and
                // scheduleRoutinesForEvent match on.
                routineDatabase.getDatabase().insert("routines", (String) null, start);

                routineDatabase.insertEventsToWaitFor(scheduledRoutine.waitingEvents, contentValues);
                routineDatabase.insertRoutine(routine, contentValues, scheduleName);
            }

            for (TriggerCondition triggerCondition : routine.triggerConditions)
            {
                SQLiteDatabase database1 = routineDatabase.getDatabase();
                {
                    ContentValues values = new ContentValues(contentValues);
                    // Interrupter row: when monitorEvent fires, this routine is interrupted.
                    values.put(RoutineColumn.EVENT.name(), triggerCondition.monitorEvent.name());
                    values.put(RoutineColumn.INTERRUPTER.name(), Boolean.TRUE);
                    database1.insert("routines", (String) null, values);

                    ContentValues continuousMonitorValues = new ContentValues(contentValues);
                    // Refresh row whose SCHEDULE is monitorEvent, so REFRESH_BASE_ROUTINES starts
                    // monitoring that event.
                    continuousMonitorValues.put(RoutineColumn.EVENT.name(), Event.REFRESH_BASE_ROUTINES.name());
                    continuousMonitorValues.put(RoutineColumn.SCHEDULE.name(), triggerCondition.monitorEvent.name());
                    database1.insert("routines", (String) null, continuousMonitorValues);

                    // Each resume event adds three rows: one that restarts monitoring of
                    // monitorEvent, a resumer row (INTERRUPTER = 0), and a refresh row that
                    // monitors the resume event. Example: one condition with two resume events
                    // writes 2 + 2×3 = 8 rows.
                    for (Event resumeEvent : triggerCondition.resumeEvents) {
                        ContentValues resumeValues = new ContentValues(contentValues);
                        resumeValues.put(RoutineColumn.EVENT.name(), resumeEvent.name());
                        resumeValues.put(RoutineColumn.SCHEDULE.name(), triggerCondition.monitorEvent.name());
                        database1.insert("routines", (String) null, resumeValues);

                        ContentValues resumeValues2 = new ContentValues(contentValues);
                        resumeValues2.put(RoutineColumn.EVENT.name(), resumeEvent.name());
                        resumeValues2.put(RoutineColumn.INTERRUPTER.name(), Boolean.FALSE);
                        database1.insert("routines", (String) null, resumeValues2);

                        ContentValues resumeValues3 = new ContentValues(contentValues);
                        resumeValues3.put(RoutineColumn.EVENT.name(), Event.REFRESH_BASE_ROUTINES.name());
                        resumeValues3.put(RoutineColumn.SCHEDULE.name(), resumeEvent.name());
                        database1.insert("routines", (String) null, resumeValues3);
                    }
                }
            }
            database.setTransactionSuccessful();
            } finally {
            database.endTransaction();
            }
        }
        // Runs on both branches, so cached lookups match the rows that were just written.
        clearCaches();
    }

}
