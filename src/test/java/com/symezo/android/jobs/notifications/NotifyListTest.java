/*
 * Checks the notification centre against the server. A user signs up, a second account shares
 * notes with that user through the API, and a sync brings the notifications down. The list screen
 * is opened, and its row count is read before and after scrolling to the end. The unread helper
 * asks the server directly, so the read marking is checked there rather than on screen.
 */
package com.symezo.android.jobs.notifications;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.AuthFlow;
import com.symezo.android.api.SymezoApiImpl;
import com.symezo.android.api.models.ItemModel;
import com.symezo.android.jobs.sharing.Users;
import com.symezo.android.ui.activities.NotificationListActivity;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J-NTF-1: Ann shares 25 notes with Bob, so the server holds 25 notifications for him; his sync stores the
 * newest 20, the notification centre shows them, pages the other 5 from the server as he scrolls to the end,
 * and marks what it shows as read on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class})
public class NotifyListTest {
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
    public void pagesAndReadsTheList() {
        Activity main = AuthFlow.signUp(AppHost.launch(), "bob@example.com", "secret2");
        SymezoApiImpl ann = Users.other("ann@example.com", "secret1");
        long inbox = Users.root(ann, "inbox");
        for (int i = 1; i <= 25; i++) {
            ItemModel note = Users.create(ann, inbox, "Note " + i, "Note " + i, 0);
            ann.collaborateItemWith(note.id, "bob@example.com", 0, 1, null);
        }
        Users.sync();
        // Before the list is opened, the server reports every notification as unread.
        assertEquals(25, unread());

        NotificationListActivity.start(main);
        Activity list = AppHost.settle();
        RecyclerView rows = Users.find(list.getWindow().getDecorView(), RecyclerView.class);
        // Only the rows stored by the sync are shown at first.
        assertEquals(20, rows.getAdapter().getItemCount());
        // describe gathers the screen's text, which must include the share of the last note
        // created.
        assertTrue(AppHost.describe(list).contains("ann@example.com shared \"Note 25\" with you"));

        // The list is scrolled to its last loaded row and laid out, which triggers the next page;
        // settle lets the fetch finish.
        rows.scrollToPosition(19);
        Users.laidOut(rows);
        AppHost.settle();
        assertEquals(25, rows.getAdapter().getItemCount());
        // The check is only that some notifications became read, not how many.
        assertTrue(unread() < 25);
    }

    // Counts the notifications from a single getUserNotifications(0, 50) call whose status is not
    // 1.
    private static int unread() {
        int unread = 0;
        for (com.symezo.android.api.models.UserNotificationModel n : AppManager.getInstance().getApi().getUserNotifications(0, 50).getNotifications()) {
            if (n.getStatus() != 1) unread++;
        }
        return unread;
    }
}
