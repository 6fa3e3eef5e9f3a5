/*
 * Sets a group do-list's time estimate through its settings screen and checks that the value
 * reaches the server. The static setRto helper opens the settings from the list's row, opens the
 * estimate dialog and fills its two number pickers. It confirms the dialog, goes back and returns
 * the list activity. CheckRtaHistoryTest reuses setRto.
 */
package com.symezo.android.jobs.checklists;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.symezo.android.AppHost;
import com.symezo.android.R;
import com.symezo.android.api.models.AttachmentModel;
import com.symezo.android.ui.activities.ChecklistSettingsActivity;
import com.symezo.android.ui.dialogs.EditRtoDialog;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J-CHK-3: a GDL's settings row, its time estimate set in the dialog, back, saved and synced. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class})
public class CheckSettingsTest {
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
    public void checklistSettings() throws Exception {
        Activity main = CheckSteps.signUpWithGdl(server, "ann@example.com");
        Activity list = CheckSteps.newGdl(main, "Camping", "Tent", "Stove");
        // setRto returns the activity on top after leaving settings, which is the list again, so
        // save can run on it.
        list = setRto(list);
        CheckSteps.saveAndSync(list);

        // The estimate is looked up as a type 25 attachment on the list item itself, not on its
        // rows.
        AttachmentModel rto = CheckSteps.attachmentOnServer(CheckSteps.onServer("Camping").id, 25);
        assertNotNull("the estimate reached the server", rto);
        // 2 h 15 min is 2 × 3600 + 15 × 60 = 8100 seconds, and the check only requires that text
        // somewhere in the attachment's data.
        assertTrue(rto.data, rto.data.contains("8100"));
    }

    /** The list's settings row, then its time estimate of 2 h 15 min set in the dialog, then back. */
    static Activity setRto(Activity list) {
        RecyclerView rows = (RecyclerView) CheckSteps.itemFragment(list).getView().findViewById(R.id.recycler_view);
        // Waits until ChecklistSettingsActivity is on top, because a single settle may not be
        // enough for the settings screen to open.
        Activity settings = tapSettings(rows);
        assertTrue(AppHost.describe(settings), settings instanceof ChecklistSettingsActivity);

        RecyclerView settingRows = (RecyclerView) settings.findViewById(R.id.recycler);
        for (int i = 0; i < settingRows.getAdapter().getItemCount(); i++) {
            if (settingRows.getAdapter().getItemViewType(i) == 4) CheckSteps.row(settingRows, i).performClick();   // the time estimate row
        }
        AppHost.settle();
        EditRtoDialog dialog = CheckSteps.dialog(settings, EditRtoDialog.class);
        List<NumberPicker> pickers = new ArrayList<>();
        // The pickers are gathered depth-first in view order, so their order in the list follows
        // the layout.
        pickers(dialog.getDialog().getWindow().getDecorView(), pickers);
        pickers.get(0).setValue(2);                                    // 2 h 15 min
        pickers.get(1).setValue(3);
        CheckSteps.tapDialog(settings, R.id.okTextView);
        // After OK the settings list must have 6 rows; the failure message says the extra row is a
        // delete row for the estimate.
        assertEquals("a delete row comes with the estimate", 6, settingRows.getAdapter().getItemCount());
        settings.onBackPressed();
        return AppHost.settle();
    }

    private static Activity tapSettings(RecyclerView rows) {
        CheckSteps.row(rows, CheckSteps.positionWith(rows, R.id.settingsView)).findViewById(R.id.settingsView).performClick();
        // Keeps settling until the settings screen is on top.
        return AppHost.settleUntil(() -> AppHost.top() instanceof ChecklistSettingsActivity);
    }

    private static void pickers(View view, List<NumberPicker> found) {
        // NumberPicker is itself a ViewGroup, so it is tested first; its inner views are then not
        // searched, and each picker is added once.
        if (view instanceof NumberPicker) found.add((NumberPicker) view);
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) pickers(((ViewGroup) view).getChildAt(i), found);
        }
    }
}
