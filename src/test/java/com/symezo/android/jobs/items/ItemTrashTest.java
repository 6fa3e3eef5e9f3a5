/*
 * Runs the trash flow through the UI. Rows are removed through their popup menu and a confirmation
 * dialog. The main activity is reopened on the trash by passing its id as the item id extra, a row
 * is restored by a swipe, and the trash is emptied from the options menu. Syncs sit between the
 * steps, so the server sees the restore before the trash is emptied.
 */
package com.symezo.android.jobs.items;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.db.rows.ItemRow;
import com.symezo.android.ui.activities.MainActivity;
import com.symezo.android.ui.fragments.ItemListFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** J-ITEM-12: delete to the trash with its confirmation, restore from the trash, empty the trash. */
public class ItemTrashTest extends ItemJobBase {

    @Test
    public void deleteRestoreAndEmptyTrash() {
        Activity main = ItemSteps.signUp();
        ItemRow groceries = ItemSteps.seed("Groceries", 1, ItemSteps.lists());
        ItemRow milk = ItemSteps.seed("Milk", 0, groceries.getId());
        ItemRow bread = ItemSteps.seed("Bread", 0, groceries.getId());
        Activity list = ItemSteps.tap(ItemSteps.tap(main, "Lists"), "Groceries");

        // a change of mind: the confirmation is cancelled and Milk stays
        list = ItemSteps.popup(list, ItemSteps.contextOf(list, "Milk"), R.id.remove);
        ItemSteps.dialog(list).cancelView.performClick();
        list = AppHost.settle();
        assertEquals(groceries.getId(), ItemSteps.row(milk.getId()).getParentId());
        // Each pass confirms before the next row's popup opens, because list is replaced by the
        // screen ok returns.
        for (String name : new String[]{"Milk", "Bread"}) {
            list = ItemSteps.popup(list, ItemSteps.contextOf(list, name), R.id.remove);
            list = ItemSteps.ok(list);
        }
        assertEquals(ItemSteps.trash(), ItemSteps.row(milk.getId()).getParentId());
        assertEquals(ItemSteps.trash(), ItemSteps.row(bread.getId()).getParentId());

        // The trash opens as a section of MainActivity when its local id is given under the item
        // id extra.
        list.startActivity(new Intent(list, MainActivity.class).putExtra("com.symezo.android.Extra.ITEM_ID_EXTRA", ItemSteps.trash()));
        Activity trash = AppHost.settle();
        // restore: a left swipe on a row in the trash moves it to the Inbox
        swipeLeft(trash, "Milk");
        assertEquals(ItemSteps.inbox(), ItemSteps.row(milk.getId()).getParentId());
        ItemSteps.sync(); // the restore reaches the server (its sync waits 3 s) before the trash is emptied

        trash = ItemSteps.menu(trash, R.id.empty_trash);
        trash = ItemSteps.ok(trash);
        ItemSteps.sync();
        // ItemSteps.row giving an id of 0 is taken to mean Bread has no local row left.
        assertEquals("emptied for good", 0, ItemSteps.row(bread.getId()).getId());
        // On the server, Milk must sit under the Inbox: its parent must equal the Inbox row's
        // server id.
        assertEquals(ItemSteps.row(ItemSteps.inbox()).getServerId(),
                AppManager.getInstance().getApi().getItemById(milk.getServerId()).parentId);
    }

    /**
     * Package-visible so other tests here can reuse it; the settle at the end lets callers read
     * the result right away.
     */
    static void swipeLeft(Activity screen, String text) {
        RecyclerView recycler = (RecyclerView) ItemSteps.rowOf(screen, text).getParent();
        ItemTouchHelper.Callback swipe = (ItemTouchHelper.Callback) ItemSteps.field(ItemSteps.fragment(screen, ItemListFragment.class), "mSwipeController");
        swipe.onSwiped(recycler.getChildViewHolder(ItemSteps.rowOf(screen, text)), ItemTouchHelper.LEFT);
        AppHost.settle();
    }
}
