/*
 * Logs each upload attempt as a row in a SQLite table named sending and answers timing queries
 * about past uploads per schedule. A process-wide singleton holds a static helper and a writable
 * database, and getInstance creates them lazily under a class lock. The constructor creates the
 * helper, so it runs before the database is opened. SendingRecord collects one attempt's figures,
 * and save trims the table and then inserts a row. The query methods read the largest TIME value
 * for a schedule, optionally limited to rows flagged as partly successful.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

public class SendingDatabase implements DatabaseProvider {
    public static SendingDatabase instance;
    @Nullable
    public static SendingDatabase.SendingDbHelper dbHelper;
    public static SQLiteDatabase database;

    public static SendingDatabase getInstance() {
        // The check outside the lock lets the common case skip locking, and the checks inside the
        // block cover two threads racing past it.
        if (instance == null || database == null) {
            synchronized(SendingDatabase.class) {
                if (instance == null) {
                    instance = new SendingDatabase();
                }

                // Instance and database are checked separately, so a null database is reopened
                // through the existing helper without building a new instance.
                if (database == null) {
                    database = dbHelper.getWritableDatabase();
                }
            }
        }

        return instance;
    }

    public SendingDatabase() {
        dbHelper = new SendingDatabase.SendingDbHelper(AppContext.context);
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return database;
    }

    public long getLastSuccessTime(@NonNull UploadScheduler.UploadFrequency frequency) {
        // The SQL is built as text with the schedule name quoted inline, e.g. a schedule named X
        // gives select max(TIME) from sending where PARTIAL_SUCCESS=1 and SCHEDULE='X'.
        return database.compileStatement(LogHelper.newBuilder("select max(").append(SendingColumn.TIME)
                .append(") from ").append("sending").append(" where ")
                .append(SendingColumn.PARTIAL_SUCCESS).append("=1 and ")
                .append(SendingColumn.SCHEDULE).append("='").append(frequency.name())
                .append("'").toString()).simpleQueryForLong();
    }

    /**
     * Finds the newest successful TIME for this schedule, then sets TIME to now on every row of
     * that schedule whose TIME equals that value, moving the last success up to the current
     * moment.
     */
    public void updateLastTime(UploadScheduler.UploadFrequency frequency) {
        long currentTime = database.compileStatement(LogHelper.newBuilder("select max(")
                .append(SendingColumn.TIME).append(") from ").append("sending")
                .append(" where ").append(SendingColumn.PARTIAL_SUCCESS)
                .append("=1 and ").append(SendingColumn.SCHEDULE).append("='")
                .append(frequency).append("'").toString()).simpleQueryForLong();
        ContentValues values = new ContentValues();
        values.put("TIME", Long.valueOf(System.currentTimeMillis()));
        database.update("sending", values, SendingColumn.TIME.name() + "=" +
                currentTime + " and " + SendingColumn.SCHEDULE + "='" + frequency + "'", (String[])null);
    }

    /**
     * Like getLastSuccessTime, but counts every attempt for the schedule, successful or not.
     */
    public long getLastTime(@NonNull UploadScheduler.UploadFrequency frequency) {
        return database.compileStatement(LogHelper.newBuilder("select max(").append(SendingColumn.TIME)
                .append(") from ").append("sending").append(" where ")
                .append(SendingColumn.SCHEDULE).append("='").append(frequency.name())
                .append("'").toString()).simpleQueryForLong();
    }

    public static class SendingDbHelper extends SQLiteOpenHelper {
        public SendingDbHelper(Context context) {
            // Opens a database named sending at version 71000000; an existing file at another
            // version goes through onUpgrade or onDowngrade.
            super(context, "sending", (SQLiteDatabase.CursorFactory)null, 71000000);
        }

        @Override
        public void onCreate(@NonNull SQLiteDatabase database) {
            // The table gets an autoincrement _id plus the column definitions that
            // AppContext.columnDefinitions builds from the SendingColumn values.
            String sqlCommand = LogHelper.newBuilder("create table sending (_id INTEGER PRIMARY KEY AUTOINCREMENT,").append(AppContext.columnDefinitions(SendingColumn.values())).append(" )").toString();

            try {
                database.execSQL(sqlCommand);
            } catch (Exception e) {
            }

        }

        @Override
        public void onUpgrade(@NonNull SQLiteDatabase database, int oldVersion, int newVersion) {
            Iterator iterator = AppContext.upgradeStatements(newVersion, oldVersion, "sending", SendingColumn.values()).iterator();

            // Each statement runs on its own, so one failing statement does not stop the rest.
            while(iterator.hasNext()) {
                String sqlCommand = (String)iterator.next();

                try {
                    database.execSQL(sqlCommand);
                } catch (Exception e) {
                }
            }

        }

        @Override
        public void onDowngrade(@NonNull SQLiteDatabase database, int oldVersion, int newVersion) {
            // A downgrade reuses the upgrade path, passing both versions through unchanged.
            this.onUpgrade(database, oldVersion, newVersion);
        }
    }

    /**
     * Mutable holder for one upload attempt: fill the fields and lists, then call save. schedule
     * must be set before save, because its name is stored.
     */
    public static class SendingRecord {
        public long minTime;
        public long rows;
        public long bytes;
        public long maxId;
        public long maxTime;
        public long time;
        public long minId;
        @NonNull
        public final List<Integer> responseCodes = new ArrayList();
        @NonNull
        public final List<Integer> rowsArray = new ArrayList();
        public UploadScheduler.UploadFrequency schedule;
        public long duration;
        public String tableName;

        @NonNull
        public SendingDatabase.SendingRecord addRowsArrayItem(int item) {
            this.rowsArray.add(item);
            return this;
        }

        @NonNull
        public SendingDatabase.SendingRecord addResponseCode(int responseCode) {
            this.responseCodes.add(responseCode);
            return this;
        }

        public void save() {
            SendingDatabase database = SendingDatabase.getInstance();
            // Trimming before the insert keeps the table bounded, with 1000 passed as the limit.
            AppContext.trimTable(database, "sending", 1000L);
            ContentValues values = new ContentValues();
            values.put(SendingColumn.TABLE_NAME.name(), this.tableName);
            values.put(SendingColumn.TIME.name(), this.time);
            values.put(SendingColumn.DURATION.name(), this.duration);
            values.put(SendingColumn.ROWS.name(), this.rows);
            values.put(SendingColumn.BYTES.name(), this.bytes);
            // Uncompressed size is stored as 0 on every save; no field supplies it.
            values.put(SendingColumn.UNCOMPRESSED_BYTES.name(), 0L);
            values.put(SendingColumn.MAX_ID.name(), this.maxId);
            values.put(SendingColumn.MIN_ID.name(), this.minId);
            values.put(SendingColumn.MIN_TIME.name(), this.minTime);
            values.put(SendingColumn.MAX_TIME.name(), this.maxTime);
            // Lists are stored as JSON array text, e.g. response codes 500 and 200 become
            // [500,200].
            values.put(SendingColumn.ROWS_ARRAY.name(), (new JSONArray(this.rowsArray)).toString());
            values.put(SendingColumn.RESPONSE_CODES.name(), (new JSONArray(this.responseCodes)).toString());
            values.put(SendingColumn.SCHEDULE.name(), this.schedule.name());
            // Partial success when any response code is 2xx
            boolean partialSuccess = false;
            Iterator iterator = this.responseCodes.iterator();

            while(iterator.hasNext()) {
                int response = (Integer)iterator.next();
                if (response >= 200 && response < 300) {
                    partialSuccess = true;
                    break;
                }
            }

            values.put(SendingColumn.PARTIAL_SUCCESS.name(), partialSuccess);
            SendingDatabase.database.insert("sending", (String)null, values);
        }
    }

    /**
     * Columns of the sending table: each constant's name is its column name, paired with a value
     * type and a number returned by getMaxLength.
     */
    public enum SendingColumn implements MetricField {
        TABLE_NAME(String.class, 4000),
        TIME(Long.class, 4000),
        DURATION(Long.class, 4000),
        ROWS(Long.class, 4000),
        UNCOMPRESSED_BYTES(Long.class, 4000),
        BYTES(Long.class, 4000),
        MAX_ID(Long.class, 4000),
        MIN_ID(Long.class, 4000),
        MAX_TIME(Long.class, 4000),
        MIN_TIME(Long.class, 4000),
        ROWS_ARRAY(String.class, 4018),
        RESPONSE_CODES(String.class, 4017),
        PARTIAL_SUCCESS(Boolean.class, 4019),
        SCHEDULE(String.class, 4020);

        public final Class type;
        public final int maxLength;

        private SendingColumn(Class type, int maxLength) {
            this.type = type;
            this.maxLength = maxLength;
        }

        @Override
        public String getName() {
            return this.name();
        }

        @Override
        public Class getType() {
            return this.type;
        }

        @Override
        public int getMaxLength() {
            return this.maxLength;
        }
    }
}
