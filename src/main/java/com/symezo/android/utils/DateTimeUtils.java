/*
 * Formats epoch-millisecond timestamps and second-based durations into display strings. It
 * produces relative labels (today, yesterday, tomorrow, the previous 7 days, and plural "time ago"
 * phrases) with Calendar and Joda-Time, and plain dates and times otherwise. Five formatters are
 * built once at class load with the default locale and shared by every call. Two more are built
 * lazily from string resources on first use. The clock style of most methods follows the device's
 * 12/24-hour setting, but toNotificationTime and toCompletedDateFormat always use the 12-hour
 * form.
 */
package com.symezo.android.utils;

import android.content.Context;

import com.symezo.android.App;
import com.symezo.android.AppManager;
import com.symezo.android.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Minutes;
import org.joda.time.Months;
import org.joda.time.Weeks;
import org.joda.time.Years;

public class DateTimeUtils {
    private static final SimpleDateFormat TIME24_FORMAT = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private static final SimpleDateFormat TIME12_FORMAT = new SimpleDateFormat("h:mma", Locale.getDefault());
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd MMM", Locale.getDefault());
    private static final SimpleDateFormat YEAR_FORMAT = new SimpleDateFormat("yyyy", Locale.getDefault());
    private static final SimpleDateFormat MONTH_FORMAT = new SimpleDateFormat("MMM", Locale.getDefault());
    /**
     * Stays null until initCreatedAtFormat first runs, then is reused, so its resource pattern is
     * read only once per process.
     */
    private static SimpleDateFormat CREATED_AT_FORMAT;
    /**
     * Built lazily by getItemCreatedAtFormat, and null before its first call.
     */
    private static SimpleDateFormat ITEM_CREATED_AT_FORMAT;

    /**
     * Buckets a timestamp into "today", "previous 7 days" or a capitalized "month year" label. For
     * example, if now is 15:00 on the 10th, the first bound is 00:00 on the 10th and the second is
     * 00:00 on the 3rd. A note from the 5th gets the 7-day label, and one from the 2nd gets its
     * month name. isAfter is strict, so a note stamped exactly at midnight falls into the next,
     * older bucket. Future timestamps count as today.
     */
    public static String toNoteDate(long timeInMillis) {
        Context c = App.getContext();
        DateTime noteDateTime = new DateTime(timeInMillis);
        DateTime nowTime = DateTime.now();
        // Holds midnight at the start of the current day in the default zone, not a point a month
        // back.
        DateTime monthAgoTime = new DateTime(nowTime.getYear(), nowTime.getMonthOfYear(), nowTime.getDayOfMonth(), 0, 0);
        DateTime weekAgoTime = monthAgoTime.minusDays(7);
        if (noteDateTime.isAfter(monthAgoTime)) return c.getString(R.string.today);
        if (noteDateTime.isAfter(weekAgoTime)) return c.getString(R.string.previous_7_days);
        String pattern = "MMMM yyyy";
        return Strings.capitalizeFirstLetter(noteDateTime.toString(pattern, Locale.getDefault()));
    }

