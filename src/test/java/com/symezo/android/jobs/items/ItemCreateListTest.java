/*
 * Opens Groceries from the Lists screen, adds a list named Dairy through the New list entry of the
 * add button, and syncs. The name dialog's OK stays disabled while the name is empty. Dairy must
 * show in the list and be a child of Groceries, both locally and on the server, with server type
 * 1.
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

/** J-ITEM-4: a new list inside a list, from the add button of the list screen; no title, no OK. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class}, qualifiers = "w411dp-h891dp")
public class ItemCreateListTest {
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
    public void createList() throws Exception {
        Activity main = signedIn();
        // Two lists sit under the items root, and Dairy must land under Groceries, not Tools.
        seed("Groceries", null, 1, rootServerId("items"), false);
        seed("Tools", null, 1, rootServerId("items"), false);
        main = sync();
        main = click(main.findViewById(R.id.drawer_view), "Lists");
        Activity list = click(main.findViewById(R.id.navigation_fragment_container), "Groceries");
        fab(list, "New list");
        View dlg = dialog(list);
        // The dialog opens with an empty name, so OK must start disabled.
        assertFalse(dlg.findViewById(R.id.okTextView).isEnabled());
        ((TextView) dlg.findViewById(R.id.edit_content)).setText("Dairy");
        dlg.findViewById(R.id.okTextView).performClick();
        // Later lookups use the screen that sync returns.
        list = sync();
        assertNotNull(findText(list.findViewById(R.id.container), "Dairy"));
        assertEquals(local("Groceries").getAsLong("_id"), local("Dairy").getAsLong("item_parent_id"));
        assertEquals(onServer("Groceries").id, onServer("Dairy").parentId);
        // 1 is the same type that seed gives to Groceries and Tools.
        assertEquals(1, onServer("Dairy").type);
    }
}
