/*
 * Checks the suggestion flow that moves items between lists. Two server suggestions point Milk and
 * Nails from Misc to Groceries. Accepting the first in its dialog moves Milk locally and on the
 * server, rejecting the second keeps Nails in Misc, and afterwards the server holds no
 * suggestions. A second test saves a nested list under another parent through ItemManager.save and
 * checks that the item inside gets the new path and level. The helpers find the suggestion dialog
 * by its fragment tag and open a row through its overlay view.
 */
package com.symezo.android.jobs.items;

import android.app.Activity;
import android.preference.SwitchPreference;
import android.support.v4.app.FragmentActivity;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.db.rows.ItemRow;
import com.symezo.android.jobs.settings.SettingsUi;
import com.symezo.android.managers.ItemManager;
import com.symezo.android.ui.models.ItemViewModel;
import com.symezo.android.ui.dialogs.SuggestionDialog;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J-ITEM-18: the AI "smart move", on in the settings: accept one server suggestion, reject another. */
public class ItemSmartMoveTest extends ItemJobBase {

    @Test
    public void acceptOneSuggestionAndRejectAnother() throws Exception {
        Activity main = ItemSteps.signUp();
        ItemRow groceries = ItemSteps.seed("Groceries", 1, ItemSteps.lists());
        ItemRow misc = ItemSteps.seed("Misc", 1, ItemSteps.lists());
        ItemRow milk = ItemSteps.seed("Milk", 0, misc.getId());
        ItemRow nails = ItemSteps.seed("Nails", 0, misc.getId());
        // Suggestions refer to server ids, so they are added after seeding has given each row one,
        // and the sync that follows brings them down.
        server.addSuggestion("bob@example.com", milk.getServerId(), groceries.getServerId());
        server.addSuggestion("bob@example.com", nails.getServerId(), groceries.getServerId());
        ItemSteps.sync();
        // the user finds the AI on in the general settings (on since sign-up) and comes back: the home
        // screen keeps its rows
        Activity general = SettingsUi.tapPref(SettingsUi.openSettings(main), "GENERAL_PREFERENCE_SCREEN");
        // The switch is only read, never changed: the flow relies on the setting having been on
        // since sign-up.
        assertTrue(((SwitchPreference) SettingsUi.pref(general, "AI_ITEMS_ENABLED")).isChecked());
        general.onBackPressed();
        // Two back presses leave the two settings screens; each press acts on the screen on top
        // once the previous step has settled.
        AppHost.settle().onBackPressed();
        ItemSteps.tap(AppHost.settle(), "Lists");
        // The Misc row may appear only once the Lists screen has filled its rows, so the tap waits
        // until the row is there.
        Activity home = ItemSteps.tap(AppHost.settleUntil(() -> ItemSteps.rowOf(AppHost.top(), "Misc") != null), "Misc");

        // Opening Milk shows its suggestion dialog, and the positive button accepts the move.
        suggestion(open(home, "Milk")).btnPositive.performClick();
        home = AppHost.settle();
        assertEquals(groceries.getId(), ItemSteps.row(milk.getId()).getParentId());
        // Back leads to the screen where Nails is listed, so it can be opened next.
        home.onBackPressed();
        home = open(AppHost.settle(), "Nails");
        suggestion(home).btnNegative.performClick();
        AppHost.settle();
        // Rejecting leaves the parent as it was.
        assertEquals(misc.getId(), ItemSteps.row(nails.getId()).getParentId());

        ItemSteps.sync();
        assertEquals(groceries.getServerId(), AppManager.getInstance().getApi().getItemById(milk.getServerId()).parentId);
        assertEquals(misc.getServerId(), AppManager.getInstance().getApi().getItemById(nails.getServerId()).parentId);
        // Accepted and rejected suggestions alike are gone from the server after the sync.
        assertTrue(AppManager.getInstance().getApi().getSuggestions().isEmpty());
    }

    /** Saving an item under another list, as the editor does with a move made while it synced, takes what it holds along. */
    @Test
    public void savingUnderAnotherListMovesTheItemsItHolds() throws Exception {
        ItemSteps.signUp();
        ItemRow groceries = ItemSteps.seed("Groceries", 1, ItemSteps.lists());
        ItemRow misc = ItemSteps.seed("Misc", 1, ItemSteps.lists());
        ItemRow shelf = ItemSteps.seed("Shelf", 1, misc.getId());
        ItemRow milk = ItemSteps.seed("Milk", 0, shelf.getId());
        // Reads the Shelf list into a view model as the editor would, then changes only its
        // parent.
        ItemViewModel model = new ItemViewModel().readItem(AppManager.getInstance().getUIDataProvider().getItemByLocalId(shelf.getId()));
        model.setParentId(groceries.getId());
        ItemManager.save(model, false, false);
        assertEquals(groceries.getId(), ItemSteps.row(shelf.getId()).getParentId());
        // Milk's path is the new parent's path, then the Groceries id and the Shelf id, each
        // followed by a slash; for example, a Groceries path of /1/ with ids 5 and 7 gives
        // /1/5/7/.
        assertEquals(groceries.getPath() + groceries.getId() + "/" + shelf.getId() + "/", ItemSteps.row(milk.getId()).getPath());
        // Milk sits two levels below Groceries: one for Shelf and one for itself.
        assertEquals(groceries.getLevel() + 2, ItemSteps.row(milk.getId()).getLevel());
    }

    /** The suggestion dialog on screen. */
    private static SuggestionDialog suggestion(Activity screen) {
        // Looks the dialog up by the tag FRAGMENT_TAG; if none is found, the test fails with the
        // screen description.
        SuggestionDialog d = (SuggestionDialog) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG");
        if (d == null) throw new AssertionError("No suggestion on\n" + AppHost.describe(screen));
        return d;
    }

    /** A tap on a list row lands on its overlay, which opens the row's item. */
    private static Activity open(Activity list, String text) {
        // The click goes to the listitem_over view inside the row rather than to the text, since
        // that overlay handles the tap.
        ItemSteps.rowOf(list, text).findViewById(R.id.listitem_over).performClick();
        return AppHost.settle();
    }
}
