/*
 * Supplies the weekday header cells of a calendar grid, one per day of the week, starting at the
 * calendar's first day of week and wrapping past the last. getItem returns the Calendar
 * day-of-week number for a position. getView sets a shared UTC Calendar to that day, then reads a
 * name for the label and a long name for the content description. Because the shared calendar is
 * changed on each bind, views must be bound on one thread.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.R;

import java.util.Calendar;
import java.util.Locale;

public class WeekdayHeaderAdapter extends BaseAdapter
{
    public static final int dayNameStyle;

    @NonNull
    public final Calendar calendar = CalendarUtils.getUtcCalendar();
    public final int firstDayOfWeek;
    public final int daysInWeek;

    static {
        // Calendar.NARROW_FORMAT (4) is available from API 26; older devices fall back to
        // Calendar.SHORT (1).
        if (Build.VERSION.SDK_INT >= 26) {
            dayNameStyle = 4;
        } else {
            dayNameStyle = 1;
        }
    }

    public WeekdayHeaderAdapter()
    {
        // Field 7 is Calendar.DAY_OF_WEEK, whose values run from 1 up, so its maximum is the
        // number of columns.
        this.daysInWeek = this.calendar.getMaximum(7);
        this.firstDayOfWeek = this.calendar.getFirstDayOfWeek();
    }

    @Override
    public int getCount()
    {
        return this.daysInWeek;
    }

    @Override
    @Nullable
    public Object getItem(final int n)
    {
        Integer value;
        if (n >= this.daysInWeek) {
            value = null;
        }
        else {
            // Worked example with Monday (2) first in a 7-day week: position 0 gives 2, and
            // position 6 gives 8, which wraps to 1 (Sunday). Positions at or past the count return
            // null.
            final int n2 = n + this.firstDayOfWeek;
            int n3;
            if (n2 > this.daysInWeek) {
                n3 = n2 - this.daysInWeek;
            }
            else {
                n3 = n2;
            }
            value = n3;
        }
        return value;
    }

	/**
	 * @noinspection ReassignedVariable
	 */
	@Override
	@SuppressLint("WrongConstant")
    @Nullable
    public View getView(final int n, @Nullable final View view, @NonNull final ViewGroup viewGroup)
    {
        TextView textView = (TextView)view;
        if (view == null) {
            textView = (TextView)LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mtrl_calendar_day_of_week, viewGroup, false);
        }
        final Calendar calendar = this.calendar;
        final int value = n + this.firstDayOfWeek;
        int set;
        if (value > this.daysInWeek) {
            set = value - this.daysInWeek;
        }
        else {
            set = value;
        }
        // Changes the shared calendar field; only DAY_OF_WEEK matters for the names read next.
        calendar.set(7, set);
        textView.setText(this.calendar.getDisplayName(7, dayNameStyle, Locale.getDefault()));
        // Style 2 is Calendar.LONG, so accessibility services announce the full day name even when
        // the visible label is narrow or short.
        textView.setContentDescription(String.format(viewGroup.getContext().getString(R.string.mtrl_picker_day_of_week_column_header), this.calendar.getDisplayName(7, 2, Locale.getDefault())));
        return textView;
    }

    @Override
    public long getItemId(final int n)
    {
        return 0L;
    }
}
