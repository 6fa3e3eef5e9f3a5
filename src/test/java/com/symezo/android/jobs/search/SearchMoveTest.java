/*
 * Checks the move flow from a note's screen, against a stub server that is started and stopped
 * around each test. The test builds an inbox with two notes and a child note under Milk, syncs,
 * and opens Milk's item screen. It finds the toolbar menu that holds Move through the menu helper.
 * In the move screen it goes up, picks all lists, creates a list through the text-input dialog
 * returned by the dialog helper, enters that list and confirms. It then checks parents and levels
 * in the local database and, after another sync, the parents seen from another device.
 */
package com.symezo.android.jobs.search;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.account.SymezoAccount;
import com.symezo.android.api.SymezoApiImpl;
import com.symezo.android.db.Contract;
import com.symezo.android.ui.activities.ItemActivity;
import com.symezo.android.ui.activities.MoveActivity;
import com.symezo.android.ui.dialogs.TextInputDialog;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.symezo.android.jobs.sync.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J-MOVE-1: from a note's menu, Move browses up from the inbox to all lists, makes a new list there,
 * enters it and confirms; the note lands in the new list, here and on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class}, qualifiers = "w411dp-h891dp")
public class SearchMoveTest {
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
    public void movesANoteIntoANewList() {
        Activity main = signedIn("ann@example.com");
        SymezoAccount account = AppManager.getInstance().getAccount();
        // Milk's local id is kept because Semi is created under it, giving Milk a child row whose
        // level is checked after the move.
        long milk = note("Milk", "Milk\n2 litres", account.getInboxId());
        note("Bread", "Bread\nrye", account.getInboxId());
        note("Semi", "Semi\nskimmed", milk);
        // Syncs once before the move, so the later sync checked on the server follows a change to
        // notes that were already sent.
        sync();

        main.startActivity(ItemActivity.createIntent(main, account.getInboxId(), milk, "Milk", "Milk", 0,
                com.symezo.android.managers.ItemManager.getDefaultColor(), -10L, null, false, false, 0, null));
        Activity item = AppHost.settle();
        assertTrue(AppHost.describe(item), item instanceof ItemActivity);
        // The toolbar menu is found by walking the view tree, and performIdentifierAction returns
        // false if Move does not act, which fails the test at once.
        assertTrue(menu(item.getWindow().getDecorView()).performIdentifierAction(R.id.move, 0));
        Activity move = AppHost.settle();
        assertTrue(AppHost.describe(move), move instanceof MoveActivity);

        move.findViewById(R.id.up_view).performClick();
        AppHost.settle();
        click(move, "All lists");
        move.findViewById(R.id.new_list_view).performClick();
        AppHost.settle();
        TextInputDialog input = dialog(move);
        input.contentView.setText("Trips");
        input.okView.performClick();
        AppHost.settle();
        click(move, "Trips");
        move.findViewById(R.id.ok_view).performClick();
        // Confirming closes the move screen and leaves the same item screen instance on top.
        assertEquals(item, AppHost.settle());

        // Rows are looked up by title in the local database: the new list's id must be Milk's
        // parent, while Bread stays in the inbox.
        long trips = local("Trips").getAsLong(Contract.Items._ID);
        assertEquals(trips, (long) local("Milk").getAsLong(Contract.Items.PARENT_ID));
        assertEquals(account.getInboxId(), (long) local("Bread").getAsLong(Contract.Items.PARENT_ID));
        // Semi's level must be one more than Milk's after the move; e.g. if Milk ends at level 2
        // under Trips, Semi must be at level 3.
        assertEquals("the note's own rows move down with it", local("Milk").getAsInteger(Contract.Items.LEVEL) + 1,
                (int) local("Semi").getAsInteger(Contract.Items.LEVEL));
        sync();
        SymezoApiImpl other = otherDevice();
        assertNotNull(onServer(other, "Trips"));
        assertEquals(onServer(other, "Trips").id, onServer(other, "Milk").parentId);
        // Trips must sit under the server's items root, which matches the All lists row picked on
        // the device.
        assertEquals(rootServerId(other, "items"), onServer(other, "Trips").parentId);
    }

    /** The note screen's own toolbar menu, the one that holds Move. */
    private static android.view.Menu menu(android.view.View view) {
        // Searches the tree depth-first from the decor view; a Toolbar counts only if its menu has
        // the Move item, so other toolbars are passed over, and null comes back when none matches.
        if (view instanceof android.support.v7.widget.Toolbar
                && ((android.support.v7.widget.Toolbar) view).getMenu().findItem(R.id.move) != null) {
            return ((android.support.v7.widget.Toolbar) view).getMenu();
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.Menu menu = menu(((android.view.ViewGroup) view).getChildAt(i));
                if (menu != null) return menu;
            }
        }
        return null;
    }

    private static TextInputDialog dialog(Activity activity) {
        // Returns the first TextInputDialog among the activity's support fragments, or throws an
        // AssertionError with the screen's description when there is none.
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof TextInputDialog) return (TextInputDialog) f;
        }
        throw new AssertionError("no input dialog on " + AppHost.describe(activity));
    }
}
