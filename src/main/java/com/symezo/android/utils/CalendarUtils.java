/*
 * Reads and writes the device calendar through the CalendarContract provider, and every write goes
 * through a sync-adapter URI for the given account. Write methods first check PermissionsManager
 * and return without writing when calendar write access is missing; read methods then return an
 * empty map. createEvents queues event rows, optional reminder rows and a calendar timestamp
 * update into one batch. Events carry localId and serverId in SYNC_DATA9 and SYNC_DATA10, and
 * getEvents reads them back into EventModel objects keyed by start time and title, the same key
 * makeKey builds. All-day events are stored at UTC midnight through toUTC.
 */
package com.symezo.android.utils;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.symezo.android.managers.PermissionsManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class CalendarUtils {

    /**
     * Builds one ContentProviderOperation list and applies it in a single applyBatch call; a
     * failing batch is only logged, so callers get no error back.
     */
    public static void createEvents(Context context,
                                    long calendarId,
                                    String accountName,
                                    int alertTimeMinutes,
                                    Collection<CalendarUtils.EventModel> toCreate) {
        if (!PermissionsManager.canWriteCalendar())
            return;
        ContentResolver cr = context.getContentResolver();
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        for (CalendarUtils.EventModel event : toCreate) {
            // All-day events must sit at UTC midnight with a UTC time zone, so the local date of
            // dueDate is moved there; timed events keep their exact instant and the default zone.
            long dueDate = event.allDay ? toUTC(event.dueDate) : event.dueDate;
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.DTSTART, dueDate);
            values.put(CalendarContract.Events.ALL_DAY, event.allDay ? 1 : 0);
            values.put(CalendarContract.Events.TITLE, event.title);
            values.put(CalendarContract.Events.DESCRIPTION, event.description);
            values.put(CalendarContract.Events.EVENT_TIMEZONE, event.allDay ? "UTC" : TimeZone.getDefault().getID());
            values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            // This flag follows the same rule as the reminder insert below: both apply only when
            // alertTimeMinutes is zero or more.
            values.put(CalendarContract.Events.HAS_ALARM, alertTimeMinutes >= 0);
            // These two columns carry localId and serverId so that EventModel(Cursor) can read
            // them back from the provider row.
            values.put(CalendarContract.Events.SYNC_DATA9, event.localId);
            values.put(CalendarContract.Events.SYNC_DATA10, event.serverId);
            // A single event gets an end time, one day later when all-day and five minutes later
            // otherwise, so a timed dueDate of 600000 gives DTEND 900000; a recurring event gets
            // its RRULE and no DTEND.
            if (TextUtils.isEmpty(event.recurringRule))
                values.put(CalendarContract.Events.DTEND, dueDate + (event.allDay ? TimeUnit.DAYS.toMillis(1) : TimeUnit.MINUTES.toMillis(5)));
            else
                values.put(CalendarContract.Events.RRULE, event.recurringRule);

            // The sync-adapter flag plus the account name and type in the URI allow the insert to
            // fill sync columns such as SYNC_DATA9; the account type is given the account name as
            // well, as createCalendarWithName does for the calendar row.
            ContentProviderOperation op = ContentProviderOperation.newInsert(CalendarContract.Events.CONTENT_URI.buildUpon()
                    .appendQueryParameter(android.provider.CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                    .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountName)
                    .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountName)
                    .build())
                    .withValues(values)
                    .build();
            ops.add(op);
            // The reminder insert must come right after its event insert, because
            // withValueBackReference takes EVENT_ID from the result of the operation at index
            // ops.size() - 1, which is the event just added; for the first event that index is 0.
            if (alertTimeMinutes >= 0) {
                ops.add(
                        ContentProviderOperation.newInsert(CalendarContract.Reminders.CONTENT_URI.buildUpon()
                                .appendQueryParameter(android.provider.CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountName)
                                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountName)
                                .build())
                                .withValue(CalendarContract.Reminders.MINUTES, alertTimeMinutes)
                                .withValue(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
                                .withValueBackReference(CalendarContract.Reminders.EVENT_ID, ops.size() - 1)
                                .build()
                );
            }
        }
        // After all events, the calendar row's CAL_SYNC1 is set to the current time; this update
        // is queued and applied even when toCreate is empty.
        Uri calendarUri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendPath(String.valueOf(calendarId))
                .appendQueryParameter(android.provider.CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountName)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountName)
                .build();
        ops.add(ContentProviderOperation.newUpdate(calendarUri)
                .withValue(CalendarContract.Calendars.CAL_SYNC1, System.currentTimeMillis())
                .build());
        try {
            // com.android.calendar is the authority that the CalendarContract URIs above belong
            // to.
            cr.applyBatch("com.android.calendar", ops);
        } catch (RemoteException | OperationApplicationException e) {
            Timber.e(e, e.getMessage());
        }
    }

    /**
     * Returns UTC midnight of the calendar date on which dueDate falls in the default time zone;
     * in a UTC+2 zone an instant at 01:30 local time is 23:30 UTC of the previous day, yet the
     * result is 00:00 UTC of the local day.
     */
    public static long toUTC(long dueDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dueDate);
        Calendar utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() zeroes hour, minute, second and millisecond, which set(year, month, day) would
        // otherwise keep from the current time.
        utcCalendar.clear();
        utcCalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        return utcCalendar.getTimeInMillis();
    }

    /**
     * Filters on ACCOUNT_NAME equal to the accountType argument and, when dtStartArray is not
     * empty, on DTSTART being one of its values. Rows that share start time and title share a key,
     * so a later row replaces an earlier one in the map.
     */
    public static Map<String, EventModel> getEvents(Context context, String accountType, String[] dtStartArray) throws SecurityException {
        Map<String, EventModel> events = new HashMap<>();
        if (PermissionsManager.canReadCalendar()) {
            String selection = CalendarContract.Events.ACCOUNT_NAME + "=?";
            // Slot 0 holds the account argument and the start times follow from slot 1, in the
            // order the selection lists them.
            String[] selectionArgs = new String[dtStartArray.length + 1];
            selectionArgs[0] = accountType;
            if (dtStartArray.length > 0) {
                selection += " AND " + CalendarContract.Events.DTSTART + " in (" + Strings.makePlaceholders(dtStartArray.length) + ")";
                System.arraycopy(dtStartArray, 0, selectionArgs, 1, dtStartArray.length);
            }
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(CalendarContract.Events.CONTENT_URI,
                    new String[]{
                            CalendarContract.Events._ID,
                            CalendarContract.Events.DTSTART,
                            CalendarContract.Events.ALL_DAY,
                            CalendarContract.Events.SYNC_DATA9,
                            CalendarContract.Events.SYNC_DATA10,
                            CalendarContract.Events.TITLE,
                            CalendarContract.Events.DESCRIPTION,
                            CalendarContract.Events.RRULE
                    },
                    selection,
                    selectionArgs,
                    null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Each row becomes an EventModel whose map key is built by getKey from its
                    // start time and title.
                    EventModel event = new EventModel(cursor);
                    events.put(event.getKey(), event);
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return events;
    }

    /**
     * Returns every calendar row the provider lists, across all accounts, keyed by its id as a
     * decimal string.
     */
    public static Map<String, CalendarModel> getCalendars(Context context) throws SecurityException {
        HashMap<String, CalendarModel> results = new HashMap<>();
        if (PermissionsManager.canReadCalendar()) {
            ContentResolver cr = context.getContentResolver();
            Uri uri = CalendarContract.Calendars.CONTENT_URI;
            String[] selection = new String[]{
                    CalendarContract.Calendars._ID,
                    CalendarContract.Calendars.CALENDAR_COLOR,
                    CalendarContract.Calendars.VISIBLE,
                    CalendarContract.Calendars.ACCOUNT_NAME,
                    CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                    CalendarContract.Calendars.OWNER_ACCOUNT
            };
            Cursor cursor = cr.query(uri, selection, null, null, null);
            // moveToFirst guards the do-while, so an empty cursor adds nothing.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CalendarUtils.CalendarModel row = new CalendarModel();
                    row.id = cursor.getLong(cursor.getColumnIndex(CalendarContract.Calendars._ID));
                    row.color = cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars.CALENDAR_COLOR));
                    // VISIBLE is stored as an integer, so only 1 counts as visible.
                    row.isVisible = cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars.VISIBLE)) == 1;
                    row.displayName = cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME));
                    row.accountName = cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars.ACCOUNT_NAME));
                    results.put(String.valueOf(row.id), row);

                } while (cursor.moveToNext());
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return results;
    }

    /**
     * Inserts a new calendar as sync adapter with root access and returns a model with the row id
     * parsed from the returned URI, or null without write permission. The returned model takes
     * calendarName as both its accountName and displayName.
     */
    public static CalendarModel createCalendarWithName(Context context, String calendarName, int color, String accountName, boolean isVisible) {
        if (!PermissionsManager.canWriteCalendar())
            return null;
        Uri target = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountName)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountName)
                .build();
        final ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, accountName);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, accountName);
        values.put(CalendarContract.Calendars.NAME, calendarName);
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, color);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, calendarName);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_ROOT);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, accountName);
        values.put(CalendarContract.Calendars.VISIBLE, isVisible);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        values.put(CalendarContract.Calendars.CAN_PARTIALLY_UPDATE, 1);
        // CAL_SYNC1 holds a millisecond timestamp of the latest write, set here, in updateCalendar
        // and at the end of createEvents.
        values.put(CalendarContract.Calendars.CAL_SYNC1, System.currentTimeMillis());
        Uri calendarUri = context.getContentResolver().insert(target, values);
        return new CalendarModel(ContentUris.parseId(calendarUri), isVisible, calendarName, calendarName);
    }

    /**
     * Updates the row with calendar.id, passing calendar.accountName as both account name and type
     * in the sync-adapter URI; NAME takes displayName, while CALENDAR_DISPLAY_NAME is not written
     * here.
     */
    public static void updateCalendar(Context context, CalendarModel calendar) {
        if (!PermissionsManager.canWriteCalendar())
            return;
        Uri target = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendPath(String.valueOf(calendar.id))
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, calendar.accountName)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, calendar.accountName)
                .build();
        final ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.NAME, calendar.displayName);
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, calendar.color);
        values.put(CalendarContract.Calendars.VISIBLE, calendar.isVisible);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        values.put(CalendarContract.Calendars.CAN_PARTIALLY_UPDATE, 1);
        values.put(CalendarContract.Calendars.CAL_SYNC1, System.currentTimeMillis());
        context.getContentResolver().update(target, values, null, null);
    }

    /**
     * Deletes events whose _id is in idsToDelete, joined with commas straight into the selection,
     * so a set holding 4 and 9 gives _id IN (4,9) in the set's iteration order; this call passes
     * no sync-adapter flag.
     */
    public static void deleteEvents(Context context, Set<String> idsToDelete) throws SecurityException {
        if (!PermissionsManager.canWriteCalendar())
            return;
        ContentResolver cr = context.getContentResolver();
        cr.delete(
                CalendarContract.Events.CONTENT_URI,
                String.format(Locale.ENGLISH, "_id IN (%s)", TextUtils.join(",", idsToDelete)),
                null);
    }

    /**
     * Holds one calendar event: id is the provider row id and is set only when read from a cursor,
     * while localId and serverId travel in SYNC_DATA9 and SYNC_DATA10.
     */
    public static class EventModel {
        public long id;
        public long localId;
        public long serverId;
        public long dueDate;
        public boolean allDay;
        public int color;
        public String title;
        public String description;
        public String recurringRule;

        /**
         * Expects a cursor positioned on a row with the columns getEvents projects; only RRULE is
         * looked up defensively, and a missing RRULE column yields an empty rule.
         */
        EventModel(Cursor cursor) {
            id = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events._ID));
            localId = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.SYNC_DATA9));
            serverId = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.SYNC_DATA10));
            dueDate = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.DTSTART));
            allDay = cursor.getInt(cursor.getColumnIndex(CalendarContract.Events.ALL_DAY)) == 1;
            title = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.TITLE));
            description = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.DESCRIPTION));
            int colRule = cursor.getColumnIndex(CalendarContract.Events.RRULE);
            recurringRule = colRule < 0 ? "" : cursor.getString(colRule);
        }

        /**
         * Builds an event that is not yet in the provider, so id stays 0.
         */
        public EventModel(long localId, long serverId, String title, String description, long dueDate, boolean allDay, String recurringRule) {
            this.localId = localId;
            this.serverId = serverId;
            this.title = title;
            this.description = description;
            this.dueDate = dueDate;
            this.allDay = allDay;
            this.recurringRule = recurringRule;
        }

        String getKey() {
            return makeKey(dueDate, title);
        }

        /**
         * Joins start time and title with a colon, so 1500 and "Call" give "1500:Call"; an empty
         * or null title leaves just "1500".
         */
        public static String makeKey(long milliseconds, String title) {
            return String.valueOf(milliseconds)
                    + (TextUtils.isEmpty(title) ? "" : ":" + title);
        }
    }

    /**
     * Holds one calendar row; getCalendars fills every field, while the four-argument constructor
     * leaves color at 0.
     */
    public static class CalendarModel {
        public long id;
        public int color;
        public boolean isVisible;
        public String accountName;
        public String displayName;

        CalendarModel() {
        }

        CalendarModel(long id, boolean isVisible, String accountName, String displayName) {
            this.id = id;
            this.isVisible = isVisible;
            this.accountName = accountName;
            this.displayName = displayName;
        }
    }
}
