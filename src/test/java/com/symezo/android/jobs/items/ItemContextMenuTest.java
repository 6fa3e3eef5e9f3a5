package com.symezo.android.jobs.items;

import android.app.Activity;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.db.rows.ItemRow;
import com.symezo.android.ui.dialogs.TextInputDialog;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J-ITEM-16: a row's context menu: prioritize a note in a list, rename a list on the home screen. */
public class ItemContextMenuTest extends ItemJobBase {

    @Test
    public void prioritizeAndRenameFromRowMenus() {
        Activity main = ItemSteps.signUp();
        ItemRow groceries = ItemSteps.seed("Groceries", 1, ItemSteps.lists());
        ItemRow chores = ItemSteps.seed("Chores", 1, ItemSteps.lists());
        ItemRow milk = ItemSteps.seed("Milk", 0, groceries.getId());
        ItemRow bread = ItemSteps.seed("Bread", 0, groceries.getId());
        Activity home = ItemSteps.tap(main, "Lists");

        home = ItemSteps.popup(home, ItemSteps.contextOf(home, "Chores"), R.id.name);
        ((TextInputDialog) ItemSteps.dialog(home)).contentView.setText("Housework");
        home = ItemSteps.ok(home);
        assertEquals("Housework", ItemSteps.row(chores.getId()).getName());

        Activity list = ItemSteps.tap(home, "Groceries");
        list = ItemSteps.popup(list, ItemSteps.contextOf(list, "Milk"), R.id.star);
        assertTrue(ItemSteps.row(milk.getId()).isPrioritized());
        assertFalse(ItemSteps.row(bread.getId()).isPrioritized());
        ItemSteps.sync();
        assertEquals("Housework", AppManager.getInstance().getApi().getItemById(chores.getServerId()).name);
        assertEquals(1, AppManager.getInstance().getApi().getItemById(milk.getServerId()).priorityStatus);
    }
}
