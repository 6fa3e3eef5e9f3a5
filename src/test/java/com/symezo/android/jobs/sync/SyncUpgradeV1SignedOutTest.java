/*
 * Checks the update path when the v1 install had no signed-in user. With sV1User null, the
 * V1Installed application shared with SyncUpgradeV1Test writes an empty users table and a
 * current_user_id of 0 before the app starts. The test then expects the sign-in screen, an
 * unauthenticated account, no sprinkles.db and no current_user_id preference.
 */
package com.symezo.android.jobs.sync;

import android.app.Activity;
import android.content.Context;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.ui.activities.AuthActivity;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * J-SYNC-3, the v1 user had signed out (v1 kept current_user_id 0): the update makes no account,
 * wipes the v1 data and asks for a sign-in.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class}, qualifiers = "w411dp-h891dp",
        application = SyncUpgradeV1Test.V1Installed.class)
public class SyncUpgradeV1SignedOutTest {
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
    public void signedOutV1IsWipedAndAsksForSignIn() {
        // This must be set before launch, because V1Installed.onCreate reads it when the lazily
        // loaded application is created. The field is static, so a row left by another test in
        // this process would otherwise be written into the table.
        SyncUpgradeV1Test.sV1User = null;
        Activity screen = AppHost.launch();
        // Settles at most 10 times, stopping once the auth screen is showing.
        for (int i = 0; i < 10 && !(screen instanceof AuthActivity); i++) screen = AppHost.settle();
        assertTrue(AppHost.describe(screen), screen instanceof AuthActivity);

        Context app = RuntimeEnvironment.getApplication();
        assertFalse(AppManager.getInstance().getAccount().isAuthenticated());
        assertFalse(app.getDatabasePath("sprinkles.db").exists());
        assertFalse(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).contains("current_user_id"));
    }
}
