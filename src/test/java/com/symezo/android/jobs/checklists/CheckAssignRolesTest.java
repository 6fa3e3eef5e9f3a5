/*
 * Signs up with a GDL, creates the company Acme with roles Driver and Packer through the API, and
 * builds the checklist Move with rows Van, Boxes and Keys, which is synced and then added to the
 * company on the server. Opening Move from the company's group, the test checks that assign roles
 * is shown but disabled. It then gives the rows roles through their details and, in
 * AssignRolesActivity, assigns the user to Driver. After save and sync it checks the assignees in
 * the local database and on the server. The helpers poll with sleep and settle because the screens
 * load asynchronously, and pick also sends the app Home and back to check that the sheet survives.
 */
package com.symezo.android.jobs.checklists;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.api.models.AttachmentModel;
import com.symezo.android.db.rows.AttachmentRow;
import com.symezo.android.db.rows.ItemRow;
import com.symezo.android.ui.activities.AssignRolesActivity;
import com.symezo.android.ui.fragments.AssignBottomSheetDialogFragment;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import com.symezo.android.jobs.settings.SettingsUi;

/** J-CHK-7: two rows of a company GDL take the role "Driver"; assign roles gives the role's rows one assignee. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class})
public class CheckAssignRolesTest {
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
    public void assignRoles() throws Exception {
        Activity main = CheckSteps.signUpWithGdl(server, "ann@example.com");
        long company = server.addCompany("ann@example.com", "Acme");
        CheckSteps.api().createRole(company, "Driver").toBlocking().first();
        CheckSteps.api().createRole(company, "Packer").toBlocking().first();
        // The GDL must be saved and synced first, because addToCompany uses the server id that
        // onServer looks up by name.
        main = CheckSteps.saveAndSync(CheckSteps.newGdl(main, "Move", "Van", "Boxes", "Keys"));
        server.addToCompany("ann@example.com", company, CheckSteps.onServer("Move").id);
        // The refresh brings down the company membership, so that Acme's group with Move appears
        // on the main screen.
        main = CheckSteps.refresh(main);
        Activity list = SettingsUi.tapText(SettingsUi.tapText(main, "Acme"), "Move");     // from the company's group
        View assignRoles = CheckSteps.itemFragment(list).getView().findViewById(R.id.assign_roles);
        assertTrue(AppHost.describe(list), assignRoles.isShown());
        assertFalse("no row has a role yet", assignRoles.isEnabled());

        list = role(list, "Van", "Driver");
        list = role(list, "Boxes", "Driver");
        list = role(list, "Keys", "Packer");
        // After the roles have been given, the same button view is now enabled.
        assertTrue(assignRoles.isEnabled());
        assignRoles.performClick();
        Activity roles = AppHost.settle();
        assertTrue(AppHost.describe(roles), roles instanceof AssignRolesActivity);
        RecyclerView rows = (RecyclerView) roles.findViewById(R.id.rv_roles);
        // Waits up to 30 rounds of 100 ms for at least two role rows, since the list fills
        // asynchronously.
        for (int i = 0; i < 30 && rows.getAdapter().getItemCount() < 2; i++) {
            CheckSteps.sleep(100);
            AppHost.settle();
        }
        // An id of 0 makes position search the whole row for the text.
        CheckSteps.row(rows, position(rows, 0, "Driver")).performClick();
        pick(roles, "ann@example.com");
        // Looked up again after pick, because pick went Home and back and the list may have been
        // rebuilt.
        int driver = position(rows, 0, "Driver");
        assertTrue("the roles stay after Home and back\n" + AppHost.describe(roles), driver >= 0);
        // The row with the Driver text is the same row that shows the e-mail, so the assignee
        // landed on that role's row.
        assertEquals("the role's row shows its assignee", driver, position(rows, 0, "ann@example.com"));
        roles.onBackPressed();
        // Back from the roles screen settles on the checklist, and saveAndSync sends the
        // assignments to the server.
        CheckSteps.saveAndSync(AppHost.settle());

        long gdl = CheckSteps.itemFragment(list).getModel().getId();
        // Keys has the role Packer, but only Driver was given an assignee, so Keys shows "-".
        assertEquals(Arrays.asList("Van ann@example.com", "Boxes ann@example.com", "Keys -"), assigneesInDb(gdl));
        for (String row : new String[]{"Van", "Boxes"}) {
            // Attachments of type 21 are the ones that carry AssignData, matching what
            // assigneesInDb reads locally.
            AttachmentModel assign = CheckSteps.attachmentOnServer(CheckSteps.onServer(row).id, 21);
            assertNotNull(row + " assigned on the server", assign);
            assertEquals("ann@example.com", AttachmentModel.AssignData.fromJson(assign.data).assign.email);
        }
        assertEquals(null, CheckSteps.attachmentOnServer(CheckSteps.onServer("Keys").id, 21));
    }

    /** The row's details, its assignee row, then the role in the sheet; back to the checklist. */
    private static Activity role(Activity list, String rowText, String role) {
        Activity details = CheckSteps.openDetails(list, rowText);
        RecyclerView props = (RecyclerView) details.findViewById(R.id.recycler);
        for (int i = 0; i < props.getAdapter().getItemCount(); i++) {
            // Taps every row whose view type is 4; the loop does not stop at the first match.
            if (props.getAdapter().getItemViewType(i) == 4) CheckSteps.row(props, i).performClick();
        }
        AppHost.settle();
        pick(details, role);
        details.onBackPressed();
        return AppHost.settle();
    }

    /** Taps the row of the shown assign sheet that holds the text, after the user has been away (Home) and back. */
    private static void pick(Activity activity, String text) {
        AssignBottomSheetDialogFragment sheet = null;
        // Polls up to 30 rounds of 100 ms until the assign sheet is attached to the activity.
        for (int i = 0; i < 30 && sheet == null; i++) {
            CheckSteps.sleep(100);
            AppHost.settle();
            sheet = CheckSteps.dialog(activity, AssignBottomSheetDialogFragment.class);
        }
        assertNotNull(AppHost.describe(activity), sheet);
        RecyclerView list = CheckSubChecklistTest.recycler(sheet.getDialog().getWindow().getDecorView());
        // The text is checked once before Home and once after coming back, to show that the sheet
        // keeps its rows.
        AppHost.settleUntil(() -> position(list, 0, text) >= 0);
        assertTrue("the sheet shows " + text + "\n" + SettingsUi.describeDialog(activity), position(list, 0, text) >= 0);
        AppHost.home();
        AppHost.comeBack();
        AppHost.settleUntil(() -> position(list, 0, text) >= 0);
        assertTrue("the sheet still shows " + text + "\n" + SettingsUi.describeDialog(activity), position(list, 0, text) >= 0);
        // The position is looked up again after coming back, so the tap hits the row as it is now
        // laid out.
        CheckSteps.row(list, position(list, 0, text)).performClick();
        AppHost.settle();
    }

    /** The position of the first row showing the text (in the view with the id, or anywhere for 0); -1 if none. */
    private static int position(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = CheckSteps.row(list, i);
            // With id 0 the whole row is searched; otherwise only the child view with that id is
            // searched. A non-null result from find means the text is there.
            if (SettingsUi.find(id == 0 ? row : row.findViewById(id), text) != null) return i;
        }
        return -1;
    }

    /** "row email" for each row of the GDL in the app's database, "row -" for a row with no assignee. */
    private static List<String> assigneesInDb(long gdl) {
        List<String> out = new ArrayList<>();
        // Reads the GDL's rows by local id, then each row's attachments. When a row has several
        // type-21 attachments, the last one read sets the e-mail.
        for (ItemRow row : AppManager.getInstance().getReaderFactory().reader(ItemRow.class)
                .toList(AppManager.getInstance().getUIDataProvider().getCheckListByLocalId(gdl))) {
            String email = "-";
            for (AttachmentRow a : AppManager.getInstance().getReaderFactory().reader(AttachmentRow.class).toList(
                    AppManager.getInstance().getUIDataProvider().getAttachmentListByItemsLocalIds(new String[]{String.valueOf(row.getId())}))) {
                if (a.getType() == 21) email = AttachmentModel.AssignData.fromJson(a.getData()).assign.email;
            }
            // The list follows the row order that getCheckListByLocalId returns, which the test
            // expects to be Van, Boxes, Keys.
            out.add(row.getName() + " " + email);
        }
        return out;
    }
}
