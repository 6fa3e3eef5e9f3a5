/*
 * Drives a reminder setup end to end under Robolectric, against a stub server that is started
 * before each test and stopped after it, and then checks what the server stored. The first test
 * signs up and sets the account type with an expiry thirty days out. It builds a list, opens a
 * row's details, walks the reminder and repeat screens to choose a custom rule of every 3 days,
 * saves and syncs, and reads the resulting attachment back from the server. The second test calls
 * the description builder directly, with no screens and no server.
 */
package com.symezo.android.jobs.reminders;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.NumberPicker;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.api.models.AttachmentModel;
import com.symezo.android.jobs.checklists.CheckSteps;
import com.symezo.android.ui.activities.ReminderRepeatActivity;
import com.symezo.android.ui.activities.ReminderSettingsActivity;
import com.symezo.android.ui.dialogs.PickerBottomSheetDialog;
import com.symezo.android.ui.models.RecurringViewModel;
import com.symezo.android.utils.RecurringUtils;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J-REM-3: a custom recurring task (every 3 days) on a GDL row, from its details, on a premium account. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class})
public class ReminderRecurringTaskTest {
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
    public void recurringTask() throws Exception {
        Activity main = CheckSteps.signUpWithGdl(server, "ann@example.com");
        // 86400000L is one day in milliseconds, so the expiry is thirty days from now.
        AppManager.getInstance().getAccount().setAccountType(1, System.currentTimeMillis() + 86400000L * 30);
        Activity list = CheckSteps.newGdl(main, "Office", "Water the plants", "Order paper");
        Activity details = CheckSteps.openDetails(list, "Water the plants");

        RecyclerView props = (RecyclerView) details.findViewById(R.id.recycler);
        // Clicks every details row whose view type is 12 rather than a fixed position, so row
        // order does not matter; if no row has that type, nothing opens and the assertion below
        // fails.
        for (int i = 0; i < props.getAdapter().getItemCount(); i++) {
            if (props.getAdapter().getItemViewType(i) == 12) CheckSteps.row(props, i).performClick();
        }
        Activity reminder = AppHost.settleUntil(() -> AppHost.top() instanceof ReminderSettingsActivity);
        assertTrue(AppHost.describe(reminder), reminder instanceof ReminderSettingsActivity);
        // The start is tomorrow at the current time of day, and it is kept so it can be compared
        // with the stored millis at the end.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, 1);
        CheckSteps.pickDateTime(reminder, start);
        Activity repeat = CheckSteps.tapRowType(reminder, 1);
        assertTrue(AppHost.describe(repeat), repeat instanceof ReminderRepeatActivity);
        CheckSteps.tapRow(repeat, repeat.getString(R.string.recurring_custom));
        CheckSteps.tapRow(repeat, repeat.getString(R.string.repeat_custom_every));
        // The interval picker is a bottom-sheet fragment found by its TAG; setting its
        // NumberPicker to 3 and pressing apply gives the INTERVAL=3 asserted below.
        android.app.Dialog picker = ((PickerBottomSheetDialog) ((FragmentActivity) repeat).getSupportFragmentManager()
                .findFragmentByTag(PickerBottomSheetDialog.TAG)).getDialog();
        ((NumberPicker) picker.findViewById(R.id.number_picker)).setValue(3);
        picker.findViewById(R.id.btn_apply).performClick();
        // Done is pressed innermost first, on the repeat screen and then on the reminder screen,
        // with a settle between them so the next screen is on top.
        shadowOf(repeat).clickMenuItem(R.id.action_done);
        AppHost.settle();
        shadowOf(reminder).clickMenuItem(R.id.action_done);
        details = AppHost.settle();
        details.onBackPressed();
        CheckSteps.saveAndSync(AppHost.settle());

        // The sync is asynchronous, so the test waits until an attachment of type 24 exists for
        // the row's server id, then fetches it again for the assertions.
        AppHost.settleUntil(() -> CheckSteps.attachmentOnServer(CheckSteps.onServer("Water the plants").id, 24) != null);
        AttachmentModel task = CheckSteps.attachmentOnServer(CheckSteps.onServer("Water the plants").id, 24);
        assertNotNull("the recurring task reached the server", task);
        AttachmentModel.RecurringTaskData data = AttachmentModel.RecurringTaskData.fromJson(task.data);
        assertEquals(6, data.getRecurringType());
        assertEquals("FREQ=DAILY;INTERVAL=3", data.getRecurringRule());
        // Both sides are divided by 60000 to compare whole minutes, so lost seconds do not fail
        // the check; e.g. 90000000 and 90059999 both give 1500.
        assertEquals(start.getTimeInMillis() / 60000, data.getMillis() / 60000);
    }

    /** A monthly rule on the nth weekday reads as that ordinal: "last Friday", not a day of the month. */
    @Test
    public void describesTheWeekdayPosition() {
        // Uses recurring type 6, the type the first test asserts; only the end of the text is
        // checked, so the wording before it may vary.
        String text = RecurringUtils.makeDescription(new RecurringViewModel(6, "FREQ=MONTHLY;INTERVAL=1;BYSETPOS=-1;BYDAY=FR"));
        assertTrue(text, text.endsWith("on the last Friday"));
    }
}
