/*
 * Checks that an item created only on the stub server shows up in an open list after a sync
 * started from the list's overflow menu, and again after a pull-to-refresh. The test signs up,
 * seeds a list holding one item through ItemSteps, and opens it. It then adds a server-only item
 * through elsewhere twice, once for each way of syncing, and waits for that item's text to appear
 * on the top screen.
 */
package com.symezo.android.jobs.items;

import android.app.Activity;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.db.rows.ItemRow;
import com.symezo.android.ui.fragments.ItemListFragment;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** J-ITEM-17: the menu's sync and pull-to-refresh bring in what another device added. */
public class ItemManualSyncTest extends ItemJobBase {

    @Test
    public void syncFromMenuAndPullToRefresh() {
        Activity main = ItemSteps.signUp();
        ItemRow groceries = ItemSteps.seed("Groceries", 1, ItemSteps.lists());
        ItemSteps.seed("Milk", 0, groceries.getId());
        Activity list = ItemSteps.tap(ItemSteps.tap(main, "Lists"), "Groceries");

        elsewhere("Cheese", groceries);
        // Before any sync the new item exists only on the server, so the open list must not show
        // it yet; this proves the later appearance comes from the sync.
        assertNull(ItemSteps.text(list.getWindow().getDecorView(), "Cheese"));
        list = ItemSteps.popup(list, ItemSteps.fragment(list, ItemListFragment.class).overflowMenu, R.id.sync);
        // The sync runs in the background, so the wait re-reads AppHost.top() each time instead of
        // the old list reference, and the settled screen becomes the new list.
        list = AppHost.settleUntil(() -> ItemSteps.text(AppHost.top().getWindow().getDecorView(), "Cheese") != null);
        assertNotNull(AppHost.describe(list), ItemSteps.text(list.getWindow().getDecorView(), "Cheese"));

        elsewhere("Jam", groceries);
        // Calls the fragment's refresh callback directly, as a pull-to-refresh gesture would.
        ItemSteps.fragment(list, ItemListFragment.class).onRefresh();
        list = AppHost.settleUntil(() -> ItemSteps.text(AppHost.top().getWindow().getDecorView(), "Jam") != null);
        assertNotNull(AppHost.describe(list), ItemSteps.text(list.getWindow().getDecorView(), "Jam"));
    }

    /** A note added from another device: on the server only. */
    private static void elsewhere(String name, ItemRow parent) {
        // This is the same createItem call as ItemSteps.seed with type 0, but no sync follows, so
        // nothing reaches the local database until the test starts one.
        long now = System.currentTimeMillis();
        AppManager.getInstance().getApi().createItem(name, name, parent.getServerId(), now, 0, 0, 0, null, 0, now, 0, 0xff2196f3, false, false);
    }
}
