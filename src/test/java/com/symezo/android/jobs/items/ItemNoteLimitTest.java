/*
 * Checks the add button against the account's note limit. With two synced notes and a total limit
 * of two, the New note entry leaves the main screen in place and a notification with id 1003 is
 * posted. With the limit raised, the same entry opens ItemActivity. Seeding and syncing go through
 * ItemJobFlow's static steps, and the stub server is started in setUp and stopped in tearDown.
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

/** The note limit (checkAddOneNoteLimit) holds for a new note from the add button: at the limit no editor opens and the limit notice shows. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class}, qualifiers = "w411dp-h891dp")
public class ItemNoteLimitTest {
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
    public void noteLimit() throws Exception {
        Activity main = signedIn();
        long inbox = rootServerId("inbox");
        seed("Milk", null, 0, inbox, false);
        seed("Bread", null, 0, inbox, false);
        main = sync();
        com.symezo.android.account.SymezoAccount account = AppManager.getInstance().getAccount();
        // The count must match the two seeded notes, so setting the total to 2 puts the account
        // exactly at the limit.
        assertEquals(2, account.getNotesCount());
        account.setTotalNotesCount(2);
        // At the limit the tap returns the same activity, which shows that no editor was opened.
        assertSame(main, fab(main, "New note"));
        android.app.NotificationManager nm = (android.app.NotificationManager) main.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        assertNotNull(org.robolectric.Shadows.shadowOf(nm).getNotification(1003));
        // Raising the limit far above the count lets the same tap open the editor.
        account.setTotalNotesCount(1000);
        assertEquals(com.symezo.android.ui.activities.ItemActivity.class, fab(main, "New note").getClass());
    }
}
