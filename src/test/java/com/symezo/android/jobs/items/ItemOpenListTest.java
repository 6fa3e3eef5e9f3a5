/*
 * Checks that tapping a list in the Lists section opens a new screen whose ItemListFragment
 * carries that list's title and shows only that list's children. Two lists are seeded on the
 * server, each with children, and synced down. The drawer and then the navigation container are
 * tapped in turn. The absence of Hammer, a child of the other list, shows that the rows are
 * filtered by parent.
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

/** J-ITEM-1: a tap on a list in the Lists section opens its own screen with its items only. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class}, qualifiers = "w411dp-h891dp")
public class ItemOpenListTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void openList() throws Exception {
        Activity main = signedIn();
        // Both lists are seeded with type 1 under the server root named items, as lists are
        // throughout these tests, while their children use type 0.
        ItemModel groceries = seed("Groceries", null, 1, rootServerId("items"), false);
        ItemModel tools = seed("Tools", null, 1, rootServerId("items"), false);
        seed("Milk", null, 0, groceries.id, false);
        seed("Bread", null, 0, groceries.id, false);
        seed("Hammer", null, 0, tools.id, false);
        main = sync();
        main = click(main.findViewById(R.id.drawer_view), "Lists");
        Activity list = click(main.findViewById(R.id.navigation_fragment_container), "Groceries");
        // A distinct activity shows that the list opened its own screen rather than replacing a
        // fragment inside the main one.
        assertNotSame(main, list);
        assertTrue(fragment(list, R.id.navigation_fragment_container) instanceof com.symezo.android.ui.fragments.ItemListFragment);
        assertEquals("Groceries", list.getTitle().toString());
        View rows = list.findViewById(R.id.container);
        assertNotNull(findText(rows, "Milk"));
        assertNotNull(findText(rows, "Bread"));
        assertNull(findText(rows, "Hammer"));
    }
}
