/*
 * Adds a reminder to a new note, with a weekly repeat, and checks what reaches the server and the
 * device. On a free account the Repeat row must show PremiumDialog. After that dialog is
 * cancelled, the account type is changed directly, with an expiry 30 days ahead, and the same row
 * must open ReminderRepeatActivity. The test then saves the note and syncs. It expects the
 * reminder on the server with the chosen minute and recurring type 2. It also expects a local
 * alarm to be scheduled, as no calendar access was granted.
 */
package com.symezo.android.jobs.reminders;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.api.models.AttachmentModel;
import com.symezo.android.api.models.ItemModel;
import com.symezo.android.jobs.checklists.CheckSteps;
import com.symezo.android.ui.activities.ReminderRepeatActivity;
import com.symezo.android.ui.activities.ReminderSettingsActivity;
import com.symezo.android.ui.dialogs.PremiumDialog;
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
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J-REM-1: a reminder on a note, with its repeat; the repeat is for premium accounts only. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class})
public class ReminderNoteTest {
    // A fresh stub server for each test, stopped in tearDown.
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
    public void reminderWithRepeat() throws Exception {
        Activity main = CheckSteps.signUp("ann@example.com");
        Activity note = CheckSteps.newNote(main, "Call the plumber");
        Activity reminder = CheckSteps.attach(note, 5);
        assertTrue(AppHost.describe(reminder), reminder instanceof ReminderSettingsActivity);

        Calendar due = Calendar.getInstance();
        // Two days from now; the time of day is kept, and only the minute is checked later.
        due.add(Calendar.DATE, 2);
        CheckSteps.tapRowType(reminder, 1);             // Repeat, on a free account: upgrade first
        PremiumDialog premium = CheckSteps.dialog(reminder, PremiumDialog.class);
        assertNotNull(AppHost.describe(reminder), premium);
        CheckSteps.tapDialog(reminder, R.id.cancelTextView);
        // The expiry is now plus 30 days (86 400 000 ms × 30); no UI path is used for the upgrade.
        AppManager.getInstance().getAccount().setAccountType(1, System.currentTimeMillis() + 86400000L * 30);

        // The same row, tapped again after the upgrade, must now open the repeat screen instead of
        // the dialog.
        Activity repeat = CheckSteps.tapRowType(reminder, 1);
        assertTrue(AppHost.describe(repeat), repeat instanceof ReminderRepeatActivity);
        CheckSteps.tapRow(repeat, repeat.getString(R.string.recurring_weekly));
        // Back on the reminder screen after choosing weekly; the date and time are set after the
        // repeat.
        CheckSteps.pickDateTime(reminder, due);
        shadowOf(reminder).clickMenuItem(R.id.action_done);
        // Done returns to the note, which is then saved and synced.
        note = AppHost.settle();

        CheckSteps.save(note);
        com.symezo.android.jobs.sync.JobSteps.sync();

        AttachmentModel.DateTimeData data = AttachmentModel.DateTimeData.fromJson(reminderOnServer("Call the plumber").data);
        // Compared by minute, so seconds and milliseconds of `due` do not matter.
        assertEquals(due.getTimeInMillis() / 60000, data.getMillis() / 60000);
        // Choosing weekly is expected to be stored on the server as recurring type 2.
        assertEquals(2, data.getRecurringType());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        assertNotNull("without calendar access the reminder is a local alarm", alarms.peekNextScheduledAlarm());
    }

    private static AttachmentModel reminderOnServer(String content) {
        // Scans the items from getUpdates for the first whose content contains the text, and
        // returns that item's first type 9 attachment.
        for (ItemModel item : CheckSteps.api().getUpdates(-1L, 500, 0).items) {
            if (item.content != null && item.content.contains(content)) {
                List<AttachmentModel> attachments = CheckSteps.api().getAttachmentsByItemIds(Collections.singletonList(String.valueOf(item.id)));
                for (AttachmentModel a : attachments) if (a.type == 9) return a;
            }
        }
        // Reached when no matching item has a type 9 attachment.
        throw new AssertionError("No reminder on the server for " + content);
    }
}
