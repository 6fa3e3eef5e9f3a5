/*
 * Checks that two items picked in the list's edit mode are prioritized by one action, both locally
 * and on the server, while a third item stays untouched. Edit mode is turned on from the menu. The
 * fragment's private ListEditController and its ActionMode are then read by reflection through
 * ItemSteps.field. After two rows are tapped, the action is fired directly on the controller.
 * Local rows are checked after settling, and the server copies only after ItemSteps.sync.
 */
package com.symezo.android.jobs.items;

import android.app.Activity;
import android.view.ActionMode;

import com.symezo.android.AppManager;
import com.symezo.android.AppHost;
import com.symezo.android.R;
import com.symezo.android.db.rows.ItemRow;
import com.symezo.android.ui.controllers.ListEditController;
import com.symezo.android.ui.fragments.ItemListFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J-ITEM-14: select rows in edit mode and prioritize them together. */
public class ItemMultiSelectTest extends ItemJobBase {

    @Test
    public void selectTwoRowsAndPrioritizeThem() {
        Activity main = ItemSteps.signUp();
        ItemRow groceries = ItemSteps.seed("Groceries", 1, ItemSteps.lists());
        ItemRow milk = ItemSteps.seed("Milk", 0, groceries.getId());
        ItemRow bread = ItemSteps.seed("Bread", 0, groceries.getId());
        ItemRow eggs = ItemSteps.seed("Eggs", 0, groceries.getId());
        Activity list = ItemSteps.tap(ItemSteps.tap(main, "Lists"), "Groceries");

        list = ItemSteps.menu(list, R.id.action_select);
        // The controller is private to the fragment, so it is read by field name; renaming
        // mListEditController or mActionMode makes ItemSteps.field throw IllegalStateException
        // here.
        ListEditController edit = (ListEditController) ItemSteps.field(ItemSteps.fragment(list, ItemListFragment.class), "mListEditController");
        assertTrue(edit.isEditItems());
        list = ItemSteps.tap(list, "Milk");
        list = ItemSteps.tap(list, "Bread");
        ActionMode mode = (ActionMode) ItemSteps.field(edit, "mActionMode");
        // Fires the prioritize action through the controller instead of tapping the contextual
        // bar, passing the mode's own menu item so the controller gets the same item a tap would
        // give it.
        edit.onActionItemClicked(mode, mode.getMenu().findItem(R.id.action_prioritazing));
        AppHost.settle();

        assertTrue(ItemSteps.row(milk.getId()).isPrioritized());
        assertTrue(ItemSteps.row(bread.getId()).isPrioritized());
        assertFalse(ItemSteps.row(eggs.getId()).isPrioritized());
        // Server values are compared only after a sync, since the action changes the local rows
        // first.
        ItemSteps.sync();
        assertEquals(1, AppManager.getInstance().getApi().getItemById(bread.getServerId()).priorityStatus);
        assertEquals(0, AppManager.getInstance().getApi().getItemById(eggs.getServerId()).priorityStatus);
    }
}
