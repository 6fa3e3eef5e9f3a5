/*
 * Opens a group do-list row's details screen, posts two comments and sets a due date three days
 * ahead through the date picker activity. It then goes back, saves the list and syncs. Finally it
 * reads the server's comments and attachments for that row. Each screen change is followed by
 * AppHost.settle(), which returns the activity now on top, and the test carries that result
 * forward as its current screen.
 */
package com.symezo.android.jobs.checklists;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.DatePicker;
import android.widget.TextView;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.api.models.AttachmentModel;
import com.symezo.android.api.models.ItemCommentModel;
import com.symezo.android.api.models.ItemModel;
import com.symezo.android.ui.activities.CheckItemActivity;
import com.symezo.android.ui.activities.DatePickerActivity;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J-CHK-1 with J-REM-2: a GDL row's details, with comments and a due date. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class})
public class CheckItemDetailsTest {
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
    public void checkItemDetails() throws Exception {
        Activity main = CheckSteps.signUpWithGdl(server, "ann@example.com");

        Activity list = CheckSteps.newGdl(main, "Camping", "Tent", "Stove");
        Activity details = CheckSteps.openDetails(list, "Tent");
        // The describe text is only the failure message, showing which screen came up instead.
        assertTrue(AppHost.describe(details), details instanceof CheckItemActivity);

        TextView comment = (TextView) details.findViewById(R.id.editComment);
        // While the comment box is empty the post button is not shown, so this checks its state
        // before any text is typed.
        assertFalse("no empty comment", details.findViewById(R.id.postView).isShown());
        comment.setText("The big one");
        details.findViewById(R.id.postView).performClick();
        comment.setText("And the pegs");
        details.findViewById(R.id.postView).performClick();
        AppHost.settle();

        RecyclerView props = (RecyclerView) details.findViewById(R.id.recycler);
        Calendar due = Calendar.getInstance();
        // For example, run on the 10th, due falls on the 13th; Calendar.add rolls over into the
        // next month when needed.
        due.add(Calendar.DATE, 3);
        for (int i = 0; i < props.getAdapter().getItemCount(); i++) {
            // Each row whose view type is 5 is clicked; the settle that follows must leave
            // DatePickerActivity on top.
            if (props.getAdapter().getItemViewType(i) == 5) CheckSteps.row(props, i).performClick();
        }
        Activity picker = AppHost.settle();
        assertTrue(AppHost.describe(picker), picker instanceof DatePickerActivity);
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DATE));
        picker.findViewById(R.id.button_ok).performClick();
        details = AppHost.settle();
        details.onBackPressed();                                    // the details go back to the checklist
        list = AppHost.settle();
        CheckSteps.save(list);
        com.symezo.android.jobs.sync.JobSteps.sync();

        ItemModel tent = onServer("Tent");
        List<String> comments = new ArrayList<>();
        for (ItemCommentModel c : CheckSteps.api().getComments(tent.id)) comments.add(c.comment);
        assertEquals(Arrays.asList("The big one", "And the pegs"), comments);
        AttachmentModel dueDate = null;
        for (AttachmentModel a : CheckSteps.api().getAttachmentsByItemIds(Collections.singletonList(String.valueOf(tent.id)))) {
            // Any attachment of type 20 counts as the due date; if several match, the last one
            // seen wins.
            if (a.type == 20) dueDate = a;
        }
        assertNotNull("the due date reached the server", dueDate);
        Calendar onServer = Calendar.getInstance();
        onServer.setTimeInMillis(AttachmentModel.DueDateData.fromJson(dueDate.data).getMillis());
        // Only the day of the month is compared, so the time of day stored on the server does not
        // matter.
        assertEquals(due.get(Calendar.DATE), onServer.get(Calendar.DATE));
        assertTrue(onServer("Camping").enhanced);
    }

    // Scans one getUpdates page for the first item with the exact name and throws AssertionError
    // if none matches.
    private static ItemModel onServer(String name) {
        for (ItemModel item : CheckSteps.api().getUpdates(-1L, 500, 0).items) if (name.equals(item.name)) return item;
        throw new AssertionError("Not on the server: " + name);
    }
}
