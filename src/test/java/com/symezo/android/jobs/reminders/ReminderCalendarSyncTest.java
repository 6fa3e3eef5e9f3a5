/*
 * Checks that a sync with calendar access writes reminders as events into the calendar chosen in
 * Settings, Reminders. A small in-memory ContentProvider registered for the "com.android.calendar"
 * authority serves as the device's calendar store. It keeps its SQLite database in the static
 * `sDb`, which both the provider and the test queries read. The test first turns the app's own
 * calendar off and grants access, then syncs a reminder and expects no events. Next it picks the
 * seeded "Work" calendar and walks through an add, a move and a removal, comparing the Work events
 * after each sync.
 */
package com.symezo.android.jobs.reminders;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.symezo.android.AppHost;
import com.symezo.android.R;
import com.symezo.android.jobs.checklists.CheckSteps;
import com.symezo.android.jobs.items.ItemSteps;
import com.symezo.android.jobs.settings.SettingsUi;
import com.symezo.android.jobs.sharing.Users;
import com.symezo.android.ui.dialogs.ConfirmDialog;
import com.symezo.android.ui.dialogs.PermissionExplanationDialogFragment;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * J-REM-4: with calendar access, the sync writes reminders as events into the calendars chosen in
 * Settings, Reminders; a changed reminder moves its event, a removed one takes it away. With no
 * calendar chosen nothing is written.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class})
public class ReminderCalendarSyncTest {
    // A fresh stub server for each test, stopped in tearDown.
    private StubServer server;
    // Set only in CalendarProvider.onCreate, so it is null until setupContentProvider has run;
    // every onCreate replaces it with a new empty database.
    private static SQLiteDatabase sDb;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        // Must run before the insert below, since registering the provider calls onCreate, which
        // creates `sDb` and its tables.
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        ContentValues work = new ContentValues();
        work.put(Calendars.ACCOUNT_NAME, "ann@gmail.com");
        work.put(Calendars.CALENDAR_DISPLAY_NAME, "Work");
        work.put(Calendars.VISIBLE, 1);
        // Seeds one visible calendar named "Work" under a separate account; it is the calendar
        // picked later and the one events() reads.
        sDb.insert("Calendars", null, work);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void remindersBecomeCalendarEvents() throws Exception {
        Activity main = CheckSteps.signUp("ann@example.com");
        Activity reminders = SettingsUi.tapPref(SettingsUi.openSettings(main), "REMINDERS_PREFERENCE_SCREEN");
        // Tapping the preference toggles it, and it is on by default; the test relies on that
        // starting state.
        SettingsUi.tapPref(reminders, "REMINDERS_SYMEZO_CALENDAR");   // off: now no calendar is chosen
        reminders.onBackPressed();
        // The first back leaves the reminders screen, the second leaves Settings, returning to the
        // main screen.
        AppHost.settle().onBackPressed();
        main = AppHost.settle();

        // Tomorrow at 9:00, in two days at 10:00, and in three days at 11:00. The seconds and
        // milliseconds of "now" are kept, which is why events are compared by minute.
        Calendar t1 = at(1, 9), t2 = at(2, 10), t3 = at(3, 11);
        // The reminder screen asks for calendar access: the user allows it, and grants what the app asks for.
        Activity reminder = reminderFor(main, "Call the plumber");
        // The reminder screen raises the permission explanation on its own; this waits for it
        // before tapping Allow.
        AppHost.settleUntil(() -> CheckSteps.dialog(reminder, PermissionExplanationDialogFragment.class) != null);
        CheckSteps.tapDialog(reminder, R.id.btn_allow);
        ShadowActivity.PermissionsRequest asked = shadowOf(reminder).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // requested permission reads as granted.
        reminder.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        setReminder(reminder, t1);
        main = sync();
        // The reminder did reach the server; only the calendar write is skipped.
        assertNotNull(CheckSteps.attachmentOnServer(CheckSteps.onServer("Call the plumber").id, 9));   // synced, yet
        assertEquals("nothing written without a chosen calendar", "", events());
        // Still only the seeded calendar, so the app created no calendar of its own while its
        // calendar option was off.
        assertEquals(1, DatabaseUtils.queryNumEntries(sDb, "Calendars"));

        reminders = SettingsUi.tapPref(SettingsUi.openSettings(main), "REMINDERS_PREFERENCE_SCREEN");
        SettingsUi.tapPref(reminders, "REMINDERS_GOOGLE_CALENDAR");
        // Turns on writing to device calendars, then opens the calendar picker.
        SettingsUi.tapPref(reminders, "REMINDERS_GOOGLE_CALENDARS_LIST");
        AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = pick.getListView();
        // Checks the row whose text is "Work"; performItemClick accepts a null view here.
        for (int i = 0; i < list.getCount(); i++) if ("Work".contentEquals((CharSequence) list.getItemAtPosition(i))) list.performItemClick(null, i, i);
        pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        reminders.onBackPressed();
        AppHost.settle().onBackPressed();
        main = AppHost.settle();

        noteWithReminder(main, "Pay the rent", t2);
        main = sync();
        // Events come as "title@minute;"; only the new note's reminder is written, as the
        // plumber's has not changed since the last sync.
        assertEquals("Reminder: Pay the rent@" + t2.getTimeInMillis() / 60000 + ";", events());

        // The plumber's reminder moves to another day: now it has its event too.
        Activity note = Users.open(main, "Call the plumber");
        // Opens the reminder editor from the note's "Remind ..." row; tap climbs to the clickable
        // ancestor first.
        Activity edit = tap(reminderRow(note));
        CheckSteps.pickDateTime(edit, t3);
        shadowOf(edit).clickMenuItem(R.id.action_done);
        close(AppHost.settle());
        main = sync();
        // Ordered by start time: t2 (day two) comes before t3 (day three).
        assertEquals("Reminder: Pay the rent@" + t2.getTimeInMillis() / 60000 + ";Reminder: Call the plumber@" + t3.getTimeInMillis() / 60000 + ";", events());

        // The rent's reminder moves, the plumber's is removed.
        note = Users.open(main, "Pay the rent");
        edit = tap(reminderRow(note));
        CheckSteps.pickDateTime(edit, t1);
        shadowOf(edit).clickMenuItem(R.id.action_done);
        close(AppHost.settle());
        note = Users.open(main, "Call the plumber");
        View row = ItemSteps.rowOf(note, ((TextView) reminderRow(note)).getText().toString());
        // Removes the reminder through the row's popup menu; the removal waits for the confirm
        // dialog below.
        ItemSteps.popup(note, row.findViewById(R.id.context_view), R.id.menu_remove);
        for (Fragment f : ((FragmentActivity) note).getSupportFragmentManager().getFragments()) {
            // Presses OK on every ConfirmDialog among the note's fragments.
            if (f instanceof ConfirmDialog) ((ConfirmDialog) f).okView.performClick();
        }
        close(AppHost.settle());
        sync();
        // The rent's event moved to t1 and the plumber's event is gone.
        assertEquals("Reminder: Pay the rent@" + t1.getTimeInMillis() / 60000 + ";", events());
        // The app has made one calendar of its own by now, next to the seeded Work calendar.
        assertEquals("the chosen calendar and one app calendar", 2, DatabaseUtils.queryNumEntries(sDb, "Calendars"));
    }

