/*
 * Checks that starring a note from its own menu sets item_prioritized to 1 in the local database
 * and, after a sync, gives it a positive priority on the server, while a second note stays at 0.
 * Unstarring then reverses both values. The local column is read through JobSteps.local and the
 * server copy through onServer from ItemJobFlow.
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

/** J-ITEM-8: star a note from its menu; it reaches the server, then unstar it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class}, qualifiers = "w411dp-h891dp")
public class ItemPrioritizeTest {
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
    public void prioritize() throws Exception {
        Activity main = signedIn();
        long inbox = rootServerId("inbox");
        seed("Milk", "2 litres", 0, inbox, false);
        seed("Bread", "white", 0, inbox, false);
        main = sync();
        // Opens Milk from the main screen's navigation container after the sync has put both notes
        // there.
        Activity note = click(main.findViewById(R.id.navigation_fragment_container), "Milk");
        note = menu(note, R.id.star);
        assertEquals(1, (int) local("Milk").getAsInteger("item_prioritized"));
        sync();
        // The server value only has to be positive, while the local flag must be exactly 1.
        assertTrue(onServer("Milk").priorityStatus > 0);
        // Bread stays at 0, showing that the star touched only the note it was picked on.
        assertEquals(0, onServer("Bread").priorityStatus);
        note = menu(note, R.id.unstar);
        assertEquals(0, (int) local("Milk").getAsInteger("item_prioritized"));
        sync();
        assertEquals(0, onServer("Milk").priorityStatus);
    }
}
