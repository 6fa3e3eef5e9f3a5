/*
 * Tests inviting by e-mail from the share screen. The signed-in user creates two notes on the
 * server, syncs them in, opens one, and takes the first share-sheet row. An invite to the user's
 * own address must raise the self-invite toast. After that address is deleted, an invite goes to a
 * second registered user. That user's own API then reads its updates from the server, which must
 * list the shared note and not the other. setUp starts the server and tearDown stops it.
 */
package com.symezo.android.jobs.sharing;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.AuthFlow;
import com.symezo.android.R;
import com.symezo.android.api.SymezoApiImpl;
import com.symezo.android.api.models.ItemModel;
import com.symezo.android.ui.activities.ItemActivity;
import com.symezo.android.ui.activities.ShareActivity;
import com.symezo.android.ui.views.RecipientsView;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J-SHR-1 and J-SHR-2: Ann opens a note, opens the share sheet from its toolbar menu, takes "Create link"
 * and invites Bob by e-mail (once, by mistake, herself); the share reaches the server through sync and
 * Bob's view of the server holds the note and not the other one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class})
public class ShareInviteTest {
    // Started in setUp and stopped in tearDown.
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
    public void sheetThenInviteByEmail() {
        Activity main = AuthFlow.signUp(AppHost.launch(), "ann@example.com", "secret1");
        SymezoApiImpl bob = Users.other("bob@example.com", "secret2");
        long inbox = Users.root(AppManager.getInstance().getApi(), "inbox");
        Users.create(AppManager.getInstance().getApi(), inbox, "Groceries", "Groceries", 0);
        Users.create(AppManager.getInstance().getApi(), inbox, "Trip", "Trip", 0);
        Users.sync();

        Activity item = Users.open(main, "Groceries");
        ((Toolbar) item.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.share, 0);
        RecyclerView sheet = Users.sheet(item);
        assertEquals(2, sheet.getChildCount()); // "Create link" and "Send document"
        sheet.getChildAt(0).performClick();
        Activity share = AppHost.settle();
        assertTrue(share instanceof ShareActivity);

        // find lays out each view group it walks, so the recipients field inside the share
        // screen's recycler view can be reached.
        RecipientsView to = Users.find(share.findViewById(R.id.recycler_view), RecipientsView.class);
        // The trailing newline ends the typed address, turning it into the chip that the backspace
        // loop below removes.
        to.append("ann@example.com\n");
        AppHost.settle();
        shadowOf(share).clickMenuItem(R.id.menu_share);
        AppHost.settle();
        assertEquals(share.getString(R.string.error_invite_self), ShadowToast.getTextOfLatestToast());

        // At most 40 single-character deletions, each one settled so the field can react, which
        // bounds the loop if the field never empties.
        for (int i = 0; i < 40 && to.length() > 0; i++) { // backspace until the chip is gone
            to.getText().delete(to.length() - 1, to.length());
            AppHost.settle();
        }
        to.append("bob@example.com\n");
        AppHost.settle();
        shadowOf(share).clickMenuItem(R.id.menu_share);
        AppHost.settle();
        // The dialog is only checked to exist, not read.
        assertNotNull(ShadowDialog.getLatestDialog()); // the "link sent" message

        List<String> seen = new ArrayList<>();
        // The second user's API asks for updates from 0. Seeing Groceries shows the invite made a
        // share, and not seeing Trip shows the share covered only the opened note.
        for (ItemModel m : bob.getUpdates(0).items) seen.add(m.name);
        assertTrue(seen.toString(), seen.contains("Groceries") && !seen.contains("Trip"));
    }
}