    /** The note's row that shows its reminder ("Remind ..."). */
    private static View reminderRow(Activity note) {
        // Searches depth-first in child order and returns the first TextView whose text starts
        // with "Remind ".
        View found = findPrefix(note.getWindow().getDecorView(), "Remind ");
        if (found == null) throw new AssertionError(AppHost.describe(note));
        return found;
    }

    private static Activity tap(View view) {
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        view.performClick();
        // Returns whatever activity is on top once the click has settled.
        return AppHost.settle();
    }

    private static View findPrefix(View view, String prefix) {
        // A matching TextView is returned before any recursion, so its own children are never
        // searched.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(prefix)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findPrefix(((ViewGroup) view).getChildAt(i), prefix);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Saves the note and closes it (the toolbar button saves, then closes). */
    static void close(Activity note) {
        CheckSteps.save(note);
        // Compared by identity: a second save is made only when the first left this same note on
        // top.
        if (AppHost.top() == note) CheckSteps.save(note);
    }

    private static Calendar at(int days, int hour) {
        Calendar c = Calendar.getInstance();
        // Only the hour and minute are set, so seconds and milliseconds come from the current
        // time.
        c.add(Calendar.DATE, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        return c;
    }

    /** A new note with a reminder at the time, saved and closed. */
    private static void noteWithReminder(Activity main, String text, Calendar due) throws Exception {
        setReminder(reminderFor(main, text), due);
    }

    /** The reminder screen of a new note. */
    private static Activity reminderFor(Activity main, String text) throws Exception {
        // The same attach call with 5 opens ReminderSettingsActivity in ReminderNoteTest.
        return CheckSteps.attach(CheckSteps.newNote(main, text), 5);
    }

    /** Sets the reminder's time, then saves and closes its note. */
    private static void setReminder(Activity reminder, Calendar due) {
        CheckSteps.pickDateTime(reminder, due);
        shadowOf(reminder).clickMenuItem(R.id.action_done);
        close(AppHost.settle());
    }

    private static Activity sync() {
        return com.symezo.android.jobs.sync.JobSteps.sync();
    }

    /** The events of the Work calendar as "title@minute;", by time. */
    private static String events() {
        StringBuilder sb = new StringBuilder();
        // Only events in the calendar shown as "Work", so events in the app's own calendar are
        // left out.
        try (Cursor c = sDb.rawQuery("SELECT title, dtstart FROM Events e JOIN Calendars c ON e.calendar_id = c._id"
                + " WHERE c.calendar_displayName = 'Work' ORDER BY dtstart", null)) {
            while (c.moveToNext()) sb.append(c.getString(0)).append('@').append(c.getLong(1) / 60000).append(';');
        }
        return sb.toString();
    }

    /** The device's calendar provider, as far as the app reads and writes it: calendars, events, their reminders. */
    public static class CalendarProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            // An in-memory SQLite database, created afresh by each onCreate and shared through the
            // static field.
            sDb = SQLiteDatabase.create(null);
            // Apart from _id, the columns have no declared type, which SQLite accepts; the same
            // holds for the Reminders columns below.
            sDb.execSQL("CREATE TABLE Calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + TextUtils.join(",", new String[]{
                    Calendars.ACCOUNT_NAME, Calendars.ACCOUNT_TYPE, Calendars.NAME, Calendars.CALENDAR_DISPLAY_NAME,
                    Calendars.CALENDAR_COLOR, Calendars.VISIBLE, Calendars.OWNER_ACCOUNT, Calendars.CALENDAR_ACCESS_LEVEL,
                    Calendars.SYNC_EVENTS, Calendars.CALENDAR_TIME_ZONE, Calendars.CAN_PARTIALLY_UPDATE, Calendars.CAL_SYNC1}) + ")");
            sDb.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + TextUtils.join(",", new String[]{
                    Events.CALENDAR_ID + " INTEGER", Events.TITLE, Events.DESCRIPTION, Events.DTSTART + " INTEGER", Events.DTEND + " INTEGER",
                    Events.ALL_DAY + " INTEGER", Events.EVENT_TIMEZONE, Events.HAS_ALARM + " INTEGER", Events.RRULE,
                    Events.SYNC_DATA9 + " TEXT", Events.SYNC_DATA10 + " TEXT"}) + ")");
            sDb.execSQL("CREATE TABLE Reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Reminders.EVENT_ID + "," + Reminders.MINUTES + "," + Reminders.METHOD + ")");
            // Events are read with their calendar's account, as the real provider's view gives them.
            sDb.execSQL("CREATE VIEW EventsView AS SELECT e.*, c." + Calendars.ACCOUNT_NAME
                    + " FROM Events e JOIN Calendars c ON e." + Events.CALENDAR_ID + " = c._id");
            // Returning true marks the provider as loaded.
            return true;
        }

        private static String table(Uri uri) {
            String path = uri.getPathSegments().get(0);
            // Capitalises the first path segment to get the table: .../events/7 gives "Events",
            // .../calendars gives "Calendars". The path must have at least one segment.
            return path.substring(0, 1).toUpperCase() + path.substring(1);
        }

        private static String where(Uri uri, String selection) {
            // A second path segment means a single row, and its id is parsed from the last
            // segment.
            if (uri.getPathSegments().size() < 2) return selection;
            String byId = "_id = " + ContentUris.parseId(uri);
            // E.g. events/7 with "title = ?" gives "_id = 7 AND (title = ?)"; an empty selection
            // gives "_id = 7" alone.
            return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            String table = table(uri);
            // Event queries go to EventsView so each row also has its calendar's account_name.
            return sDb.query("Events".equals(table) ? "EventsView" : table, projection, where(uri, selection), selectionArgs, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Any query part of the URI is dropped before the new row id is appended. A failed
            // insert returns -1, giving a URI ending in /-1.
            return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), sDb.insert(table(uri), null, values));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Update and delete also honour an id in the URI through where().
            return sDb.update(table(uri), values, where(uri, selection), selectionArgs);
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return sDb.delete(table(uri), where(uri, selection), selectionArgs);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
