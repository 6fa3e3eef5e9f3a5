/*
 * Drives the list's gesture callback directly instead of through touch events. It signs up, seeds
 * a list with four child rows and opens it, then reads the list fragment's
 * ItemTouchHelper.Callback out by reflection. Every gesture is followed by AppHost.settle, so the
 * database and screen catch up before ItemSteps.row reads a row back. The drag part ends with a
 * sync, so the new grouping is checked on the server as well as locally.
 */
package com.symezo.android.jobs.items;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.db.rows.ItemRow;
import com.symezo.android.ui.fragments.ItemListFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** J-ITEM-15: swipe a row to done, swipe one to the trash (confirmed), drag one row onto another. */
public class ItemSwipeDragTest extends ItemJobBase {

    @Test
    public void swipeAndDragRows() {
        Activity main = ItemSteps.signUp();
        ItemRow groceries = ItemSteps.seed("Groceries", 1, ItemSteps.lists());
        ItemRow milk = ItemSteps.seed("Milk", 0, groceries.getId());
        ItemRow bread = ItemSteps.seed("Bread", 0, groceries.getId());
        ItemRow eggs = ItemSteps.seed("Eggs", 0, groceries.getId());
        ItemRow butter = ItemSteps.seed("Butter", 0, groceries.getId());
        Activity list = ItemSteps.tap(ItemSteps.tap(main, "Lists"), "Groceries");
        // The callback is read from the fragment's mSwipeController field by name, so renaming
        // that field breaks the test here.
        ItemTouchHelper.Callback gestures = (ItemTouchHelper.Callback) ItemSteps.field(ItemSteps.fragment(list, ItemListFragment.class), "mSwipeController");

        // A left swipe acts at once, with no dialog, so one settle is enough before Milk's done
        // flag is read.
        gestures.onSwiped(holder(list, "Milk"), ItemTouchHelper.LEFT);
        AppHost.settle();
        assertTrue(ItemSteps.row(milk.getId()).isDone());

        // a right swipe asks first; cancelled, Bread stays
        gestures.onSwiped(holder(list, "Bread"), ItemTouchHelper.RIGHT);
        // list is reassigned because settle returns the screen now on top, which is the one
        // holding the confirmation dialog.
        list = AppHost.settle();
        ItemSteps.dialog(list).cancelView.performClick();
        list = AppHost.settle();
        // Bread still under the list proves that the cancel left the row where it was.
        assertEquals(groceries.getId(), ItemSteps.row(bread.getId()).getParentId());
        gestures.onSwiped(holder(list, "Bread"), ItemTouchHelper.RIGHT);
        // ok confirms the dialog and returns the screen shown after it.
        list = ItemSteps.ok(AppHost.settle());
        assertEquals(ItemSteps.trash(), ItemSteps.row(bread.getId()).getParentId());

        RecyclerView.ViewHolder dragged = holder(list, "Eggs");
        RecyclerView recycler = (RecyclerView) ItemSteps.rowOf(list, "Eggs").getParent();
        // onMove returns false, so the helper does not reorder anything; the rows are joined only
        // when clearView ends the drag.
        assertFalse(gestures.onMove(recycler, dragged, holder(list, "Butter")));
        gestures.clearView(recycler, dragged);
        AppHost.settle();
        // The new parent is not the list itself, Butter sits under it too, and it sits under the
        // list, so the drag built a new group.
        long joined = ItemSteps.row(eggs.getId()).getParentId();
        assertNotEquals(groceries.getId(), joined);
        assertEquals(joined, ItemSteps.row(butter.getId()).getParentId());
        assertEquals(groceries.getId(), ItemSteps.row(joined).getParentId());
        ItemSteps.sync();
        // After sync, the server's Eggs must point at the server id of the local group row, which
        // shows the group was created and linked on the server.
        assertEquals(ItemSteps.row(joined).getServerId(), AppManager.getInstance().getApi().getItemById(eggs.getServerId()).parentId);
    }

    /**
     * The row view's parent is taken to be the RecyclerView, so the text must be on a direct child
     * of the recycler.
     */
    private static RecyclerView.ViewHolder holder(Activity list, String text) {
        RecyclerView recycler = (RecyclerView) ItemSteps.rowOf(list, text).getParent();
        return recycler.getChildViewHolder(ItemSteps.rowOf(list, text));
    }
}
