/*
 * Tests a recipient answering share requests, while a second account is driven directly through
 * its own API client on the same stub server. That account shares two inbox notes with the
 * signed-up user. After sync, tapping one note shows a dialog: cancel keeps server status 0, and
 * OK sets it to 1 on the server and in the local SHARE_STATUS column. Rejecting the other note
 * from its row sets its server status to -1 and removes its local row. Then the recipient signs
 * out, the sharer signs in on the device, and the notification centre must list the decline.
 */
package com.symezo.android.jobs.sharing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.AuthFlow;
import com.symezo.android.R;
import com.symezo.android.db.Contract;
import com.symezo.android.api.SymezoApiImpl;
import com.symezo.android.api.models.ItemModel;
import com.symezo.android.jobs.items.ItemSteps;
import com.symezo.android.jobs.settings.PlayServicesHost;
import com.symezo.android.jobs.settings.SettingsUi;
import com.symezo.android.ui.activities.NotificationListActivity;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J-SHR-7: Ann shares two notes with Bob; Bob's sync shows them, he taps one, turns the join request
 * down once (cancel), then accepts it; the server holds the share as accepted, the other one still pending.
 * He rejects the other one from its row: the server ends that share as declined, and once Ann signs in on
 * the phone her notification centre shows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class, PlayServicesHost.class},
        instrumentedPackages = "com.google.android.gms.common.api")
public class ShareAcceptTest {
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
    public void acceptsAJoinRequest() {
        Activity main = AuthFlow.signUp(AppHost.launch(), "bob@example.com", "secret2");
        SymezoApiImpl ann = Users.other("ann@example.com", "secret1");
        long inbox = Users.root(ann, "inbox");
        ItemModel groceries = Users.create(ann, inbox, "Groceries", "Groceries", 0);
        ItemModel trip = Users.create(ann, inbox, "Trip", "Trip", 0);
        ann.collaborateItemWith(groceries.id, "bob@example.com", 0, 1, "for you");
        ann.collaborateItemWith(trip.id, "bob@example.com", 0, 1, null);
        // The sync brings both shared notes into the local database, and settle returns the
        // refreshed main screen.
        Users.sync();
        main = AppHost.settle();
        Activity inboxList = Users.openList(main, Users.root(AppManager.getInstance().getApi(), "inbox"));
        assertTrue(Users.tap(inboxList, "Groceries"));
        AppHost.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelTextView).performClick(); // not yet
        AppHost.settle();
        // After the cancel the share still has status 0, the same value the untouched second share
        // keeps below.
        assertEquals(0, ann.getItemById(groceries.id).shares[0].status);

        assertTrue(Users.tap(inboxList, "Groceries"));
        AppHost.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.okTextView).performClick();
        AppHost.settle();
        assertEquals(1, ann.getItemById(groceries.id).shares[0].status);
        assertEquals(0, ann.getItemById(trip.id).shares[0].status);
        // The local column holds the status as text, so the accepted share reads "1".
        assertEquals("1", Users.column("Groceries", Contract.Items.SHARE_STATUS));

        ItemSteps.rowOf(inboxList, "Trip").findViewById(R.id.listitem_shared_reject).performClick();
        // The local delete and the server update can finish at different times, so the wait covers
        // both. A localId of -1 means no local row has that name.
        AppHost.settleUntil(() -> Users.localId("Trip") < 0 && ann.getItemById(trip.id).shares[0].status == -1);
        assertEquals(-1, Users.localId("Trip"));
        assertEquals(-1, ann.getItemById(trip.id).shares[0].status);

        Activity profile = SettingsUi.openProfile(inboxList);
        profile.findViewById(R.id.field_sign_out).performClick();
        AppHost.settle();
        main = AuthFlow.signIn(SettingsUi.tapDialog(profile, R.id.okTextView), "ann@example.com", "secret1");
        main.findViewById(R.id.bell).performClick(); // the drawer's bell
        // The centre can appear before its entries are shown, so the wait checks both the activity
        // type and the decline text.
        Activity centre = AppHost.settleUntil(() -> AppHost.top() instanceof NotificationListActivity
                && AppHost.describe(AppHost.top()).contains("bob@example.com declined \"Trip\""));
        assertTrue(AppHost.describe(centre), AppHost.describe(centre).contains("bob@example.com declined \"Trip\""));
    }
}
