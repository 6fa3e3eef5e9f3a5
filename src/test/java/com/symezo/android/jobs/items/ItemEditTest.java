/*
 * Opens the Milk note, changes its text, and presses back, which brings up the discard prompt.
 * Cancelling the prompt keeps the same note screen. Saving through the title then stores the text
 * locally and, after a sync, on the server. Bread's content stays as seeded.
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

/** J-ITEM-2: open a note and change its text; back asks before dropping the change; save reaches the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class}, qualifiers = "w411dp-h891dp")
public class ItemEditTest {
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
    public void editNote() throws Exception {
        Activity main = signedIn();
        long inbox = rootServerId("inbox");
        seed("Milk", "2 litres", 0, inbox, false);
        seed("Bread", "white", 0, inbox, false);
        main = sync();
        Activity note = click(main.findViewById(R.id.navigation_fragment_container), "Milk");
        ((TextView) note.findViewById(R.id.contentView)).setText("Milk\n3 litres, fat < 2%");
        note.onBackPressed();
        AppHost.settle();
        View confirm = dialog(note);
        assertNotNull(findText(confirm, "Discard unsaved changes?"));
        // Cancel keeps the edit, and the same activity must still be on top afterwards.
        confirm.findViewById(R.id.cancelTextView).performClick();
        assertSame(note, AppHost.settle());
        note.findViewById(R.id.title).performClick();
        AppHost.settle();
        // Locally the content is stored with the less-than sign escaped as &lt;.
        assertTrue(local("Milk").getAsString("item_content").contains("3 litres, fat &lt; 2%"));
        sync();
        // The server check looks only at the plain part, so it does not depend on escaping.
        assertTrue(onServer("Milk").content.contains("3 litres"));
        assertEquals("white", onServer("Bread").content);
    }
}
