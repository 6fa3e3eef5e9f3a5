package com.symezo.android.jobs.items;

import android.app.Activity;

import com.symezo.android.AppManager;
import com.symezo.android.db.rows.ItemRow;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J-ITEM-18: the AI "smart move": accept one server suggestion, reject another. */
public class ItemSmartMoveTest extends ItemJobBase {

    @Test
    public void acceptOneSuggestionAndRejectAnother() throws Exception {
        Activity main = ItemSteps.signUp();
        ItemRow groceries = ItemSteps.seed("Groceries", 1, ItemSteps.lists());
        ItemRow misc = ItemSteps.seed("Misc", 1, ItemSteps.lists());
        ItemRow milk = ItemSteps.seed("Milk", 0, misc.getId());
        ItemRow nails = ItemSteps.seed("Nails", 0, misc.getId());
        suggest(90001, milk, groceries);
        suggest(90002, nails, groceries);
        // the user turns the AI on in the settings, which sync to the server
        AppManager.getPreferenceManager().setAiEnabled(true);
        AppManager.getPreferenceManager().setSettingsLastSyncTime(System.currentTimeMillis());
        ItemSteps.sync();
        assertTrue(AppManager.getPreferenceManager().getAiEnabled());
        Activity home = ItemSteps.tap(ItemSteps.tap(main, "Lists"), "Misc");

        home = open(home, "Milk");
        home = ItemSteps.ok(home);
        assertEquals(groceries.getId(), ItemSteps.row(milk.getId()).getParentId());
        home.onBackPressed();
        home = open(com.symezo.android.AppHost.settle(), "Nails");
        ItemSteps.dialog(home).cancelView.performClick();
        com.symezo.android.AppHost.settle();
        assertEquals(misc.getId(), ItemSteps.row(nails.getId()).getParentId());

        ItemSteps.sync();
        assertEquals(groceries.getServerId(), AppManager.getInstance().getApi().getItemById(milk.getServerId()).parentId);
        assertEquals(misc.getServerId(), AppManager.getInstance().getApi().getItemById(nails.getServerId()).parentId);
        assertTrue(AppManager.getInstance().getApi().getSuggestions().isEmpty());
    }

    /** A tap on a list row lands on its overlay, which opens the row's item. */
    private static Activity open(Activity list, String text) {
        ItemSteps.rowOf(list, text).findViewById(com.symezo.android.R.id.listitem_over).performClick();
        return com.symezo.android.AppHost.settle();
    }

    /** The stand-in server's AI proposes moving source into target (its suggestion store, {id, source, target}). */
    @SuppressWarnings("unchecked")
    private void suggest(long id, ItemRow source, ItemRow target) {
        Map<Long, Object> users = (Map<Long, Object>) ItemSteps.field(ItemSteps.field(server, "mBackend"), "mUsers");
        for (Object user : users.values()) {
            ((List<long[]>) ItemSteps.field(user, "suggestions")).add(new long[]{id, source.getServerId(), target.getServerId()});
        }
    }
}
