/*
 * Resolves the MaterialCalendar theme style from a Context and turns its attributes into
 * ready-made styles for days and years, plus a Paint for range fills. The theme override is
 * resolved first, then its TypedArray is read for each style and the fill color, and recycled at
 * the end. All fields are final, so the values are fixed once construction ends.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.google.android.material.R;

public final class CalendarStyles {

    @NonNull public final CalendarDayStyle dayStyle;
    @NonNull public final CalendarDayStyle dayInvalidStyle;
    @NonNull public final CalendarDayStyle daySelectedStyle;
    @NonNull public final CalendarDayStyle dayTodayStyle;

    @NonNull public final Paint rangeFillPaint;

    @NonNull public final CalendarDayStyle yearStyle;
    @NonNull public final CalendarDayStyle yearSelectedStyle;
    @NonNull public final CalendarDayStyle yearTodayStyle;

    public CalendarStyles(@NonNull Context context) {
        // resolveThemeOverride picks the style resource for R.attr.materialCalendarStyle, given
        // MaterialCalendar's canonical name. The result decides which attributes
        // obtainStyledAttributes reads below.
        int calendarStyle = AppUtils.resolveThemeOverride(context, R.attr.materialCalendarStyle,
                MaterialCalendar.class.getCanonicalName());
        TypedArray materialCalendarAttributes =
                context.obtainStyledAttributes(calendarStyle, R.styleable.MaterialCalendar);
        // If the attribute is absent, getResourceId returns its default of 0, and that 0 is passed
        // to CalendarDayStyle.create unchanged.
        dayStyle =
                CalendarDayStyle.create(
                        context,
                        materialCalendarAttributes.getResourceId(R.styleable.MaterialCalendar_dayStyle, 0));
        dayInvalidStyle =
                CalendarDayStyle.create(
                        context,
                        materialCalendarAttributes.getResourceId(
                                R.styleable.MaterialCalendar_dayInvalidStyle, 0));
        daySelectedStyle =
                CalendarDayStyle.create(
                        context,
                        materialCalendarAttributes.getResourceId(
                                R.styleable.MaterialCalendar_daySelectedStyle, 0));
        dayTodayStyle =
                CalendarDayStyle.create(
                        context,
                        materialCalendarAttributes.getResourceId(
                                R.styleable.MaterialCalendar_dayTodayStyle, 0));
        // The color list is read here while the TypedArray is still open; it is turned into the
        // Paint only after every style has been created.
        ColorStateList rangeFillColor =
                AppUtils.getColorStateList(
                        context, materialCalendarAttributes, R.styleable.MaterialCalendar_rangeFillColor);
        yearStyle =
                CalendarDayStyle.create(
                        context, materialCalendarAttributes.getResourceId(R.styleable.MaterialCalendar_yearStyle, 0));
        yearSelectedStyle =
                CalendarDayStyle.create(
                        context,
                        materialCalendarAttributes.getResourceId(
                                R.styleable.MaterialCalendar_yearSelectedStyle, 0));
        yearTodayStyle =
                CalendarDayStyle.create(
                        context,
                        materialCalendarAttributes.getResourceId(R.styleable.MaterialCalendar_yearTodayStyle, 0));
        rangeFillPaint = new Paint();
        // Only the list's default color is used, so colors for other view states never reach the
        // fill paint.
        rangeFillPaint.setColor(rangeFillColor.getDefaultColor());
        // Recycling comes last because every read above uses the array; it must not be touched
        // after this call.
        materialCalendarAttributes.recycle();
    }
}
