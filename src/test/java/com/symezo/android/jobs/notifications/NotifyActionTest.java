/*
 * Presses notification buttons the way the system does, by sending each action's PendingIntent. A
 * user signs up on the app. A second account, made through the API, creates two inbox items and
 * shares both with that user. A share push for each item then goes to a messaging service built by
 * Robolectric, so the shadow notification manager holds one notification per item, keyed by item
 * id. Results are checked on the server through the second account's API. The free-limit
 * notification is raised directly through NotifyManager and dismissed with its cancel button.
 */
package com.symezo.android.jobs.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import com.symezo.android.AppHost;
import com.symezo.android.AuthFlow;
import com.symezo.android.api.SymezoApiImpl;
import com.symezo.android.api.models.ItemModel;
import com.symezo.android.jobs.sharing.Users;
import com.symezo.android.managers.NotifyManager;
import com.symezo.android.service.firebase.SymezoFirebaseMessagingService;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * J-NTF-3: the buttons on the app's notifications, pressed as the system sends them (their PendingIntents
 * to NotifyManagerReceiver): Accept on one share invitation and Reject on another reach the server; Cancel on
 * the free-limit notification dismisses it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class})
public class NotifyActionTest {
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
    public void actionButtons() throws Exception {
        AuthFlow.signUp(AppHost.launch(), "bob@example.com", "secret2");
        // This client acts as the sharing side and later reads the share statuses back from the
        // server.
        SymezoApiImpl ann = Users.other("ann@example.com", "secret1");
        long inbox = Users.root(ann, "inbox");
        ItemModel groceries = Users.create(ann, inbox, "Groceries", "Groceries", 0);
        ItemModel trip = Users.create(ann, inbox, "Trip", "Trip", 0);
        ann.collaborateItemWith(groceries.id, "bob@example.com", 0, 1, null);
        ann.collaborateItemWith(trip.id, "bob@example.com", 0, 1, null);
        // The service is created by Robolectric, and onMessageReceived is called on it directly.
        SymezoFirebaseMessagingService service = Robolectric.buildService(SymezoFirebaseMessagingService.class).create().get();
        // push is shared with NotifyPushTest; each call settles, so the notification exists before
        // the next step.
        NotifyPushTest.push(service, "3", groceries.id, "Ann shared Groceries", "1");
        NotifyPushTest.push(service, "3", trip.id, "Ann shared Trip", "2");
        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));

        // Notifications are keyed by the item id cast to int, so these lookups hold only while ids
        // fit in an int.
        press(notifications.getNotification((int) groceries.id), "Accept");
        press(notifications.getNotification((int) trip.id), "Reject");
        // Pressing Accept removes the invitation's notification.
        assertNull(notifications.getNotification((int) groceries.id));
        // The first share of each item holds the server's answer: 1 after Accept, -1 after Reject.
        assertEquals(1, ann.getItemById(groceries.id).shares[0].status);
        assertEquals(-1, ann.getItemById(trip.id).shares[0].status);

        NotifyManager.showFreeLimitText("Free limit", "You have used 75% of your notes", 75);
        Notification limit = notifications.getNotification(1003);
        assertNotNull(limit);
        // The cancel button is matched by the platform's localized cancel string, not by a
        // literal.
        press(limit, RuntimeEnvironment.getApplication().getString(android.R.string.cancel));
        assertNull(notifications.getNotification(1003));
    }

    // contentEquals is used because action titles are CharSequence. The first match is sent and
    // settled. If no title matches, an AssertionError is thrown, so a missing button fails the
    // test.
    private static void press(Notification notification, String title) throws PendingIntent.CanceledException {
        for (Notification.Action action : notification.actions) {
            if (title.contentEquals(action.title)) {
                action.actionIntent.send();
                AppHost.settle();
                return;
            }
        }
        throw new AssertionError("no action " + title);
    }
}
