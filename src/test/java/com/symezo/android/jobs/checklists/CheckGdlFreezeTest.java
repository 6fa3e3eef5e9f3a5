/*
 * Drives a group do-list's freeze flow end to end against a stub server. The test signs up with
 * group do-lists enabled, builds a list with two rows, taps freeze and cancels the first confirm,
 * then taps freeze again and confirms. It polls for the frozen message dialog, then reads the
 * server's copy of the items. The dialogText helper searches the shown dialog fragments, and then
 * Robolectric's latest dialog, for the message.
 */
package com.symezo.android.jobs.checklists;

import android.app.Activity;

import com.symezo.android.AppHost;
import com.symezo.android.R;
import com.symezo.android.ui.fragments.ItemFragment;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import com.symezo.android.jobs.settings.SettingsUi;

/** J-CHK-4 and J-CHK-5: a checklist made a GDL, then frozen after a confirm; the server has it whole. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class})
public class CheckGdlFreezeTest {
    // A fresh StubServer is made for each test in setUp and stopped in tearDown; JUnit runs the
    // @After method even when the test fails.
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
    public void freezeGdl() throws Exception {
        Activity main = CheckSteps.signUpWithGdl(server, "ann@example.com");
        Activity list = CheckSteps.newGdl(main, "Launch", "Print flyers", "Book the hall");
        ItemFragment fragment = CheckSteps.itemFragment(list);

        fragment.getView().findViewById(R.id.freeze).performClick();
        AppHost.settle();
        CheckSteps.tapDialog(list, R.id.cancelTextView);                // not now: nothing changes
        fragment.getView().findViewById(R.id.freeze).performClick();
        AppHost.settle();
        CheckSteps.tapDialog(list, R.id.okTextView);
        String frozen = null;
        // Polls at most 40 times, sleeping 250 ms before each settle, so it gives up after about
        // 10 s with frozen still null and the assertion below fails.
        for (int i = 0; i < 40 && frozen == null; i++) {                // the GDL syncs, then the server freezes it
            CheckSteps.sleep(250);
            AppHost.settle();
            frozen = dialogText(list, list.getString(R.string.dialog_frozen_message));
        }
        assertNotNull("the server froze it", frozen);
        assertTrue(CheckSteps.onServer("Launch").enhanced);
        // The row must be stored on the server with the list's server id as its parent, not just
        // under the same name.
        assertEquals(CheckSteps.onServer("Launch").id, CheckSteps.onServer("Book the hall").parentId);
    }

    // Returns the searched text itself when some visible dialog shows it, otherwise null; callers
    // only test for null.
    private static String dialogText(Activity activity, String text) {
        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            // A dialog fragment whose dialog has no window is skipped, because the next check
            // calls getWindow().getDecorView() and would throw on it.
            if (f instanceof android.support.v4.app.DialogFragment && ((android.support.v4.app.DialogFragment) f).getDialog() != null
                    && ((android.support.v4.app.DialogFragment) f).getDialog().getWindow() == null) continue;
            if (f instanceof android.support.v4.app.DialogFragment && ((android.support.v4.app.DialogFragment) f).getDialog() != null
                    && SettingsUi.find(((android.support.v4.app.DialogFragment) f).getDialog().getWindow().getDecorView(), text) != null) return text;
        }
        // Dialogs shown without a support DialogFragment are not in the fragment list, so the
        // latest dialog Robolectric recorded is checked last, and only while it is showing.
        android.app.Dialog latest = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return latest != null && latest.isShowing() && SettingsUi.find(latest.getWindow().getDecorView(), text) != null ? text : null;
    }
}
