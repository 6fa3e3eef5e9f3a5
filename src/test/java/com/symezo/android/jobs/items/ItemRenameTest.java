/*
 * Checks renaming a list through its name menu entry. OK is disabled while the name is empty. OK
 * with a new name updates the screen, the local row and, after a sync, the server, while another
 * list keeps its name. This test starts and stops the stub server itself instead of extending
 * ItemJobBase, and sets no screen qualifiers.
 */
package com.symezo.android.jobs.items;

import android.app.Activity;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.db.rows.ItemRow;
import com.symezo.android.ui.dialogs.TextInputDialog;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** J-ITEM-10: rename a list from its menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class})
public class ItemRenameTest {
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
    public void renameListFromItsMenu() {
        Activity main = ItemSteps.signUp();
        ItemRow groceries = ItemSteps.seed("Groceries", 1, ItemSteps.lists());
        ItemRow chores = ItemSteps.seed("Chores", 1, ItemSteps.lists());
        ItemSteps.seed("Milk", 0, groceries.getId());
        Activity list = ItemSteps.tap(ItemSteps.tap(main, "Lists"), "Groceries");

        list = ItemSteps.menu(list, R.id.name);
        TextInputDialog dialog = (TextInputDialog) ItemSteps.dialog(list);
        // The field is cleared before OK is checked, so the disabled state is tied to an empty
        // name whatever text the dialog opened with.
        dialog.contentView.setText("");
        assertFalse("OK is off while the name is empty", dialog.okView.isEnabled());
        dialog.contentView.setText("Food");
        list = ItemSteps.ok(list);

        // If this fails, the message is the AppHost description of the screen, showing what was
        // there instead.
        assertNotNull(AppHost.describe(list), ItemSteps.text(list.getWindow().getDecorView(), "Food"));
        assertEquals("Food", ItemSteps.row(groceries.getId()).getName());
        ItemSteps.sync();
        assertEquals("Food", AppManager.getInstance().getApi().getItemById(groceries.getServerId()).name);
        // Chores is checked as well, showing that the rename changes only the list it was started
        // from.
        assertEquals("Chores", AppManager.getInstance().getApi().getItemById(chores.getServerId()).name);
    }
}
