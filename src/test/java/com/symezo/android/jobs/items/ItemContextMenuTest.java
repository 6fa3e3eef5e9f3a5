/*
 * Seeds two lists, with two notes in one of them, then works through row context menus. It renames
 * Chores from the Lists screen, then prioritizes Milk and copies Bread inside Groceries. Local
 * rows are checked right after each action. After a sync, the server must show the new name and
 * the priority. The two helpers read the undo bar's text and count the list rows showing a given
 * text.
 */
package com.symezo.android.jobs.items;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.db.rows.ItemRow;
import com.symezo.android.ui.dialogs.TextInputDialog;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J-ITEM-16: a row's context menu: prioritize and copy a note in a list, rename a list on the home screen. */
public class ItemContextMenuTest extends ItemJobBase {

    @Test
    public void prioritizeAndRenameFromRowMenus() {
        Activity main = ItemSteps.signUp();
        ItemRow groceries = ItemSteps.seed("Groceries", 1, ItemSteps.lists());
        ItemRow chores = ItemSteps.seed("Chores", 1, ItemSteps.lists());
        ItemRow milk = ItemSteps.seed("Milk", 0, groceries.getId());
        ItemRow bread = ItemSteps.seed("Bread", 0, groceries.getId());
        Activity home = ItemSteps.tap(main, "Lists");

        // Opens the Chores row menu, picks the rename entry, types the new name into the text
        // dialog and confirms.
        home = ItemSteps.popup(home, ItemSteps.contextOf(home, "Chores"), R.id.name);
        ((TextInputDialog) ItemSteps.dialog(home)).contentView.setText("Housework");
        home = ItemSteps.ok(home);
        assertEquals("Housework", ItemSteps.row(chores.getId()).getName());

        Activity list = ItemSteps.tap(home, "Groceries");
        list = ItemSteps.popup(list, ItemSteps.contextOf(list, "Milk"), R.id.star);
        // The lambdas need an effectively final reference, and list is reassigned.
        final Activity shown = list;
        // Settles until the undo bar shows the priority message; the assert repeats the check with
        // a screen description as its failure message.
        AppHost.settleUntil(() -> undoBarSays(shown, "Added to priorities"));
        assertTrue(AppHost.describe(list), undoBarSays(list, "Added to priorities"));
        assertTrue(ItemSteps.row(milk.getId()).isPrioritized());
        // Only the chosen row is prioritized; Bread stays as seeded.
        assertFalse(ItemSteps.row(bread.getId()).isPrioritized());

        list = ItemSteps.popup(list, ItemSteps.contextOf(list, "Bread"), R.id.copy);
        ItemSteps.sync();
        // The copy shows as a second Bread row once the sync's result reaches the list.
        AppHost.settleUntil(() -> rows(shown, "Bread") == 2);
        assertEquals(AppHost.describe(list), 2, rows(list, "Bread"));
        assertEquals("Housework", AppManager.getInstance().getApi().getItemById(chores.getServerId()).name);
        // A priorityStatus of 1 on the server matches the local prioritized flag.
        assertEquals(1, AppManager.getInstance().getApi().getItemById(milk.getServerId()).priorityStatus);
    }

    private static boolean undoBarSays(Activity screen, String text) {
        TextView bar = (TextView) screen.findViewById(R.id.snackbar_text);
        // False when the bar is absent or not shown, so a hidden bar left in the tree does not
        // count.
        return bar != null && bar.isShown() && text.contentEquals(bar.getText());
    }

    /** How many rows of the list on screen show the text. */
    private static int rows(Activity screen, String text) {
        // The list is taken as the parent of a row showing the text, so at least one such row must
        // be on screen.
        RecyclerView list = (RecyclerView) ItemSteps.rowOf(screen, text).getParent();
        int count = 0;
        // Counts only attached children, so rows scrolled out of the RecyclerView are not
        // included.
        for (int i = 0; i < list.getChildCount(); i++) if (ItemSteps.text(list.getChildAt(i), text) != null) count++;
        return count;
    }
}
