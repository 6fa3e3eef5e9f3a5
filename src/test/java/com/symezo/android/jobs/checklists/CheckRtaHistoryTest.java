/*
 * Checks that ticking and unticking a group do-list row is recorded and shown as history. The test
 * gives the list a time estimate through CheckSettingsTest.setRto and syncs. It reopens the list
 * from the home screen and toggles the row's checkbox on and off. After a save, sync and refresh,
 * it opens the row's details and taps the history button on the first row. The history screen
 * should list both events plus the row's creation.
 */
package com.symezo.android.jobs.checklists;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.symezo.android.AppHost;
import com.symezo.android.R;
import com.symezo.android.ui.activities.RtaHistoryActivity;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import com.symezo.android.jobs.settings.SettingsUi;

/** J-CHK-6: a GDL row checked and unchecked, synced; its details' RTA row opens the history of both. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class})
public class CheckRtaHistoryTest {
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
    public void rtaHistory() throws Exception {
        Activity main = CheckSteps.signUpWithGdl(server, "ann@example.com");
        main = CheckSteps.saveAndSync(CheckSettingsTest.setRto(CheckSteps.newGdl(main, "Camping", "Tent", "Stove")));   // events are logged under an estimate
        main = SettingsUi.tapText(main, "Group do-lists");
        Activity list = SettingsUi.tapText(main, "Camping");
        // Toggling the same checkbox on then off is meant to log two separate events, which is
        // what the count of 3 below counts on.
        check(list, "Tent", true);
        check(list, "Tent", false);
        main = CheckSteps.saveAndSync(list);
        // The pull to refresh runs before the list is reopened, so the screen shows the synced
        // state.
        CheckSteps.refresh(main);
        list = SettingsUi.tapText(main, "Camping");

        // The server must hold a type 26 attachment on the row before the history screen is
        // opened.
        org.junit.Assert.assertNotNull("the events reached the server", CheckSteps.attachmentOnServer(CheckSteps.onServer("Tent").id, 26));
        Activity details = CheckSteps.openDetails(list, "Tent");
        RecyclerView props = (RecyclerView) details.findViewById(R.id.recycler);
        // The first row of the details must have view type 13, because its history button is the
        // one tapped next.
        assertEquals(AppHost.describe(details), 13, props.getAdapter().getItemViewType(0));
        CheckSteps.row(props, 0).findViewById(R.id.button_history).performClick();
        Activity history = AppHost.settle();
        assertTrue(AppHost.describe(history), history instanceof RtaHistoryActivity);
        RecyclerView entries = (RecyclerView) history.findViewById(R.id.list);
        // The history list may fill in after the screen opens, so it polls at most 30 times at 100
        // ms, stopping early once 3 entries appear.
        for (int i = 0; i < 30 && entries.getAdapter().getItemCount() < 3; i++) {
            CheckSteps.sleep(100);
            AppHost.settle();
        }
        assertEquals("two events and the created row", 3, entries.getAdapter().getItemCount());
    }

    // Finds the first row whose text equals rowText and sets its checkbox, then settles; throws
    // AssertionError if no row matches.
    private static void check(Activity list, String rowText, boolean checked) {
        RecyclerView rows = (RecyclerView) CheckSteps.itemFragment(list).getView().findViewById(R.id.recycler_view);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            TextView text = (TextView) CheckSteps.row(rows, i).findViewById(R.id.text);
            if (text != null && rowText.contentEquals(text.getText())) {
                ((CheckBox) CheckSteps.row(rows, i).findViewById(R.id.checkbox)).setChecked(checked);
                AppHost.settle();
                return;
            }
        }
        throw new AssertionError("No row " + rowText);
    }
}
