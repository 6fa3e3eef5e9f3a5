/*
 * Checks the first sync on a new phone for an account that already has two reminders on the
 * server. The account is registered and seeded straight through the API. Signing in then has to
 * reach FirstSyncActivity, which asks for calendar access with request code 10. Once access is
 * granted, the last service the screen started is run by hand as ForegroundSyncService, and the
 * main screen must follow. Both reminders must end up as events at their exact times, under the
 * account name "com.symezo". The calendar store is the in-memory provider from
 * ReminderCalendarSyncTest, here with no calendar seeded.
 */
package com.symezo.android.jobs.reminders;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.symezo.android.AppHost;
import com.symezo.android.AuthFlow;
import com.symezo.android.R;
import com.symezo.android.api.SymezoApiImpl;
import com.symezo.android.api.models.AttachmentModel;
import com.symezo.android.api.models.ItemModel;
import com.symezo.android.api.models.UserModel;
import com.symezo.android.jobs.checklists.CheckSteps;
import com.symezo.android.service.ForegroundSyncService;
import com.symezo.android.ui.activities.FirstSyncActivity;
import com.symezo.android.ui.activities.MainActivity;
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

import java.util.Calendar;

import static com.symezo.android.jobs.sync.JobSteps.rootServerId;
import static com.symezo.android.jobs.sync.JobSteps.seed;
import static com.symezo.android.jobs.sync.JobSteps.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J-REM-4 at the first sync: signing in on a new phone to an account with reminders, the first-sync
 * screen asks for the calendar; once allowed, the foreground service writes the reminders into the
 * app's own calendar (on by default) and the main screen opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class})
public class ReminderFirstSyncCalendarTest {
    // A fresh stub server for each test, stopped in tearDown.
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        // No calendar is seeded here, so the only calendar the events can belong to is one the app
        // creates.
        Robolectric.setupContentProvider(ReminderCalendarSyncTest.CalendarProvider.class, "com.android.calendar");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstSyncWritesRemindersToTheAppCalendar() {
        // Registers directly through an API session and blocks for the result; no UI is involved
        // yet.
        UserModel user = session(null).registerNewUser("bob@example.com", "secret1").toBlocking().single();
        SymezoApiImpl phone = session(user.userToken);
        long inbox = rootServerId(phone, "inbox");
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DATE, 1);
        due.set(Calendar.SECOND, 0);
        // Whole minutes, so the exact millisecond values below can be compared with dtstart
        // directly.
        due.set(Calendar.MILLISECOND, 0);
        for (String name : new String[]{"Dentist", "Car service"}) {
            ItemModel note = seed(phone, name, inbox, false);
            // The first note is due tomorrow plus one hour and the second tomorrow plus two hours;
            // after the loop `due` holds the second time.
            due.add(Calendar.HOUR, 1);
            phone.createNewAttachment(note.id, "", 9, new AttachmentModel.DateTimeData(due.getTimeInMillis(), 0, name, null).toJson(),
                    0, 0, System.currentTimeMillis());
        }

        Activity screen = AuthFlow.signIn(AppHost.launch(), "bob@example.com", "secret1");
        // Settles up to 30 times waiting for the explanation dialog; if it never shows, the
        // assertion below reports the screen.
        for (int i = 0; i < 30 && CheckSteps.dialog(screen, PermissionExplanationDialogFragment.class) == null; i++) screen = AppHost.settle();
        assertTrue(AppHost.describe(screen), screen instanceof FirstSyncActivity);
        CheckSteps.tapDialog(screen, R.id.btn_allow);
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // The first-sync screen must ask with request code 10; the result is fed back with the
        // same code.
        assertEquals(10, asked.requestCode);
        // The user grants what the app asks for.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // The results array is all zeros after being created, and 0 means granted.
        screen.onRequestPermissionsResult(10, asked.requestedPermissions, new int[asked.requestedPermissions.length]);   // all 0, granted
        // The system runs the service the screen started.
        Intent service = null;
        // Drains the queue of started services and keeps the last one.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) service = next;
        assertNotNull(service);
        // Creates the service and delivers one start command (flags 0, startId 1) on the test
        // thread.
        Robolectric.buildService(ForegroundSyncService.class, service).create().startCommand(0, 1);
        Activity main = AppHost.settle();
        // Settles up to 20 more times until the main screen is on top.
        for (int i = 0; i < 20 && !(main instanceof MainActivity); i++) main = AppHost.settle();
        assertTrue(AppHost.describe(main), main instanceof MainActivity);

        StringBuilder events = new StringBuilder();
        // Reads through the content resolver, so the query passes through the provider and
        // EventsView, which supplies account_name.
        try (Cursor c = app.getContentResolver().query(android.provider.CalendarContract.Events.CONTENT_URI,
                new String[]{"title", "dtstart", "account_name"}, null, null, "dtstart")) {
            while (c.moveToNext()) events.append(c.getString(0)).append('@').append(c.getLong(1)).append(' ').append(c.getString(2)).append(';');
        }
        // The first event is one hour (3 600 000 ms) before the second.
        long second = due.getTimeInMillis(), first = second - 3600000L;
        // Both events are ordered by start time and both carry the account name "com.symezo".
        assertEquals("Dentist@" + first + " com.symezo;Car service@" + second + " com.symezo;", events.toString());
    }
}
