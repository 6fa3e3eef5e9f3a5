/*
 * Checks that reminders created on the server arrive with a sync as local alarms, and what those
 * alarms do. Two reminders are put on the server, one two hours ahead and one a day in the past.
 * After a refresh, exactly one alarm is expected, at the future time, with BootReceiver enabled.
 * Firing the alarm must post a "Dentist" notification whose content intent opens the note.
 * Clearing the alarm and then sending a boot broadcast must re-arm it at the same time. Finally
 * the reminder is moved a day later in the note's editor and synced, and the single alarm must
 * follow it while BootReceiver stays enabled.
 */
package com.symezo.android.jobs.reminders;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.symezo.android.AppHost;
import com.symezo.android.R;
import com.symezo.android.api.models.AttachmentModel;
import com.symezo.android.api.models.ItemModel;
import com.symezo.android.jobs.checklists.CheckSteps;
import com.symezo.android.receivers.BootReceiver;
import com.symezo.android.ui.activities.ItemActivity;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J-REM-5: reminders set on another device come with the sync as local alarms (no calendar access);
 * the alarm shows the notification that opens the note, and a reboot re-arms the alarms through BootReceiver,
 * which stays on after a reminder is edited.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class})
public class ReminderAlarmTest {
    // A fresh stub server for each test; started in setUp and stopped in tearDown.
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void alarmNotificationAndReboot() throws Exception {
        Activity main = CheckSteps.signUp("ann@example.com");
        // Now plus two hours, with the milliseconds dropped: e.g. 1 700 000 000 123 ms becomes (1
        // 700 000 000 + 7 200) × 1000 = 1 700 007 200 000. The alarm's trigger time is compared to
        // it exactly below.
        long due = (System.currentTimeMillis() / 1000 + 7200) * 1000;
        remind("Dentist", due);
        remind("Old appointment", System.currentTimeMillis() - 86400000L);   // in the past: no alarm
        // Both reminders were written straight to the server, so the device learns of them only
        // through this refresh.
        main = CheckSteps.refresh(main);

        Context app = RuntimeEnvironment.getApplication();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(alarmManager);
        // Exactly one alarm: the past reminder must not be scheduled at all.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(due, alarm.getTriggerAtMs());
        ComponentName boot = new ComponentName(app, BootReceiver.class);
        // BootReceiver must be enabled while an alarm is armed, or the reboot step below could not
        // re-arm anything.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(boot));

        alarm.operation.send();                  // the alarm goes off
        // Settling lets the alarm's receiver post its notification before the notification manager
        // is read.
        AppHost.settle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first posted notification, so the reminder's must be the only one shown at
        // this point.
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Dentist", shadowOf(shown).getContentTitle().toString());
        shown.contentIntent.send();
        // The content intent must open the note itself; `opened` is reused below as the screen the
        // edit starts from.
        Activity opened = AppHost.settle();
        assertTrue(AppHost.describe(opened), opened instanceof ItemActivity);

        alarmManager.cancel(alarm.operation);   // a reboot clears the alarms
        assertNull(alarms.peekNextScheduledAlarm());
        // The boot broadcast is addressed explicitly to BootReceiver, so only that receiver
        // handles it.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setComponent(boot));
        AppHost.settle();
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The re-armed alarm must keep the original due time, not a time worked out from the
        // moment of the reboot.
        assertEquals(due, alarms.peekNextScheduledAlarm().getTriggerAtMs());

        // The Dentist moves a day on, edited in the note: its alarm moves, and a reboot would still re-arm it.
        Calendar later = Calendar.getInstance();
        // One day (86 400 000 ms) after the first due time; from here on only the minute is
        // compared.
        later.setTimeInMillis(due + 86400000L);
        // Taps the note's row reading "Repeats does not repeat" to open the reminder editor from
        // the note screen.
        Activity reminder = com.symezo.android.jobs.settings.SettingsUi.tapText(opened, "Repeats does not repeat");
        CheckSteps.pickDateTime(reminder, later);
        shadowOf(reminder).clickMenuItem(R.id.action_done);
        // Saves and closes the note; close saves a second time if the first tap left the note on
        // top.
        ReminderCalendarSyncTest.close(AppHost.settle());
        com.symezo.android.AppManager.getInstance().getAccount().requestSync(0L);
        // All three conditions must hold at once: one alarm, at the new minute (millis / 60000),
        // with BootReceiver still enabled. A stale alarm or a disabled receiver keeps the wait
        // going.
        AppHost.settleUntil(() -> alarms.getScheduledAlarms().size() == 1 && alarms.peekNextScheduledAlarm().getTriggerAtMs() / 60000 == later.getTimeInMillis() / 60000
                && app.getPackageManager().getComponentEnabledSetting(boot) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        assertEquals(later.getTimeInMillis() / 60000, alarms.peekNextScheduledAlarm().getTriggerAtMs() / 60000);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(boot));
    }

    /** A note with a reminder, put on the server as another device of the same user would. */
    private static void remind(String title, long millis) {
        // Stays -1 if no root is named "inbox"; the note is then created with that value as its
        // parent.
        long inbox = -1;
        // Scans every root item, so if several are named "inbox" the last one wins.
        for (ItemModel root : CheckSteps.api().getRootItems()) if ("inbox".equals(root.name)) inbox = root.id;
        long now = System.currentTimeMillis();
        ItemModel note = CheckSteps.api().createItem(title, title + " at ten", inbox, now, 0, 1, 0, null, 0, 0, 0, 0xff2196f3, false, false);
        // Adds a type 9 attachment whose JSON carries the reminder time and title. This is the
        // kind of attachment the reminder tests look up on the server.
        CheckSteps.api().createNewAttachment(note.id, title, 9, new AttachmentModel.DateTimeData(millis, 0, title, null).toJson(), 0, 0, now);
    }
}
