/*
 * Exercises the templates' sheet. A GDL is made, saved as a template and synced, and its row on
 * the templates' home is tapped. The sheet's first action opens the naming dialog, and the named
 * copy is checked on the server. The templates and assertCopied helpers are package-visible and
 * reused by the activate test. assertCopied waits on the server until the named item's sorted
 * child names match, then asserts that the item is an enhanced GDL rather than a template.
 */
package com.symezo.android.jobs.checklists;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.api.models.ItemModel;
import com.symezo.android.ui.dialogs.CreateGroupDoListDialog;
import com.symezo.android.ui.dialogs.TemplateBottomSheetDialogFragment;
import com.symezo.android.ui.views.PopupMenuView;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import com.symezo.android.jobs.settings.SettingsUi;

/** J-TPL-1: a template's row opens its actions sheet; "create" makes a new GDL from it, named in the dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class})
public class CheckTemplateSheetTest {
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
    public void templateSheet() throws Exception {
        Activity home = templates(server, "Onboarding", "Laptop", "Badge");
        home = SettingsUi.tapText(home, "Onboarding");
        // Returns null when no sheet is found, so the assertNotNull below reports the screen dump
        // instead of an NPE.
        TemplateBottomSheetDialogFragment sheet = sheet(home);
        assertNotNull(AppHost.describe(home), sheet);
        RecyclerView actions = CheckSubChecklistTest.recycler(sheet.getDialog().getWindow().getDecorView());
        // Row 0 of the sheet's actions is create; the activate test's editTemplate uses row 1 for
        // edit.
        CheckSteps.row(actions, 0).performClick();                     // create a GDL from the template
        AppHost.settle();
        assertNotNull(CheckSteps.dialog(home, CreateGroupDoListDialog.class));
        CheckSteps.tapDialogText(home, R.id.dialogEditTextContent, "Onboarding Ben");
        CheckSteps.tapDialog(home, R.id.okTextView);
        assertCopied("Onboarding Ben", "Laptop", "Badge");
    }

    /** Signs up, makes a GDL with the rows, saves it as a template and gives the home screen of templates. */
    static Activity templates(StubServer server, String name, String... rows) throws Exception {
        Activity main = CheckSteps.signUpWithGdl(server, "ann@example.com");
        // The GDL must reach the server before it can be saved as a template from its menu.
        main = CheckSteps.saveAndSync(CheckSteps.newGdl(main, name, rows));
        main = SettingsUi.tapText(main, "Group do-lists");
        Activity list = SettingsUi.tapText(main, name);
        PopupMenuView overflow = CheckSteps.itemFragment(list).overflowMenu;
        overflow.performClick();
        AppHost.settle();
        // Same reflective read of the popup's private menu as in CheckTemplateSaveTest.
        Field field = PopupMenuView.class.getDeclaredField("mMenuBuilder");
        field.setAccessible(true);
        MenuBuilder menu = (MenuBuilder) field.get(overflow);
        menu.performItemAction(menu.findItem(R.id.template), 0);
        AppHost.settle();
        // Syncs so the template arrives back from the server and returns the screen the sync
        // leaves on top.
        return com.symezo.android.jobs.sync.JobSteps.sync();
    }

    /** The new GDL on the server is no template and holds the template's rows, once the app's calls have reached it. */
    static void assertCopied(String name, String... rows) {
        List<String> expected = new ArrayList<>();
        Collections.addAll(expected, rows);
        Collections.sort(expected);
        // Polls until the server's rows match. The assertion below repeats the comparison, so a
        // timeout still fails with a readable expected-versus-actual message.
        AppHost.settleUntil(() -> expected.equals(rowsOnServer(name)));
        ItemModel gdl = CheckSteps.onServer(name);
        // The message prints both flags, so a failure shows which one is wrong.
        assertTrue("enhanced " + gdl.enhanced + ", template " + gdl.template, gdl.enhanced && !gdl.template);
        assertEquals(expected, rowsOnServer(name));
    }

    /** The names of the rows of the item on the server, sorted; none while it isn't there. */
    private static List<String> rowsOnServer(String name) {
        ItemModel[] all = CheckSteps.api().getUpdates(-1L, 500, 0).items;
        List<String> names = new ArrayList<>();
        for (ItemModel gdl : all) {
            // Rows of every item with this name are pooled, so callers pass a name no other item
            // uses; for example "Onboarding" itself would also match the template.
            if (!name.equals(gdl.name)) continue;
            for (ItemModel item : all) if (item.parentId == gdl.id) names.add(item.name);
        }
        Collections.sort(names);
        return names;
    }

    private static TemplateBottomSheetDialogFragment sheet(Activity activity) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            for (Fragment c : f.getChildFragmentManager().getFragments()) {
                if (c instanceof TemplateBottomSheetDialogFragment) return (TemplateBottomSheetDialogFragment) c;
            }
        }
        return null;
    }
}
