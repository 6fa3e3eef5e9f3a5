package com.symezo.android.jobs.billing;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.account.SymezoAccount;
import com.symezo.android.ui.activities.BillingActivity;
import com.symezo.android.ui.activities.MainActivity;
import com.symezo.android.ui.dialogs.PremiumDialog;
import com.symezo.android.ui.views.FloatButton;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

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
 * opens BillingActivity, which finds no store billing here and closes: the account stays unpaid.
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
    public void noteLimitBlocksNewNotesAndUpgradeFindsNoBilling() throws Exception {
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

        // The add button's "New note" opens nothing while the limit holds; the dialog shows again.
        FloatButton add = (FloatButton) main.findViewById(R.id.navigation_fragment_container).findViewById(R.id.float_button);
        add.performClick();
        AppHost.settle();
        ListView list = ((ListPopupWindow) ReflectionHelpers.getField(add, "mListPopupWindow")).getListView();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i)).contains("New note")) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
            }
        }
        assertEquals(main, AppHost.settle());
        assertNull(local("New note"));
        PremiumDialog dialog = premiumDialog(main);

        // Upgrade: billing is unavailable, so BillingActivity closes and nothing is bought.
        dialog.okView.performClick();
        assertTrue(AppHost.top() instanceof BillingActivity || AppHost.top() instanceof MainActivity);
        assertTrue(AppHost.describe(AppHost.settle()), AppHost.top() instanceof MainActivity);
        assertFalse(account.isPremium());
        assertEquals(total, account.getNotesCount());
    }

    private static PremiumDialog premiumDialog(Activity main) {
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof PremiumDialog) return (PremiumDialog) f;
        }
        throw new AssertionError("no premium dialog on " + AppHost.describe(main));
    }

    private static String text(View view) {
        if (view instanceof android.widget.TextView) return String.valueOf(((android.widget.TextView) view).getText());
        StringBuilder sb = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) sb.append(text(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    private static void dismiss(PremiumDialog dialog) {
        dialog.cancelView.performClick();
        AppHost.settle();
    }
}
