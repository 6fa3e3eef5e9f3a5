package com.symezo.android.jobs.billing;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.account.SymezoAccount;
import com.symezo.android.ui.activities.BillingActivity;
import com.symezo.android.ui.activities.MainActivity;
import com.symezo.android.ui.dialogs.PremiumDialog;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.symezo.android.jobs.sync.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J-BILL-3 and J-BILL-1: a free account that has used all its notes hears so from the sync (the
 * limit notification and the premium dialog), can add no further note, and the dialog's Upgrade
 * opens the billing screen with its plans; the store takes no payment, so a buy ends unpaid and the
 * account stays free.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class}, qualifiers = "w411dp-h891dp")
public class BillingLimitsTest {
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
    public void noteLimitBlocksNewNotesAndUpgradeEndsUnpaid() throws Exception {
        Activity main = signedIn("ann@example.com");
        SymezoAccount account = AppManager.getInstance().getAccount();
        assertFalse(account.isPremium());
        int total = account.getTotalNotesCount();
        assertTrue(total > 0);
        // The user's other phone has filled the free plan's notes.
        com.symezo.android.api.SymezoApiImpl other = otherDevice();
        long inbox = rootServerId(other, "inbox");
        for (int i = 0; i < total; i++) seed(other, "Note " + i, inbox, false);

        main = sync();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification limit = shadowOf(notifications).getNotification(1003);
        assertNotNull(limit);
        assertTrue(String.valueOf(shadowOf(limit).getContentText()), String.valueOf(shadowOf(limit).getContentText()).contains("100%"));
        dismiss(premiumDialog(main));

        // The add button's check (ListItemController) refuses a new note and shows the dialog again.
        android.util.Pair<Boolean, String> add = account.checkAddOneNoteLimit();
        assertFalse(add.first);
        assertTrue(add.second, add.second.contains("100%"));
        assertEquals(main, AppHost.settle());
        PremiumDialog dialog = premiumDialog(main);

        // Upgrade: the billing screen offers its plans; the month plan's buy ends unpaid and the screen closes.
        dialog.okView.performClick();
        Activity billing = AppHost.settleUntil(() -> AppHost.top() instanceof BillingActivity && find(AppHost.top()) != null);
        PremiumDialog plans = premiumDialog(billing);
        assertTrue(plans.okView.getText().toString().equalsIgnoreCase(billing.getString(R.string.billing_premium_month)));
        plans.okView.performClick();
        AppHost.settleUntil(() -> AppHost.top() instanceof MainActivity);
        assertTrue(AppHost.describe(AppHost.top()), AppHost.top() instanceof MainActivity);
        assertFalse(account.isPremium());
        assertEquals(total, account.getNotesCount());
    }

    private static PremiumDialog premiumDialog(Activity activity) {
        PremiumDialog dialog = find(activity);
        if (dialog == null) throw new AssertionError("no premium dialog on " + AppHost.describe(activity));
        return dialog;
    }

    private static PremiumDialog find(Activity activity) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof PremiumDialog) return (PremiumDialog) f;
        }
        return null;
    }

    private static void dismiss(PremiumDialog dialog) {
        dialog.cancelView.performClick();
        AppHost.settle();
    }
}
