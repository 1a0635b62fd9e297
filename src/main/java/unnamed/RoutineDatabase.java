/*
 * Stores routine rows in a SQLite table named routines and answers queries about them. A lazily
 * created singleton owns one SQLiteOpenHelper. The Column enum gives each column's type and the
 * schema version that added it; the helper uses it both to create the table and to add columns on
 * upgrade. Jobs become rows through toContentValues, then insertRoutine or insertEventsToWaitFor2,
 * with one row per event. Later calls find those rows by routine name and event to update waiting
 * and interruption flags, or to read listener measurements and scheduled periodic or one-shot
 * routines.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * DB to hold all routines.
 */
public class RoutineDatabase implements DatabaseProvider {

    /**
     * Created on the first getInstance call; getInstance reads and writes this field under the
     * class lock.
     */
    public static RoutineDatabase instance;

    /**
     * Groups the four video-test measurement kinds in one EnumSet for membership checks.
     */
    public static EnumSet<MeasurementKind> VIDEO_TEST_TYPES = EnumSet.of(
            MeasurementKind.CORE_X_YOUTUBE_EXOPLAYER_VIDEOTEST,
            MeasurementKind.CORE_X_OPENSIGNAL_EXOPLAYER_VIDEOTEST,
            MeasurementKind.CORE_X_FACEBOOK_EXOPLAYER_VIDEOTEST,
            MeasurementKind.CORE_X_NETFLIX_EXOPLAYER_VIDEOTEST
    );

    @Nullable
    public DatabaseHelper helper = new DatabaseHelper(AppContext.context);

    public static RoutineDatabase getInstance() {
        // Synchronizing on the class keeps two threads from each creating a separate instance with
        // its own helper.
        synchronized (RoutineDatabase.class) {
            if (instance == null) {
                instance = new RoutineDatabase();
            }
            return instance;
        }
    }

    @Override
    public SQLiteDatabase getDatabase() {
        // On a SQLiteException the helper is closed and opening is tried once more; a second
        // failure propagates to the caller.
        try {
            return helper.getWritableDatabase();
        } catch (SQLiteException ex) {
            helper.close();
            return helper.getWritableDatabase();
        }
    }

    /**
     * Each constant's name is the column name. type chooses the SQL type, and minVersion is the
     * schema version from which the column exists. Example: upgrading a database stored at version
     * 4010 to 4025 should add the columns with 4023, 4024 and 4025, but none of those with 4000 or
     * 4002.
     */
    public enum Column implements MetricField {

        NAME(String.class, 4000),
        VERSION(Integer.class, 4000),
        EVENT(String.class, 4000),
        PDC_DELAY(Integer.class, 4000),
        PDC_PERIOD(Integer.class, 4000),
        PDC_WAKE(Integer.class, 4000),
        SCHEDULE(String.class, 4000),
        INTERRUPTER(Integer.class, 4000),
        IS_WAITING(Integer.class, 4024),
        MEASUREMENT(String.class, 4000),
        SAVE(Boolean.class, 4023),
        LISTENER_REQD(Integer.class, 4002),
        INTERRUPTED(Integer.class, 4000),
        LAST_RUN(Integer.class, 4025);

        public final Class type;
        public final int minVersion;

        Column(Class type, int minVersion) {
            this.type = type;
            this.minVersion = minVersion;
        }

        @Override
        public int getMinVersion() {
            return minVersion;
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public Class getType() {
            return type;
        }
    }

    public enum Interruption {
        INTERRUPTED,
        NOT_INTERRUPTED
    }

    public class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            // Version 4025 equals the highest minVersion (LAST_RUN). A new column therefore needs
            // both a new constant and a higher version here before onUpgrade will add it.
            super(context, "routines", null, 4025);
        }

        @Override
        public void onCreate(@NonNull SQLiteDatabase db) {
            // Builds the table from every Column constant plus an autoincrement _id; any exception
            // from execSQL is discarded.
            String table_script = "create table " + "routines" + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + AppContext.columnDefinitions(RoutineDatabase.Column.values()) + " )";
            try {
                db.execSQL(table_script);
            } catch (Exception ignored) {

            }
        }

