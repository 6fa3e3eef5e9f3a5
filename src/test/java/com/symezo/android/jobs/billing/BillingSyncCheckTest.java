package com.symezo.android.jobs.billing;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.account.SymezoAccount;
import com.symezo.android.ui.activities.MainActivity;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

import static com.symezo.android.jobs.sync.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J-BILL-2: the server reports that the user's premium has ended; the next sync asks the store for
 * subscriptions to restore. There is no store billing here, so nothing is restored: the account stays
 * an expired premium one, under the free note limit, and the sync completes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class}, qualifiers = "w411dp-h891dp")
public class BillingSyncCheckTest {
    private StubServer server;
    private final List<String> logs = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        Timber.plant(new Timber.DebugTree() {
            @Override
            protected void logMessage(int priority, String tag, String message) {
                synchronized (logs) {
                    logs.add(message);
                }
            }
        });
    }

    @After
    public void tearDown() {
        Timber.uprootAll();
        server.stop();
    }

    @Test
    public void expiredPremiumIsCheckedWithTheStoreAndStaysUnpaid() {
        signedIn("ann@example.com");
        SymezoAccount account = AppManager.getInstance().getAccount();
        assertEquals(-1, indexOf("Problem setting up In-app Billing"));

        // The yearly plan ended yesterday.
        long ended = System.currentTimeMillis() / 1000 - 24 * 3600;
        server.setPremium("ann@example.com", 1, ended);
        assertTrue(AppHost.describe(sync()), AppHost.top() instanceof MainActivity);

        int check = indexOf("Problem setting up In-app Billing");
        assertTrue("the sync did not check the subscriptions: " + logs, check >= 0);
        // ... and went on to its end without an error.
        assertTrue(logs.toString(), indexOf("SYNC - sync ended") > check);
        assertEquals(logs.toString(), -1, indexOf("onPerformSync:"));
        assertTrue(account.isPremium());
        assertEquals(ended * 1000, account.getExpirationDate());
        assertTrue(account.isExpired());
        // Nothing was restored: the free plan's note limit applies (-1 would mean none).
        assertEquals(1, account.checkNoteLimits());
    }

    private int indexOf(String start) {
        synchronized (logs) {
            for (int i = logs.size() - 1; i >= 0; i--) {
                if (logs.get(i).startsWith(start)) return i;
            }
        }
        return -1;
    }
}
