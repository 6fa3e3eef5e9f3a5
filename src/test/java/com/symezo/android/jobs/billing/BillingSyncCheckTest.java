package com.symezo.android.jobs.billing;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.account.SymezoAccount;
import com.symezo.android.api.SymezoApiImpl;
import com.android.vending.billing.InAppBillingService;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.symezo.android.jobs.sync.JobSteps.*;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J-BILL-2: the server reports that the user's premium has ended; the next sync asks the store for
 * subscriptions to restore, finds none, and so holds the account to the free plan: with 760 of its
 * 1000 notes used, the limit notification shows 75%.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class}, qualifiers = "w411dp-h891dp")
public class BillingSyncCheckTest {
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
    public void expiredPremiumIsCheckedWithTheStoreAndHeldToTheFreeLimit() {
        expiredPremiumSyncShowsTheLimit(true);
    }

    /** A device without the store: billing can't be set up, and the sync still holds the account to the free limit. */
    @Test
    public void withoutTheStoreTheFreeLimitStillHolds() {
        expiredPremiumSyncShowsTheLimit(false);
    }

    private void expiredPremiumSyncShowsTheLimit(boolean store) {
        signedIn("ann@example.com");
        if (!store) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeService(
                    new ComponentName("com.android.vending", InAppBillingService.class.getName()));
        }
        SymezoAccount account = AppManager.getInstance().getAccount();
        SymezoApiImpl other = otherDevice();
        long inbox = rootServerId(other, "inbox");
        for (int i = account.getNotesCount(); i < 760; i++) seed(other, "Note " + i, inbox, false);
        // The yearly plan ended yesterday.
        server.setPremium("ann@example.com", 1, System.currentTimeMillis() / 1000 - 24 * 3600);

        sync();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        AppHost.settleUntil(() -> shadowOf(notifications).getNotification(1003) != null);
        Notification limit = shadowOf(notifications).getNotification(1003);
        assertNotNull(limit);
        assertTrue(String.valueOf(shadowOf(limit).getContentText()), String.valueOf(shadowOf(limit).getContentText()).contains("75%"));
        assertTrue(account.isPremium() && account.isExpired());
    }
}
