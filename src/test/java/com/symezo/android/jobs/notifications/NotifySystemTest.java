/*
 * Walks a free account's notes up to the half-way mark of its note limit and checks the
 * notification that appears. Each test gets its own stub server, started before and stopped after.
 * The test first checks that no notification with id 1001 is left after sign-up. It then syncs 499
 * notes and expects no notification with id 1003, then adds one more note and syncs again, which
 * must raise notification 1003. That notification must carry the "50%" text and two actions.
 * Sending the first action must bring the billing screen to the top while the account stays
 * non-premium.
 */
package com.symezo.android.jobs.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.AuthFlow;
import com.symezo.android.R;
import com.symezo.android.api.SymezoApiImpl;
import com.symezo.android.jobs.sharing.Users;
import com.symezo.android.ui.activities.BillingActivity;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J-NTF-4: the first sync leaves no sync notification behind (the first-sync screen clears it); once a free
 * account's sync brings its notes to half of its limit, the free-limit notification says so, and its Upgrade
 * button opens the billing screen; the account stays unpaid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class})
public class NotifySystemTest {
    // A fresh stub server for each test, so notes and accounts from one run never reach another.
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
    public void freeLimitNotification() throws Exception {
        AuthFlow.signUp(AppHost.launch(), "ann@example.com", "secret1");
        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        // Sign-up has already run the first sync, so this proves the sync notification was
        // removed, not merely never posted.
        assertNull(notifications.getNotification(1001));

        SymezoApiImpl ann = AppManager.getInstance().getApi();
        long inbox = Users.root(ann, "inbox");
        // The notes are only created here; the single sync below makes the app judge the count
        // once, at 499.
        for (int i = 1; i <= 499; i++) Users.create(ann, inbox, "Note " + i, "Note " + i, 0);
        Users.sync();
        // With 499 notes the limit notification must not exist yet; this pins the threshold from
        // below.
        assertNull(notifications.getNotification(1003)); // 499 of 1000: under half

        Users.create(ann, inbox, "Note 500", "Note 500", 0);
        // The 500th note lands exactly on half of 1000, the first count at which notification 1003
        // must appear.
        Users.sync();
        // If the notification is missing, `limit` is null and the next assertions fail with a
        // NullPointerException instead of an assertion message.
        Notification limit = notifications.getNotification(1003);
        // The expected text is built from the app's own string resource with "50%", so a wording
        // change in resources does not break the test, but a wrong percentage does.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.label_personal_limit_notes, "50%"),
                String.valueOf(limit.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals(2, limit.actions.length); // Upgrade, Cancel

        // Checks the PendingIntent's target before sending it, so a wrong target fails here rather
        // than as a timeout in settleUntil.
        assertEquals(BillingActivity.class.getName(), shadowOf(limit.actions[0].actionIntent).getSavedIntent().getComponent().getClassName());
        limit.actions[0].actionIntent.send();
        // Waits until the billing screen is on top; the assertion after it reports the actual top
        // activity through describe if it never comes.
        AppHost.settleUntil(() -> AppHost.top() instanceof BillingActivity);
        assertTrue(AppHost.describe(AppHost.top()), AppHost.top() instanceof BillingActivity);
        // Opening the billing screen alone must not change the account to premium.
        assertFalse(AppManager.getInstance().getAccount().isPremium());
    }
}
