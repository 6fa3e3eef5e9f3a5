/*
 * Drives the sync in three rounds, each ending in sync(), so every assertion after it reads what
 * that sync produced. First, notes made locally are checked on the server through a second API
 * session on the same account. Second, local done, move and delete changes are checked there too.
 * Last, notes added and deleted through that other session are checked in the local store.
 */
package com.symezo.android.jobs.sync;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.account.SymezoAccount;
import com.symezo.android.api.SymezoApiImpl;
import com.symezo.android.api.models.ItemModel;
import com.symezo.android.db.Contract;
import com.symezo.android.managers.ItemManager;
import com.symezo.android.utils.MyObservers;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.symezo.android.jobs.sync.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * J-SYNC-1: the background sync pushes local notes, edits, done marks, moves and deletes to the
 * server, and brings back what another device created, changed and deleted there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class}, qualifiers = "w411dp-h891dp")
public class SyncTwoWayTest {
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
    public void pushesLocalChangesAndPullsServerChanges() {
        signedIn("ann@example.com");
        SymezoAccount account = AppManager.getInstance().getAccount();
        assertTrue(account.getLastSyncTime() > 0);
        // A second API session on the same account, used to read and write the server directly as
        // another device would.
        SymezoApiImpl other = otherDevice();

        // Local: three notes in the inbox, one marked done, one moved to Notebooks, one deleted.
        long milk = note("Milk", "2 litres", account.getInboxId());
        long bread = note("Bread", "rye", account.getInboxId());
        long eggs = note("Eggs", "a dozen", account.getInboxId());
        // All three notes must reach the server before they are changed, so that the later done
        // mark, move and delete apply to server copies that already exist.
        sync();
        ItemModel eggsOnServer = onServer(other, "Eggs");
        assertNotNull(eggsOnServer);
        assertEquals(rootServerId(other, "inbox"), onServer(other, "Milk").parentId);

        ItemManager.changeCheck(milk, true, false);
        ItemManager.moveObservable(account.getListsId(), bread).subscribe(MyObservers.empty());
        ItemManager.deleteObservable(eggs).subscribe(MyObservers.empty());
        // Lets the queued item changes finish before this sync collects them.
        AppHost.settle();
        sync();
        assertEquals(2, onServer(other, "Milk").status);
        assertEquals(rootServerId(other, "items"), onServer(other, "Bread").parentId);
        assertNull(onServer(other, "Eggs"));

        // Server: another device adds two notes and deletes the local Milk.
        long inbox = rootServerId(other, "inbox");
        seed(other, "Call Bob", inbox, false);
        seed(other, "Pay rent", inbox, true);
        other.deleteItem(onServer(other, "Milk").id, true);
        sync();
        // The server-side inbox id of the new note must map back to the account's local inbox id.
        assertEquals(account.getInboxId(), (long) local("Call Bob").getAsLong(Contract.Items.PARENT_ID));
        assertEquals(1, (int) local("Pay rent").getAsInteger(Contract.Items.PRIORITIZED));
        assertNull(local("Milk"));
        // The sync column is read by its raw name; after the last round it must be 0 for a note
        // that was moved and synced earlier.
        assertEquals(0, (int) local("Bread").getAsInteger("sync"));
    }
}
