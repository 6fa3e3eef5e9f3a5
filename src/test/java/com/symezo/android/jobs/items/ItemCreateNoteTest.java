/*
 * Creates a note from the add button of the home screen, types two lines, saves with the title,
 * and syncs. The note must be named after its first line and sit under the account's Inbox
 * locally. It must show on the home screen and reach the server under the Inbox root with the
 * second line in its content.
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

/** J-ITEM-3: a new note from the add button of the home screen, saved into the Inbox and synced. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class}, qualifiers = "w411dp-h891dp")
public class ItemCreateNoteTest {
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
    public void createNote() throws Exception {
        Activity main = signedIn();
        // Bread gives the Inbox an existing note beside the new one.
        seed("Bread", "white", 0, rootServerId("inbox"), false);
        main = sync();
        // fab returns the activity on top after the tap, here the editor.
        Activity editor = fab(main, "New note");
        assertEquals(com.symezo.android.ui.activities.ItemActivity.class, editor.getClass());
        ((TextView) editor.findViewById(R.id.contentView)).setText("Milk\n2 litres");
        // Tapping the title saves the note; after the sync the main screen must be on top again.
        editor.findViewById(R.id.title).performClick();
        main = sync();
        assertSame(com.symezo.android.ui.activities.MainActivity.class, main.getClass());
        // Locally the parent is the account's Inbox id, while the server check below uses the
        // server id of the Inbox root.
        assertEquals(AppManager.getInstance().getAccount().getInboxId(), (long) local("Milk").getAsLong("item_parent_id"));
        assertNotNull(findText(main.findViewById(R.id.navigation_fragment_container), "Milk"));
        // The save's own sync may come after the one asked for here.
        AppHost.settleUntil(() -> onServer("Milk") != null);
        assertEquals(rootServerId("inbox"), onServer("Milk").parentId);
        assertTrue(onServer("Milk").content.contains("2 litres"));
    }
}
