/*
 * Checks the sort popup on a list. Sorting by name stores order 1 in preferences and shows the
 * rows alphabetically. Sorting by date stores 0 and shows them newest first. The three items are
 * seeded in different seconds so that their creation times differ. assertOrder reads row positions
 * from the AppHost screen description and waits until the order holds before asserting.
 */
package com.symezo.android.jobs.items;

import android.app.Activity;
import android.view.View;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.db.rows.ItemRow;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J-ITEM-13: the list's sort menu orders the rows and keeps the choice for the section. */
public class ItemSortTest extends ItemJobBase {

    @Test
    public void sortByNameThenByDate() throws Exception {
        Activity main = ItemSteps.signUp();
        ItemRow groceries = ItemSteps.seed("Groceries", 1, ItemSteps.lists());
        // created_at is kept in whole seconds: each row is made in a later second than the one before.
        for (String name : new String[]{"Milk", "Apples", "Bread"}) {
            long second = System.currentTimeMillis() / 1000;
            while (System.currentTimeMillis() / 1000 == second) Thread.yield();
            ItemSteps.seed(name, 0, groceries.getId());
        }
        Activity list = ItemSteps.tap(ItemSteps.tap(main, "Lists"), "Groceries");

        list = ItemSteps.popup(list, sortButton(list), R.id.action_sort_by_alphabet);
        assertEquals(1, AppManager.getPreferenceManager().getListsSortOrder());
        assertOrder(list, "Apples", "Bread", "Milk");

        list = ItemSteps.popup(list, sortButton(list), R.id.action_sort_by_date);
        assertEquals(0, AppManager.getPreferenceManager().getListsSortOrder());
        // Bread was seeded last, so newest-first date order puts it on top and Milk, seeded first,
        // at the bottom.
        assertOrder(list, "Bread", "Apples", "Milk");
    }

    private static void assertOrder(Activity list, String first, String second, String third) throws Exception {
        // Each position comes from ItemSteps.at, which gives -1 for a missing text; requiring
        // first >= 0 and then strictly rising positions means all three texts are present and in
        // order.
        java.util.concurrent.Callable<Boolean> ordered = () -> ItemSteps.at(list, first) >= 0
                && ItemSteps.at(list, first) < ItemSteps.at(list, second) && ItemSteps.at(list, second) < ItemSteps.at(list, third);
        // Waits for the re-sorted rows, then checks once more so that a timeout still fails with
        // the screen description.
        com.symezo.android.AppHost.settleUntil(ordered);
        assertTrue(com.symezo.android.AppHost.describe(list), ordered.call());
    }

    private static View sortButton(Activity list) {
        // The sort entry is an action view in the toolbar, and that view serves as the popup's
        // menu view.
        return ItemSteps.toolbarWith(list.getWindow().getDecorView(), R.id.action_sort).getMenu().findItem(R.id.action_sort).getActionView();
    }

}
