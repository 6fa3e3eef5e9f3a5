/*
 * Shows that removing one collaborator from a shared note takes away only that share. The
 * signed-up user creates a note, shares it with two accounts through the API and syncs. The user
 * then reaches the share screen through the toolbar's share action and the sheet's first entry.
 * The row of one collaborator is found by its text and its menu's remove action is run. After
 * another sync the server keeps one share, and the removed account's updates lack the note.
 */
package com.symezo.android.jobs.sharing;

import android.app.Activity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.AuthFlow;
import com.symezo.android.R;
import com.symezo.android.api.SymezoApiImpl;
import com.symezo.android.api.models.ItemModel;
import com.symezo.android.ui.views.ContextMenuView;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J-SHR-4: Ann's note is shared with Bob and Carol; her share screen lists both, she removes Bob through
 * his row's menu, and sync takes the removal to the server: Carol keeps the note, Bob no longer sees it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class})
public class ShareCollaboratorsTest {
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
    public void removesACollaborator() throws Exception {
        Activity main = AuthFlow.signUp(AppHost.launch(), "ann@example.com", "secret1");
        SymezoApiImpl bob = Users.other("bob@example.com", "secret2");
        Users.other("carol@example.com", "secret3");
        SymezoApiImpl ann = AppManager.getInstance().getApi();
        ItemModel groceries = Users.create(ann, Users.root(ann, "inbox"), "Groceries", "Groceries", 0);
        ann.collaborateItemWith(groceries.id, "bob@example.com", 0, 1, null);
        ann.collaborateItemWith(groceries.id, "carol@example.com", 0, 1, null);
        Users.sync();

        Activity item = Users.open(main, "Groceries");
        ((Toolbar) item.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.share, 0);
        Users.sheet(item).getChildAt(0).performClick(); // "Create link": the share screen with its collaborators
        Activity share = AppHost.settle();
        // Finding the other collaborator's row first confirms the screen lists both before
        // anything is removed.
        Users.rowWith(share.findViewById(R.id.recycler_view), "carol@example.com");
        ContextMenuView menu = null;
        android.view.ViewGroup rows = Users.laidOut((android.view.ViewGroup) share.findViewById(R.id.recycler_view));
        // Scans the laid-out rows. The one that has a context view and whose texts include the
        // removed address supplies the menu.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (row.findViewById(R.id.context_view) != null && Users.texts(row).contains("bob@example.com")) {
                menu = row.findViewById(R.id.context_view);
            }
        }
        menu.performClick();
        // The popup's MenuBuilder sits in the private field mMenuBuilder, so reflection reads it
        // to run the remove action as a menu pick would.
        Field builder = com.symezo.android.ui.views.PopupMenuView.class.getDeclaredField("mMenuBuilder");
        builder.setAccessible(true);
        ((MenuBuilder) builder.get(menu)).performIdentifierAction(R.id.remove_collaborator, 0);
        AppHost.settle();
        Users.sync();

        assertEquals(1, ann.getItemById(groceries.id).shares.length);
        assertEquals("carol@example.com", ann.getItemById(groceries.id).shares[0].recipientEmail);
        // Each item in the removed account's updates fetched with 0 is checked, and a failure
        // reports the offending item's name.
        for (ItemModel m : bob.getUpdates(0).items) assertTrue(m.name, !"Groceries".equals(m.name));
    }
}
