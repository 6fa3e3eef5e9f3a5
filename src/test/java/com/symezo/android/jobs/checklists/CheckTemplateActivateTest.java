/*
 * Covers the template screen's activate button. The first test blanks the template's two rows and
 * checks that activation is refused with a toast and no naming dialog. It then restores text in
 * both rows, names the copy in the dialog, and checks the server copy and that the screen closes.
 * The second test deletes the template on the server behind the app's back, then checks that
 * activation ends in a message dialog and the screen stays open. Both start from editTemplate,
 * which reuses the sign-up and template-making path of CheckTemplateSheetTest.
 */
package com.symezo.android.jobs.checklists;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.symezo.android.AppHost;
import com.symezo.android.R;
import com.symezo.android.api.models.ItemModel;
import com.symezo.android.ui.dialogs.CreateGroupDoListDialog;
import com.symezo.android.ui.dialogs.MessageDialog;
import com.symezo.android.ui.dialogs.TemplateBottomSheetDialogFragment;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import com.symezo.android.jobs.settings.SettingsUi;

/** J-TPL-3: a template opened from its sheet ("edit"), then its "activate" button makes a GDL from it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class})
public class CheckTemplateActivateTest {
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
    public void activateTemplate() throws Exception {
        Activity template = editTemplate();
        RecyclerView rows = (RecyclerView) CheckSteps.itemFragment(template).getView().findViewById(R.id.recycler_view);
        // The first row with a text view and the row after it hold the template's two rows, Laptop
        // and Badge.
        int first = CheckSteps.positionWith(rows, R.id.text);
        text(rows, first, "");                                         // no rows with text: refused with a message
        text(rows, first + 1, "");
        // The click is followed by a settle so the refusal toast and any dialog are in place
        // before the assertions.
        template.findViewById(R.id.activate_template).performClick();
        AppHost.settle();
        assertEquals(template.getString(2131296817), ShadowToast.getTextOfLatestToast());
        // A refused activation must not open the naming dialog.
        assertNull(CheckSteps.dialog(template, CreateGroupDoListDialog.class));

        // With text back in both rows, the same button now opens the naming dialog.
        text(rows, first, "Laptop");
        text(rows, first + 1, "Badge");
        template.findViewById(R.id.activate_template).performClick();
        AppHost.settle();
        assertNotNull(CheckSteps.dialog(template, CreateGroupDoListDialog.class));
        CheckSteps.tapDialogText(template, R.id.dialogEditTextContent, "Onboarding Cat");
        CheckSteps.tapDialog(template, R.id.okTextView);
        CheckTemplateSheetTest.assertCopied("Onboarding Cat", "Laptop", "Badge");
        // The copy is confirmed on the server first, so by now the activation has finished and the
        // screen is expected to be closing.
        assertTrue("the template screen closes", template.isFinishing());
    }

    @Test
    public void activatingATemplateDeletedOnTheServerSaysSo() throws Exception {
        Activity template = editTemplate();
        // Deletes every template item directly through the API while the template screen is still
        // open, so the app still shows rows the server no longer has.
        for (ItemModel item : CheckSteps.api().getUpdates(-1L, 500, 0).items) {
            if (item.template) CheckSteps.api().deleteItem(item.id, true);   // another device deletes it
        }
        // The naming dialog still opens; the failure only surfaces after OK is tapped and the copy
        // is attempted.
        template.findViewById(R.id.activate_template).performClick();
        AppHost.settle();
        CheckSteps.tapDialogText(template, R.id.dialogEditTextContent, "Onboarding Dan");
        CheckSteps.tapDialog(template, R.id.okTextView);
        AppHost.settleUntil(() -> CheckSteps.dialog(template, MessageDialog.class) != null);   // after the copy's retries
        MessageDialog error = CheckSteps.dialog(template, MessageDialog.class);
        assertNotNull(AppHost.describe(template), error);
        // The message dialog carries its text in the "text" argument, which must equal the
        // template-deleted string.
        assertEquals(template.getString(R.string.template_has_been_deleted), error.getArguments().getString("text"));
        assertFalse("the template screen stays", template.isFinishing());
    }

    /** The templates' home, the template's sheet, then its "edit": the template's screen with its rows loaded. */
    private Activity editTemplate() throws Exception {
        // Builds the Onboarding template with two rows and opens its row on the templates' home,
        // which shows the actions sheet.
        Activity home = CheckTemplateSheetTest.templates(server, "Onboarding", "Laptop", "Badge");
        home = SettingsUi.tapText(home, "Onboarding");
        // The sheet draws in its own dialog window, so its action list is searched there rather
        // than in the activity's views.
        RecyclerView actions = CheckSubChecklistTest.recycler(sheet(home).getDialog().getWindow().getDecorView());
        CheckSteps.row(actions, 1).performClick();                     // edit the template
        Activity template = AppHost.settle();
        RecyclerView rows = (RecyclerView) CheckSteps.itemFragment(template).getView().findViewById(R.id.recycler_view);
        // Settles at most 40 times while the adapter is empty; if the rows still have not arrived,
        // the template is returned anyway and the caller's row lookup fails.
        for (int i = 0; i < 40 && rows.getAdapter().getItemCount() == 0; i++) AppHost.settle();   // rows load in the background
        return template;
    }

    // Sets a row's text and then settles, so whatever the app does on that change runs before the
    // next step.
    private static void text(RecyclerView rows, int position, String text) {
        ((TextView) CheckSteps.row(rows, position).findViewById(R.id.text)).setText(text);
        AppHost.settle();
    }

    // Searches one level of child fragments under each top-level fragment and throws an
    // AssertionError with a dump of the screen when no sheet is found.
    private static TemplateBottomSheetDialogFragment sheet(Activity activity) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            for (Fragment c : f.getChildFragmentManager().getFragments()) {
                if (c instanceof TemplateBottomSheetDialogFragment) return (TemplateBottomSheetDialogFragment) c;
            }
        }
        throw new AssertionError("No template sheet on\n" + AppHost.describe(activity));
    }
}