    /**
     * Puts a relative day word, or "dd MMM" for other days, in front of the time in the device's
     * preferred clock style.
     */
    public static String toRemindTime(long timeInMillis) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        return toRemindDate(timeInMillis, DATE_FORMAT) + " " + getTime(calendar.getTime());
    }

    /**
     * Always uses the 12-hour clock, whatever the device setting is.
     */
    public static String toNotificationTime(long timeInMillis) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        return DATE_FORMAT.format(calendar.getTime()) + " " + YEAR_FORMAT.format(calendar.getTime()) +
                ", " + TIME12_FORMAT.format(calendar.getTime());
    }

    public static String toRtaHistoryTime(long timeInMillis) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        return DATE_FORMAT.format(calendar.getTime()) + " " + YEAR_FORMAT.format(calendar.getTime()) +
                ", " + (is24Hours() ? TIME24_FORMAT.format(calendar.getTime()) : TIME12_FORMAT.format(calendar.getTime()));
    }

    /**
     * Builds a new formatter from the resource pattern on every call, so a change in resources or
     * locale is picked up at once.
     */
    public static String toDueDateFormat(Context context, long timeInMillis) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        SimpleDateFormat sdf = new SimpleDateFormat(
                context.getString(R.string.due_date_format), Locale.getDefault());
        return sdf.format(calendar.getTime());
    }

    public static String toCompletedDateFormat(Context context, long timeInMillis) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        return toDueDateFormat(context, timeInMillis) + ", " + TIME12_FORMAT.format(calendar.getTime());
    }

    /**
     * Returns today, yesterday or tomorrow when the time falls in that half-open day range.
     * Otherwise it formats the time with the given dateFormat. Ranges are checked in the order
     * today, yesterday, tomorrow.
     */
    public static String toRemindDate(long timeInMillis, DateFormat dateFormat) {
        Context c = App.getContext();
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);

        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        Calendar yesterday = (Calendar) today.clone();
        // Calendar is lenient here, so day 0 rolls back to the last day of the previous month.
        // Days past the month's end roll forward in the same way.
        yesterday.set(Calendar.DATE, yesterday.get(Calendar.DATE) - 1);

        Calendar tomorrow = (Calendar) today.clone();
        tomorrow.set(Calendar.DATE, today.get(Calendar.DATE) + 1);

        Calendar afterTomorrow = (Calendar) today.clone();
        afterTomorrow.set(Calendar.DATE, today.get(Calendar.DATE) + 2);

        String result;
        if (calendar.getTimeInMillis() >= today.getTimeInMillis() && calendar.getTimeInMillis() < tomorrow.getTimeInMillis()) {
            result = c.getString(R.string.today);
        } else if (calendar.getTimeInMillis() >= yesterday.getTimeInMillis() && calendar.getTimeInMillis() < today.getTimeInMillis()) {
            result = c.getString(R.string.yesterday);
        } else if (calendar.getTimeInMillis() >= tomorrow.getTimeInMillis() && calendar.getTimeInMillis() < afterTomorrow.getTimeInMillis()) {
            result = c.getString(R.string.tomorrow);
        } else {
            result = dateFormat.format(calendar.getTime());
        }

        return result;
    }

    /**
     * Lowercases the whole formatted text and then uppercases only its first character, so a
     * result such as "Mar 12, 3:07PM" becomes "Mar 12, 3:07pm".
     */
    public static String createdAtTime(long timeInMillis) {
        initCreatedAtFormat();

        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        return StringUtils.capitalize(CREATED_AT_FORMAT.format(calendar.getTime()).toLowerCase());
    }

    public static String formatItemTime(long timeInMillis) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        return getItemCreatedAtFormat().format(calendar.getTime());
    }

    private static void initCreatedAtFormat() {
        if (CREATED_AT_FORMAT == null) {
            CREATED_AT_FORMAT = new SimpleDateFormat(AppManager.getString(R.string.created_at_format), Locale.getDefault());
        }
    }

    private static SimpleDateFormat getItemCreatedAtFormat() {
        if (ITEM_CREATED_AT_FORMAT == null) {
            ITEM_CREATED_AT_FORMAT = new SimpleDateFormat(AppManager.getString(R.string.item_created_at_format), Locale.getDefault());
        }

        return ITEM_CREATED_AT_FORMAT;
    }

    public static String getTime(Date date) {
        return is24Hours() ? TIME24_FORMAT.format(date) : TIME12_FORMAT.format(date);
    }

    public static boolean is24Hours() {
        // Reads the system setting on every call, so a change takes effect without restarting.
        return android.text.format.DateFormat.is24HourFormat(AppManager.getContext());
    }

    /**
     * Picks the largest unit that is still under its next threshold, computing each unit only when
     * the smaller one is not enough. Joda counts whole units, truncated. For example, 90 minutes
     * gives hours = 1 and days = 0, so the result is the "1 hour" plural. Ten days gives weeks = 1
     * and months = 0, so the result is "1 week". A future timestamp yields negative minutes and
     * returns the "now" string.
     */
    public static String formatCommentDate(long createdAt) {
        DateTime createdAtDateTime = new DateTime(createdAt);
        DateTime now = DateTime.now();

        int minutes = Minutes.minutesBetween(createdAtDateTime, now).getMinutes();
        if (minutes < 1) {
            return AppManager.getString(R.string.comment_now);
        }

        int hours = Hours.hoursBetween(createdAtDateTime, now).getHours();
        if (hours < 1) {
            return App.getRes().getQuantityString(R.plurals.ago_minutes, minutes, minutes);
        }

        int days = Days.daysBetween(createdAtDateTime, now).getDays();
        if (days < 1) {
            return App.getRes().getQuantityString(R.plurals.ago_hours, hours, hours);
        }

        int weeks = Weeks.weeksBetween(createdAtDateTime, now).getWeeks();
        if (weeks < 1) {
            return App.getRes().getQuantityString(R.plurals.ago_days, days, days);
        }

        int months = Months.monthsBetween(createdAtDateTime, now).getMonths();
        if (months < 1) {
            return App.getRes().getQuantityString(R.plurals.ago_weeks, weeks, weeks);
        }

        int years = Years.yearsBetween(createdAtDateTime, now).getYears();
        if (years < 1) {
            return App.getRes().getQuantityString(R.plurals.ago_months, months, months);
        }
        return App.getRes().getQuantityString(R.plurals.ago_years, years, years);
    }

    public static long toUnixTimestamp(long dateTime) {
        // Integer division drops the milliseconds, so 1999 becomes 1. Negative values round toward
        // zero.
        return dateTime / 1000L;
    }

    /**
     * month is the zero-based Calendar value, where 0 is January. Seconds and milliseconds are not
     * cleared, so they keep the current clock's values.
     */
    public static Date newDate(int year, int month, int day, int hourOfDay, int minute) {
        final java.util.Calendar calendar = GregorianCalendar.getInstance();
        calendar.set(java.util.Calendar.YEAR, year);
        calendar.set(java.util.Calendar.MONTH, month);
        calendar.set(java.util.Calendar.DAY_OF_MONTH, day);
        calendar.set(java.util.Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(java.util.Calendar.MINUTE, minute);
        return new Date(calendar.getTimeInMillis());
    }

    public static String toMonth(int month) {
        final java.util.Calendar calendar = GregorianCalendar.getInstance();
        // Forces day 1 so that a current day such as the 31st cannot roll a shorter month into the
        // next one.
        calendar.set(java.util.Calendar.DAY_OF_MONTH, 1);
        calendar.set(java.util.Calendar.MONTH, month);
        return MONTH_FORMAT.format(calendar.getTime());
    }

    /**
     * duration is in seconds. For example, 3900 gives hours 1 and minutes 5, so both parts are
     * shown. 3600 leaves minutes empty, and trim removes the dangling space. 0, or anything under
     * 60, shows "0 minutes", because the minutes part is added whenever hours is 0.
     */
    public static String formatRtoTime(int duration) {
        final String formatLocale = "%s %s";
        int hours = DateTimeUtils.getHours(duration);
        int minutes = DateTimeUtils.getMinutes(duration);
        String hoursString = "";
        String minutesString = "";

        if (hours > 0) {
            hoursString = AppManager.getString(R.string.hours, hours);
        }

        if (minutes > 0 || hours == 0) {
            minutesString = AppManager.getString(R.string.minutes, minutes);
        }

        return String.format(Locale.US, formatLocale, hoursString, minutesString).trim();
    }

    public static int getHours(int duration) {
        // There is no modulo, so durations past a day keep counting hours: 90000 s gives 25.
        return (duration / 60) / 60;
    }

    public static int getMinutes(int duration) {
        // convert seconds to minutes, then keep the minutes within the current hour
        return (duration / 60) % 60;
    }

    /**
     * Produces the same text as toRtaHistoryTime: "dd MMM yyyy", then the time in the device's
     * clock style.
     */
    public static String toDateTime(long timeInMillis) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        return DATE_FORMAT.format(calendar.getTime()) + " " + YEAR_FORMAT.format(calendar.getTime()) +
                ", " + (is24Hours() ? TIME24_FORMAT.format(calendar.getTime()) : TIME12_FORMAT.format(calendar.getTime()));
    }
}
