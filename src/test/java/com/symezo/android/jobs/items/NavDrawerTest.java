/*
 * Signs in, seeds two inbox items on the server and syncs them. It then checks the drawer's
 * account line and count text and walks the drawer through Lists, Trash, and finally Settings.
 * Each click returns the activity on top afterwards, so main is replaced after each pick while
 * drawer stays the same view.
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

/** J-NAV-1: the drawer shows the account and counts, and opens each section and the settings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class}, qualifiers = "w411dp-h891dp")
public class NavDrawerTest {
    // Kept per test so tearDown can stop the server that setUp started.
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
    public void drawer() throws Exception {
        Activity main = signedIn();
        long inbox = rootServerId("inbox");
        seed("Milk", null, 0, inbox, false);
        seed("Bread", null, 0, inbox, true);
        main = sync();
        View drawer = main.findViewById(R.id.drawer_view);
        assertNotNull(findText(drawer, "ann@example.com"));
        // The count text is checked as a literal after two seeded items; the test does not compute
        // it.
        assertNotNull(findText(drawer, "2 of 1000"));
        main = click(drawer, "Lists");
        android.support.v4.app.Fragment section = fragment(main, R.id.navigation_fragment_container);
        // Lists opens as a HomeScreenItemListFragment whose argument is the account's lists id.
        assertTrue(section instanceof com.symezo.android.ui.fragments.HomeScreenItemListFragment);
        assertEquals(AppManager.getInstance().getAccount().getListsId(), section.getArguments().getLong("com.symezo.android.Extra.ITEM_ID_EXTRA"));
        main = click(drawer, "Trash");
        // Trash opens as a plain ItemListFragment.
        assertTrue(fragment(main, R.id.navigation_fragment_container) instanceof com.symezo.android.ui.fragments.ItemListFragment);
        android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) drawer.findViewById(R.id.drawer_list);
        // The drawer list is scrolled to its last row and settled, so the Settings row is laid out
        // before click looks it up by its text.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        AppHost.settle();
        assertEquals(com.symezo.android.ui.activities.SettingsActivity.class, click(drawer, "Settings").getClass());
    }
}
