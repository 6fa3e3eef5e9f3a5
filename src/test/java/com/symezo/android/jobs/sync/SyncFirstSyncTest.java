/*
 * Checks the first sync after signing in on a fresh install. It builds an account with 130 notes
 * on the stub server through a separate API session, then signs the app in through its auth flow
 * and waits for the main screen. It then checks three things: the account's last sync time, the
 * first and last seeded notes in the local store, and that the sync service was among the started
 * services. Each test gets its own stub server, started before it and stopped after it.
 */
package com.symezo.android.jobs.sync;

import android.app.Activity;
import android.content.Intent;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.AuthFlow;
import com.symezo.android.account.SymezoAccount;
import com.symezo.android.api.SymezoApiImpl;
import com.symezo.android.api.models.UserModel;
import com.symezo.android.service.ForegroundSyncService;
import com.symezo.android.ui.activities.MainActivity;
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
 * J-SYNC-2: signing in on a new phone to an account that holds more than one page of notes runs
 * the first sync in the foreground (its service and notification) and pages through every note.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class}, qualifiers = "w411dp-h891dp")
public class SyncFirstSyncTest {
    // One server per test, assigned in setUp and stopped in tearDown.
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
    public void firstSyncPagesInEveryNoteInTheForeground() {
        // The account and its 130 notes were made on another phone.
        UserModel user = session(null).registerNewUser("bob@example.com", "secret1").toBlocking().single();
        SymezoApiImpl phone = session(user.userToken);
        long inbox = rootServerId(phone, "inbox");
        // The last argument is true only when i is a multiple of 10 (0, 10, …, 120), so 13 of the
        // 130 notes are seeded with that flag set.
        for (int i = 0; i < 130; i++) seed(phone, "Note " + i, inbox, i % 10 == 0);

        Activity main = AuthFlow.signIn(AppHost.launch(), "bob@example.com", "secret1");
        // Sign-in can pass through other screens, so this settles up to 30 times and stops as soon
        // as the main screen is showing. The assertion below prints whatever screen was reached if
        // it never shows.
        for (int i = 0; i < 30 && !(main instanceof MainActivity); i++) main = AppHost.settle();
        assertTrue(AppHost.describe(main), main instanceof MainActivity);

        SymezoAccount account = AppManager.getInstance().getAccount();
        assertTrue(account.getLastSyncTime() > 0);
        // Note 0 and Note 129 are the two ends of the seeded range, so finding both locally shows
        // the sync got past the first batch of notes.
        assertNotNull(local("Note 0"));
        assertNotNull(local("Note 129"));
        boolean started = false;
        Intent service;
        // Each getNextStartedService call removes one intent from Robolectric's queue, so the loop
        // ends at null. started stays true once any drained intent named the foreground sync
        // service.
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            started |= ForegroundSyncService.class.getName().equals(service.getComponent().getClassName());
        }
        assertTrue("the first sync ran without its foreground service", started);
    }
}
