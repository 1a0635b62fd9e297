/*
 * Report measurement backed by the reports table of the ReportDatabase singleton. It reads up to
 * 1000 rows oldest first and deletes ranges of ids. It forwards counts and the metrics provider to
 * a ReportDelegate that only configure creates, so configure must run before getCount or
 * getMetricsProvider.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Set;

public class ReportDataSource extends ReportBase implements ReportSource, ReportCursorSource, ReportSink {

    public ReportDelegate delegate;

    public ReportDataSource() {
    }

    @Override
    public ReportStatistics getStatistics() {

        return ReportDatabase.getInstance();
    }

    @Override
    public Cursor getCursor() {
        // The returned instance is discarded; the static database field is read after this call.
        ReportDatabase.getInstance();
        SQLiteDatabase db = ReportDatabase.database;
        // Ordering by ascending _id with a limit returns the oldest rows first, at most 1000 per
        // cursor.
        String sql = "select * from reports order by _id asc limit 1000";
        return db.rawQuery(sql, null);
    }

    @Override
    public void configure(@NonNull Measurement measurement) {
        // The delegate gets a copy with enabled forced to false, while the listener below still
        // checks the caller's original measurement.
        Measurement m = new Measurement(measurement);
        m.enabled = false;
        delegate = new ReportDelegate();
        delegate.configure(m);
        delegate.setListener(new ReportListener() {
            @Override
            public void onChanged() {
                if (measurement.enabled) {
                    // this branch always ends in a NullPointerException
                    new HashMap<>();
                    throw null;
                } else {
                    refresh();
                }
            }
        });
    }

    @Override
    public void deleteRange(int start, int end) {
        ReportDatabase.getInstance();
        SQLiteDatabase db = ReportDatabase.database;
        // Both bounds are inclusive: start 5 and end 7 delete ids 5, 6 and 7. A start above end
        // deletes nothing.
        String sql = "delete from reports where _id>=" + start + " AND _id<=" + end;
        // Any SQL failure is swallowed, so the caller learns nothing about rows that were not
        // deleted.
        try {
            db.execSQL(sql);
        } catch (Exception e) {
        }
    }

    @Override
    @NonNull
    public Set<ReportSubscriber> getSubscribers() {
        // A new ReportDelegate is built on every call; the one made by configure is not used here.
        return new ReportDelegate().getSubscribers();
    }

    @Override
    public int getCount() {
        return delegate.getCount();
    }

    @Override
    @NonNull
    public MeasurementType getType() {
        return MeasurementType.CORE_X_REPORT;
    }

    @Override
    public MetricsProvider getMetricsProvider() {
        return delegate.metricsProvider;
    }

    @Override
    @NonNull
    public String getTableName() {
        return "reports";
    }
}
