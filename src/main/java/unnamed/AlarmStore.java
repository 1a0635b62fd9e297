/*
 * Keeps one last-create time per alarm name in a SQLite table named alarms, through a lazily
 * created singleton and a shared static writable database. getInstance must run before the
 * instance methods, because it is what opens the database they use. setLastCreateTime replaces a
 * name's row by deleting and then inserting, and getLastCreateTime reads the time back, giving 0
 * when no row matches. AlarmColumn supplies the column list used both to build the table and to
 * derive upgrade scripts in the nested helper.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

public class AlarmStore implements DatabaseProvider {

    public static AlarmStore instance;
    @Nullable
    public static AlarmDbHelper dbHelper;

    public static SQLiteDatabase database;

    public AlarmStore() {
        dbHelper = new AlarmDbHelper(AppContext.appContext);
    }

    public static AlarmStore getInstance() {
        // Both the instance and the database are checked, so a later call reopens the database if
        // it is null; the inner checks repeat the test under the class lock so that concurrent
        // first calls create only one of each.
        if (instance == null || database == null) {
            synchronized (AlarmStore.class) {
                if (instance == null) {
                    instance = new AlarmStore();
                }
                if (database == null) {
                    database = dbHelper.getWritableDatabase();
                }
            }
        }

        return instance;
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void setLastCreateTime(String name, long lastCreateTime) {
        // Deleting first leaves at most one row per name from this method; a failed delete is
        // ignored and the insert still runs.
        String sql = TextHelper.newBuilder("delete from alarms where ").append(AlarmStore.AlarmColumn.NAME).append(" = ?").toString();
        try {
            database.execSQL(sql, new Object[]{String.valueOf(name)});
        } catch (Exception ignored) {
        }
        ContentValues values = new ContentValues();
        values.put("NAME", name);
        values.put("LAST_CREATE_TIME", lastCreateTime);
        database.insert("alarms", null, values);
    }

    public long getLastCreateTime(String name) {

        SQLiteStatement sqLiteStatement = null;

        try {
            sqLiteStatement = database.compileStatement("select " + AlarmColumn.LAST_CREATE_TIME + " from alarms where " + AlarmColumn.NAME + "=?");
            sqLiteStatement.bindString(1, String.valueOf(name));
            // simpleQueryForLong reads the first column of the first row and throws
            // SQLiteDoneException when no row matches, which falls through to the 0 below.
            return sqLiteStatement.simpleQueryForLong();
        } catch (SQLiteDoneException e) {
        } finally {
            if (sqLiteStatement != null) {
                sqLiteStatement.close();
            }
        }

        return 0;
    }

    public enum AlarmColumn implements MetricField {

        NAME(String.class, 4000),
        LAST_CREATE_TIME(Long.class, 4000);

        public final Class type;
        public final int maxLength;

        AlarmColumn(Class type, int maxLength) {
            this.type = type;
            this.maxLength = maxLength;
        }

        @Override
        public Class getType() {
            return this.type;
        }

        @Override
        public int getMaxLength() {
            return this.maxLength;
        }

        @Override
        public String getName() {
            return this.name();
        }
    }

    public static class AlarmDbHelper extends SQLiteOpenHelper {

        public AlarmDbHelper(Context context) {
            // SQLiteOpenHelper compares this version with the stored one and calls onUpgrade or
            // onDowngrade when they differ.
            super(context, "alarms", null, 71000000);
        }

        @Override
        public void onCreate(@NonNull SQLiteDatabase db) {

            String sql_create = TextHelper.newBuilder("create table alarms (_id INTEGER PRIMARY KEY AUTOINCREMENT,").append(AppContext.columnDefinitions(AlarmColumn.values())).append(" )").toString();
            try {
                db.execSQL(sql_create);
            } catch (Exception e) {

            }
        }

        @Override
        public void onDowngrade(@NonNull SQLiteDatabase db, int oldVersion, int newVersion) {
            onUpgrade(db, oldVersion, newVersion);
        }

        @Override
        public void onUpgrade(@NonNull SQLiteDatabase db, int oldVersion, int newVersion) {
            // Scripts are derived from both versions and the current AlarmColumn set; if any
            // script fails, the table is dropped and recreated empty, losing every stored time.
            final ArrayList<String> updateScripts = (ArrayList) AppContext.upgradeScripts(newVersion, oldVersion, "alarms", AlarmColumn.values());

            try {
                for (final String script : updateScripts) {
                    db.execSQL(script);
                }
            } catch (Exception e) {
                try {
                    db.execSQL("DROP TABLE alarms");
                } catch (Exception ex) {
                }
                onCreate(db);
            }
        }
    }
}