        @Override
        public void onDowngrade(@NonNull SQLiteDatabase db, int oldVersion, int newVersion) {
            // Downgrades reuse the upgrade path instead of SQLiteOpenHelper's default, which
            // throws on a downgrade.
            onUpgrade(db, oldVersion, newVersion);
        }

        @Override
        public void onUpgrade(@NonNull SQLiteDatabase db, int oldVersion, int newVersion) {
            //create any columns that have been added since we were last upgraded.
            ArrayList<String> cols = AppContext.upgradeStatements(newVersion, oldVersion, "routines",
                    RoutineDatabase.Column.values());
            // Each statement runs on its own and its failure is ignored, so a column that already
            // exists does not stop the rest from being added.
            for (String col : cols) {
                try {
                    db.execSQL(col);
                } catch (Exception ignored) {

                }
            }
            if (oldVersion < 4025) {// populate LAST_RUN column retroactively for alarms.
                // LAST_RUN is set as (last create time - period of current routine)
                Column name = Column.NAME;
                // The returned instance is discarded; only the static AlarmStore.database field is
                // used afterwards.
                AlarmStore.getInstance();
                Cursor cursor = AlarmStore.database.rawQuery("select NAME,LAST_CREATE_TIME from alarms", null);
                // Maps each alarm name to its last create time; for a duplicate name, the last row
                // read wins.
                HashMap<String, Long> itemSet = new HashMap<>();
                if (cursor.moveToFirst()) {
                    do {
                        itemSet.put(cursor.getString(0), cursor.getLong(1));
                    } while (cursor.moveToNext());
                }
                cursor.close();
                Set<String> names = itemSet.keySet();
                for (String from : names) {
                    Long last_create_time = itemSet.get(from);
                    String table = "routines";
                    Long period = null;
                    SQLiteStatement select_period = null;
                    try {
                        // simpleQueryForLong throws SQLiteDoneException, a SQLiteException, when
                        // no routine with this name has a positive period. That leaves period
                        // null, and the alarm is skipped.
                        select_period = db.compileStatement("select " + Column.PDC_PERIOD
                                + " from " + table + " where " + name +
                                "='" + from + "' AND " + Column.PDC_PERIOD + ">0");
                        period = select_period.simpleQueryForLong();
                    } catch (SQLiteException expected) {
                        // no row where PDC_PERIOD>0
                    } finally {
                        if (select_period != null) {
                            select_period.close();
                        }
                    }
                    if (period == null) {
                        continue;
                    }
                    ContentValues last_run_values = new ContentValues(1);
                    // Example: a last create time of 10000 and a period of 3600 store LAST_RUN
                    // 6400.
                    last_run_values.put(Column.LAST_RUN.getName(), last_create_time - period);
                    String t = name + " = '";
                    String into = t + from + "'";
                    // Updates every row with this name, one per stored event, to the same
                    // LAST_RUN.
                    db.update(table, last_run_values, into, null);
                }
            }

        }
    }

    @Nullable
    public final MeasurementKind parseEventType(String event) {
        try {
            return MeasurementKind.valueOf(event);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @NonNull
    public final List<RoutineRef> readRoutines(@NonNull List<RoutineRef> list, @NonNull Cursor cursor) {
        if (cursor.moveToFirst()) {
            do {
                long period = cursor.getLong(2);
                if (period > 0) {
                    list.add(new PeriodicRoutineRef(cursor.getString(0),
                            cursor.getLong(1),
                            period));
                } else {
                    list.add(new OneShotRoutineRef(cursor.getString(0),
                            cursor.getLong(1)));
                }
            } while (cursor.moveToNext());
        }
        return list;
    }

    /**
     * Inserts a Job into the database for the given event.
     *
     * @param job job.
     * @param values base values of the routine.
     * @param eventType2 event the routine row is stored for.
     */
    public final void insertRoutine(@NonNull Job job, ContentValues values, String eventType2) {
        // Copies the base values so one set can be reused for several events without carrying over
        // EVENT.
        ContentValues content = new ContentValues(values);
        content.put(RoutineDatabase.Column.EVENT.getName(), eventType2);
        // A MeasurementKind data source is first initialised and then replaced by the data source
        // it holds, so the stored type name and listener flag come from that inner source.
        CellDataSource c = job.dataSource;
        if (c instanceof MeasurementKind) {
            MeasurementKind measurementKind = (MeasurementKind) c;
            measurementKind.initDataSource();
            c = measurementKind.dataSource;
        }
        content.put(RoutineDatabase.Column.MEASUREMENT.toString(), c.getType().name());
        CellDataSource job1 = job.dataSource;
        if (job1 instanceof MeasurementKind) {
            MeasurementKind measurementKind = (MeasurementKind) job1;
            measurementKind.initDataSource();
            job1 = measurementKind.dataSource;
        }
        // LISTENER_REQD is 1 only for a DependentMeasurement source; getListenerRoutines later
        // selects rows by this flag.
        content.put(Column.LISTENER_REQD.getName(), job1 instanceof DependentMeasurement ? 1 : 0);
        getDatabase().insert("routines", null, content);
    }

    /**
     * Sets waiting state for the given routine-event combination.
     *
     * @param value true if the routine is waiting, false otherwise.
     */
    public void setRoutineWaitingState2(String routineName, RoutineScheduler2.TriggerEvent2 eventToWaitFor, boolean value) {

        String str = "setRoutineWaitingState() called with: ";
        String  str2 = "], eventToWaitFor = [";
        StringBuilder sb = new StringBuilder(str);
        sb.append("routineName = [");
        sb.append(routineName);
        sb.append(str2);

        sb.append(eventToWaitFor);
        sb.append("], ");
        sb.append("waiting = [");
        sb.append(value);
        sb.append("]");
        String state = sb.toString();

        final ContentValues content = new ContentValues();
        Column isWaiting = Column.IS_WAITING;
        content.put(Column.IS_WAITING.toString(), value ? 1 : 0);
        // note the AND IS_WAITING>=0 below, we don't want to overwrite any earlier value.
        String where = Column.NAME + "=?" + " AND " +
                        isWaiting +">=0" + " " +

                (value ? "AND " + Column.EVENT + "='" + eventToWaitFor + "'" : "");

        // With value true, only the row whose EVENT equals eventToWaitFor is set to 1. With false
        // the event filter is dropped, so every row of the routine with a non-negative IS_WAITING
        // is reset to 0.
        final SQLiteDatabase db = getDatabase();
        db.update("routines", content, where, new String[]{routineName});
    }

    public final void insertEventsToWaitFor2(@NonNull List<RoutineScheduler2.TriggerEvent2> eventToWaitFor,
                                        @NonNull ContentValues content) {

        String str = "insertEventsToWaitFor() called with: ";
        String  str2 = "], content = [";
        StringBuilder sb = new StringBuilder(str);

        sb.append("events = [");
        sb.append(eventToWaitFor);
        sb.append(str2);

        sb.append(content);
        sb.append("]");
        String log = sb.toString();

        final SQLiteDatabase db = getDatabase();
        // Inserts one row per event, each with IS_WAITING 0, copying content afresh each time so
        // events do not overwrite one another's values; an empty list inserts nothing.
        for (RoutineScheduler2.TriggerEvent2 ele : eventToWaitFor) {
            ContentValues localContent = new ContentValues(content);
            localContent.put(Column.EVENT.getName(), ele.name());
            localContent.put(Column.IS_WAITING.getName(),0);
            db.insert("routines", null, localContent);
        }



    }

    /**
     * Returns one MeasurementInstruction per distinct MEASUREMENT among rows flagged as needing a
     * listener. Because event follows the GROUP BY clause directly, whatever it holds must form
     * valid SQL in that position.
     */
    public final List<MeasurementInstruction> getListenerRoutines(String event) {
        List<MeasurementInstruction> list = new ArrayList<>();
        final SQLiteDatabase db = getDatabase();
        String str = "select ";
        StringBuilder query = LogHelper.startBuilder(str);
        query.append(Column.MEASUREMENT);
        query.append(" from ");
        query.append("routines");
        query.append(" where ");
        query.append(Column.MEASUREMENT);
        query.append(" is not null ");
        query.append(" and ");
        query.append(Column.LISTENER_REQD);
        query.append(" = 1 ");
        query.append(" and ");
        query.append(Column.LISTENER_REQD);
        query.append(" is not null ");
        query.append(" group by 1 ");
        String queryStr = query.toString();
        // event is appended as a raw SQL fragment after the grouping
        String queryStr2 = queryStr + event + ";";
        final Cursor cursor = db.rawQuery(queryStr2, null);
        if (cursor.moveToFirst()) {
            do {
                String dbCol = cursor.getString(0);
                final MeasurementKind eventType = parseEventType(dbCol);
                if (eventType == null) {
                    // continue in a do-while jumps to the moveToNext condition, so an unknown
                    // measurement name is skipped rather than ending the loop.
                    continue;
                }
                list.add(new MeasurementInstruction("", eventType, false));
            } while (cursor.moveToNext());
        }

        cursor.close();
        return list;

    }


    @NonNull
    public List<RoutineRef> getScheduledRoutines(String event) {
        final List<RoutineRef> list = new ArrayList<>();
        final SQLiteDatabase db = getDatabase();
        String  str = "select ";
        StringBuilder query = LogHelper.startBuilder(str);
        query.append(Column.NAME);
        query.append(", ");
        query.append(Column.PDC_DELAY);
        query.append(", ");
        query.append(Column.PDC_PERIOD);
        query.append("  from ");
        query.append("routines");
        query.append(" where ");
        query.append(Column.NAME);
        query.append(" = ? and ");
        query.append(Column.SCHEDULE);
        query.append(" is not null ");
        query.append(" and ");
        query.append("(");
        query.append(Column.SCHEDULE);
        query.append(" = '");
        query.append(RoutineScheduler2.TriggerEvent2.PERIODIC);
        query.append("' ");
        query.append(" or ");
        query.append(Column.SCHEDULE);
        query.append(" = '");
        query.append(RoutineScheduler2.TriggerEvent2.ONE_SHOT);
        query.append("')");
        query.append(" group by 1 ");
        query.append(";");
        String queryStr = query.toString();
        final Cursor cursor = db.rawQuery(queryStr, new String[]{event});
        readRoutines(list, cursor);
        cursor.close();
        return list;
    }

    /**
     * Reports whether the interrupt update and the resume update each changed at least one row.
     */
    public class InterruptResult {
        public final boolean interrupted;
        public final boolean resumed;

        public InterruptResult(boolean interrupted, boolean resumed) {
            this.interrupted = interrupted;
            this.resumed = resumed;

        }

    }

    @NonNull
    public InterruptResult interruptRoutines(String event) {

        final SQLiteDatabase db = getDatabase();

        ContentValues values = new ContentValues();
        values.put(RoutineDatabase.Column.INTERRUPTED.getName(),  1);

        // Marks INTERRUPTED on every row of each routine that has a row for this event with
        // INTERRUPTER 1, except rows whose own INTERRUPTER is 0.
        String from = Column.NAME + " in (select " + Column.NAME + " from " + "routines" +
                " where " + Column.EVENT + " = '" + event + "' AND " + Column.INTERRUPTER + " = 1) AND " +
                "(" + Column.INTERRUPTER + " <> 0 or " + Column.INTERRUPTER + " is null" + ")";
        // update returns the number of affected rows, so true means at least one row changed.
        boolean interrupted = db.update("routines", values, from, null)>0;

        values = new ContentValues();
        values.put(RoutineDatabase.Column.INTERRUPTED.getName(), 0);

        // Clears INTERRUPTED on all rows of any routine whose row for this event has INTERRUPTER
        // 0. A routine with both kinds of row for the event is marked first and then cleared.
        from = Column.NAME + " in (select " + Column.NAME + " from " + "routines" +
                " where " + Column.EVENT + " = '" + event + "' AND "
                + Column.INTERRUPTER + " = 0) ";
        boolean resumed = db.update("routines", values, from, null)>0;

        return new InterruptResult(interrupted, resumed);

    }
    /**
     * Takes a Job and converts to ContentValues.
     *
     * @return values content values.
     */
    @NonNull
    public final ContentValues toContentValues(@NonNull Job job) {
        // Holds only NAME and SAVE; insertRoutine adds EVENT, MEASUREMENT and LISTENER_REQD per
        // row.
        ContentValues values = new ContentValues();
        values.put(RoutineDatabase.Column.NAME.toString(), job.name);
        values.put(RoutineDatabase.Column.SAVE.toString(), job.save);
        return values;
    }



}
