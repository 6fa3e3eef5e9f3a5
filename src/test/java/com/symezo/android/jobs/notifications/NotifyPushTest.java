/*
 * Feeds RemoteMessages straight into a messaging service built by Robolectric. The outcome is read
 * from the shadow notification manager, the local database through Users.localId, and the
 * preference manager's unread count. push builds each message and settles, so the service's work
 * is done before any check. Notifications are found by item id as an int, or by 0 when a push has
 * no item. The order matters: later pushes reuse Groceries, Trip and Plans, and the final tap acts
 * on whatever notification holds id 0 at that point.
 */
package com.symezo.android.jobs.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.AuthFlow;
import com.symezo.android.api.SymezoApiImpl;
import com.symezo.android.api.models.ItemModel;
import com.symezo.android.jobs.sharing.Users;
import com.symezo.android.service.firebase.SymezoFirebaseMessagingService;
import com.symezo.android.ui.activities.CheckItemActivity;
import com.symezo.android.ui.activities.MainActivity;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J-NTF-2: Bob is signed in; each push type the messaging service handles arrives through the Firebase
 * stand-in's RemoteMessage, with the items Ann shares on the server: a share invitation per item (with
 * Accept and Reject), one without an item id (shown nowhere), a plain message, a "changes" push that syncs,
 * an accept/reject result, a company element and a check item change (its notification opens the check item,
 * and Back leaves it for the main screen); each stores the unread count.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class})
public class NotifyPushTest {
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
    public void handlesEachPushType() throws Exception {
        AuthFlow.signUp(AppHost.launch(), "bob@example.com", "secret2");
        SymezoApiImpl ann = Users.other("ann@example.com", "secret1");
        long inbox = Users.root(ann, "inbox");
        ItemModel groceries = Users.create(ann, inbox, "Groceries", "Groceries", 0);
        ItemModel trip = Users.create(ann, inbox, "Trip", "Trip", 0);
        ann.collaborateItemWith(groceries.id, "bob@example.com", 0, 1, null);
        ann.collaborateItemWith(trip.id, "bob@example.com", 0, 1, null);
        SymezoFirebaseMessagingService service = Robolectric.buildService(SymezoFirebaseMessagingService.class).create().get();
        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));

        push(service, "3", groceries.id, "Ann shared Groceries", "1");
        push(service, "3", trip.id, "Ann shared Trip", "2");
        assertEquals("Ann shared Groceries", text(notifications.getNotification((int) groceries.id)));
        // The invitation carries two actions.
        assertEquals(2, notifications.getNotification((int) trip.id).actions.length); // Reject, Accept
        // A positive local id shows that the shared items reached the local database when their
        // invitations arrived.
        assertTrue(Users.localId("Groceries") > 0 && Users.localId("Trip") > 0);

        // The count is taken before the push with no item id, so an unchanged size proves nothing
        // new was shown.
        int shown = notifications.size();
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("push_type", "3").addData("alert", "no item").addData("unread_notifications", "3").build());
        AppHost.settle();
        assertEquals(shown, notifications.size());
        // Even with nothing shown, the push's unread value is stored.
        assertEquals(3, AppManager.getPreferenceManager().getUnreadNotificationsCount());

        // An item id of -1 makes push leave item_id out, and the resulting notification sits under
        // id 0.
        push(service, "0", -1, "Welcome back", "3");
        assertEquals("Welcome back", text(notifications.getNotification(0)));

        ItemModel plans = Users.create(ann, inbox, "Plans", "Plans", 0);
        ann.collaborateItemWith(plans.id, "bob@example.com", 0, 1, null);
        // Plans is shared on the server only, so localId reports -1 until something syncs it down.
        assertEquals(-1, Users.localId("Plans"));
        // This push carries neither an item id nor an alert; Plans appearing locally afterwards
        // shows it led to a sync.
        push(service, "9", -1, null, "4");
        assertTrue(Users.localId("Plans") > 0);

        // These pushes reuse earlier item ids, so each one replaces the notification already under
        // that id.
        push(service, "2", groceries.id, "Ann removed you", "4");
        assertEquals("Ann removed you", text(notifications.getNotification((int) groceries.id)));
        push(service, "10", trip.id, "New company element", "4");
        assertEquals("New company element", text(notifications.getNotification((int) trip.id)));
        // Although it names Plans, this notification lands under id 0, replacing the plain
        // message.
        push(service, "5", plans.id, "Plans changed", "5");
        assertEquals("Plans changed", text(notifications.getNotification(0)));
        // The stored count follows the unread value of the last push.
        assertEquals(5, AppManager.getPreferenceManager().getUnreadNotificationsCount());
        // Nothing exists under an id that no push used.
        assertNull(notifications.getNotification(12345));
        // The check item notification's tap opens the check item over the main screen, and Back goes to the main screen.
        notifications.getNotification(0).contentIntent.send();
        // settleUntil is used because reaching the check item screen may take several rounds.
        AppHost.settleUntil(() -> AppHost.top() instanceof CheckItemActivity);
        assertTrue(AppHost.describe(AppHost.top()), AppHost.top() instanceof CheckItemActivity);
        AppHost.top().onBackPressed();
        AppHost.settleUntil(() -> AppHost.top() instanceof MainActivity);
        assertTrue(AppHost.describe(AppHost.top()), AppHost.top() instanceof MainActivity);
    }

    // An itemId of 0 or less, or a null alert, leaves that key out entirely, so the service sees
    // it as absent rather than empty.
    static void push(SymezoFirebaseMessagingService service, String type, long itemId, String alert, String unread) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("app").addData("push_type", type).addData("unread_notifications", unread);
        if (itemId > 0) message.addData("item_id", String.valueOf(itemId));
        if (alert != null) message.addData("alert", alert);
        service.onMessageReceived(message.build());
        AppHost.settle();
    }

    // Returns null for a missing notification, so assertEquals fails instead of throwing;
    // String.valueOf turns a missing EXTRA_TEXT into "null".
    static String text(Notification n) {
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
