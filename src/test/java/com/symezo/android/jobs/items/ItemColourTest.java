/*
 * Seeds two notes in the Inbox and one list under the items root, then syncs. It sets a colour on
 * the Milk note through the colour popup of its toolbar, and on the Groceries list through the
 * colour grid of its toolbar. Each pick is checked first in the local row's item_color. After a
 * sync it is checked again as the server's six-digit hex string, while the untouched Bread note
 * keeps its seeded colour.
 */
package com.symezo.android.jobs.items;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.api.models.ItemModel;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.symezo.android.jobs.items.ItemJobFlow.*;
import static org.junit.Assert.*;
import static com.symezo.android.jobs.sync.JobSteps.local;

/** J-ITEM-9: a colour picked from the colour menu of a note, and from the colour grid of a list, saved and synced. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class}, qualifiers = "w411dp-h891dp")
public class ItemColourTest {
    private StubServer server;

    // Each test gets a server started here and stopped in tearDown.
    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void colour() throws Exception {
        Activity main = signedIn();
        long inbox = rootServerId("inbox");
        seed("Milk", "2 litres", 0, inbox, false);
        seed("Bread", "white", 0, inbox, false);
        seed("Groceries", null, 1, rootServerId("items"), false);
        main = sync();
        Activity note = click(main.findViewById(R.id.navigation_fragment_container), "Milk");
        android.support.v7.widget.Toolbar bar = find(note.getWindow().getDecorView(), android.support.v7.widget.Toolbar.class);
        // The colour item's action view opens a popup; clicking it and settling shows the grid.
        View colors = bar.getMenu().findItem(R.id.colors).getActionView();
        colors.performClick();
        AppHost.settle();
        // The popup is read by reflection from the action view's private mPopupWindow field to
        // reach its grid.
        java.lang.reflect.Field f = colors.getClass().getDeclaredField("mPopupWindow");
        f.setAccessible(true);
        android.support.v7.widget.RecyclerView grid = (android.support.v7.widget.RecyclerView)
                ((android.widget.PopupWindow) f.get(colors)).getContentView().findViewById(R.id.grid_view);
        // A RecyclerView binds view holders only during layout, so the popup's grid is measured
        // and laid out at 1000 by 1000 before a holder is requested.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 1000);
        // Adapter position 4 is the cell whose colour is compared with material_red below.
        View red = grid.findViewHolderForAdapterPosition(4).itemView;
        // The click goes to the first visible ImageView inside the cell.
        find(red, android.widget.ImageView.class).performClick();
        AppHost.settle();
        int expected = note.getResources().getColor(R.color.material_red);
        assertEquals(expected, (int) local("Milk").getAsInteger("item_color"));
        sync();
        // The server keeps RGB only: masking drops the alpha byte and %06X pads to six upper-case
        // hex digits, so 0xff2196f3 becomes "#2196F3".
        assertEquals(String.format("#%06X", expected & 0xffffff), onServer("Milk").color);
        // Bread was not touched, so it keeps the 0xff2196f3 that seed gives every item, with the
        // alpha byte dropped.
        assertEquals("#2196F3", onServer("Bread").color);

        // A list: the colour grid in its toolbar.
        note.onBackPressed();
        // Leaves the note, opens the Lists screen from the drawer, and then opens the Groceries
        // list.
        main = click(AppHost.settle().findViewById(R.id.drawer_view), "Lists");
        Activity list = click(main.findViewById(R.id.navigation_fragment_container), "Groceries");
        // On a list screen the grid is read straight from the colour view's gridView field instead
        // of through a popup.
        grid = ((com.symezo.android.ui.views.ColorsActionView) ItemSteps.toolbarWith(list.getWindow().getDecorView(), R.id.colors)
                .getMenu().findItem(R.id.colors).getActionView()).gridView;
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 1000);
        // Adapter position 5 is the cell compared with material_orange.
        find(grid.findViewHolderForAdapterPosition(5).itemView, android.widget.ImageView.class).performClick();
        // Declared final so the lambda below can capture it.
        final int orange = list.getResources().getColor(R.color.material_orange);
        // Settles until the local row holds orange before asserting and syncing.
        AppHost.settleUntil(() -> local("Groceries").getAsInteger("item_color") == orange);
        assertEquals(orange, (int) local("Groceries").getAsInteger("item_color"));
        sync();
        assertEquals(String.format("#%06X", orange & 0xffffff), onServer("Groceries").color);
    }
}
