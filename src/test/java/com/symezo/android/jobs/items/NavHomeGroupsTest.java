/*
 * Signs in, seeds a list under the items root and two inbox items on the server, then syncs. It
 * checks that the home section shows its group headings and Milk. Another item is then seeded on
 * the server only, and a pull-to-refresh is fired by calling the SwipeRefreshLayout's listener
 * directly. The test then checks that the item reached both the local database and the home
 * screen.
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

/** J-NAV-2: the home screen groups its sections, and a pull fetches what changed on the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class}, qualifiers = "w411dp-h891dp")
public class NavHomeGroupsTest {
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
    public void homeGroups() throws Exception {
        Activity main = signedIn();
        long inbox = rootServerId("inbox");
        seed("Groceries", null, 1, rootServerId("items"), false);
        seed("Milk", null, 0, inbox, false);
        seed("Call Bob", null, 0, inbox, true);
        main = sync();
        View home = main.findViewById(R.id.navigation_fragment_container);
        for (String group : new String[]{"Priorities", "Lists", "Inbox", "Milk"}) assertNotNull(group, shown(home, group));
        // Bread is not yet on the server, so it must not be shown before the pull.
        assertNull(findText(home, "Bread"));
        seed("Bread", null, 0, inbox, false);
        android.support.v4.widget.SwipeRefreshLayout pull = find(home, android.support.v4.widget.SwipeRefreshLayout.class);
        // The listener sits in SwipeRefreshLayout's private mListener field, so it is reached by
        // reflection with setAccessible; calling onRefresh skips the touch gesture.
        java.lang.reflect.Field f = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) f.get(pull)).onRefresh();
        // main is read again after settle, because the refresh may leave a new screen instance on
        // top.
        main = AppHost.settle();
        // local checks the database row, while shown checks the screen.
        assertNotNull(local("Bread"));
        assertNotNull(shown(main.findViewById(R.id.navigation_fragment_container), "Bread"));
    }
}
