/*
 * Checks a list's password lock from end to end. Locking from the overflow menu stores the
 * password on the local row and, after a sync, on the server. Reopening the list asks for the
 * password: a wrong one keeps the items hidden and the right one shows them. Unlocking clears the
 * password again. The type helper fills in the text dialog on screen, presses OK and returns the
 * screen that follows.
 */
package com.symezo.android.jobs.items;

import android.app.Activity;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.db.rows.ItemRow;
import com.symezo.android.ui.dialogs.TextInputDialog;
import com.symezo.android.ui.fragments.ItemListFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J-ITEM-11: protect a list with a password from its overflow menu, open it with the password, unlock it. */
public class ItemPasswordTest extends ItemJobBase {

    @Test
    public void protectOpenAndUnlock() {
        Activity main = ItemSteps.signUp();
        ItemRow groceries = ItemSteps.seed("Groceries", 1, ItemSteps.lists());
        ItemSteps.seed("Chores", 1, ItemSteps.lists());
        ItemSteps.seed("Milk", 0, groceries.getId());
        Activity home = ItemSteps.tap(main, "Lists");
        Activity list = ItemSteps.tap(home, "Groceries");

        list = ItemSteps.popup(list, ItemSteps.fragment(list, ItemListFragment.class).overflowMenu, R.id.lock);
        type(list, "pw1");
        assertEquals("pw1", ItemSteps.row(groceries.getId()).getPassword());
        ItemSteps.sync();
        // A matching check and a non-matching check are both made, so the server is shown to
        // compare the password rather than accept any value.
        assertTrue(AppManager.getInstance().getApi().checkPassword(groceries.getServerId(), "pw1").success);
        assertFalse(AppManager.getInstance().getApi().checkPassword(groceries.getServerId(), "pw2").success);

        list.onBackPressed();
        // After back, the tap goes to whichever screen is on top once the app has settled, not to
        // the earlier home reference.
        home = ItemSteps.tap(com.symezo.android.AppHost.settle(), "Groceries");
        type(home, "wrong");
        assertNull("a wrong password keeps the list shut", ItemSteps.text(home.getWindow().getDecorView(), "Milk"));
        // After the wrong password the list is tapped again to bring the prompt back before the
        // right one is entered.
        home = ItemSteps.tap(home, "Groceries");
        list = type(home, "pw1");
        assertNotNull(ItemSteps.text(list.getWindow().getDecorView(), "Milk"));

        list = ItemSteps.popup(list, ItemSteps.fragment(list, ItemListFragment.class).overflowMenu, R.id.unlock);
        type(list, "pw1");
        // Unlocking leaves an empty string, not null, as the local row's password.
        assertEquals("", ItemSteps.row(groceries.getId()).getPassword());
    }

    /**
     * Sets the text of the dialog on screen directly and presses OK through ItemSteps.ok; the cast
     * throws ClassCastException if that dialog is not a TextInputDialog.
     */
    private static Activity type(Activity screen, String password) {
        ((TextInputDialog) ItemSteps.dialog(screen)).contentView.setText(password);
        return ItemSteps.ok(screen);
    }
}
