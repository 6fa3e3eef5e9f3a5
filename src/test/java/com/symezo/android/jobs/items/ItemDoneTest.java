/*
 * Marks the Milk note done from its toolbar menu, then undoes that with the restore control on the
 * note screen. Each step is checked in the local item_done flag. After a sync it is checked again
 * in the server status, where 2 marks a done item, while Bread stays at 0.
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

/** J-ITEM-7: mark a note done from its menu, then restore it from the archive bar; both reach the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class}, qualifiers = "w411dp-h891dp")
public class ItemDoneTest {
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
    public void doneUndone() throws Exception {
        Activity main = signedIn();
        long inbox = rootServerId("inbox");
        seed("Milk", "2 litres", 0, inbox, false);
        seed("Bread", "white", 0, inbox, false);
        main = sync();
        Activity note = click(main.findViewById(R.id.navigation_fragment_container), "Milk");
        // menu runs the done action directly through the toolbar's menu.
        note = menu(note, R.id.done);
        assertEquals(1, (int) local("Milk").getAsInteger("item_done"));
        sync();
        assertEquals(2, onServer("Milk").status);
        // Bread was not touched, so its status stays 0.
        assertEquals(0, onServer("Bread").status);
        // The restore control sits on the same note screen once the note is done.
        note.findViewById(R.id.restore_from_archive).performClick();
        AppHost.settle();
        assertEquals(0, (int) local("Milk").getAsInteger("item_done"));
        sync();
        // Checks only that the done status is gone, not which status replaced it.
        assertNotEquals(2, onServer("Milk").status);
    }
}
