/*
 * Tests sign-out from the profile screen by counting the app's accounts in the Android account
 * manager. A cancelled confirmation keeps one authenticated account. After a name edit, confirming
 * removes the account, records one call in PlayServicesHost.CALLS and shows the sign-in choice.
 * Signing in again finds the edited name on the server, so the edit was sent before sign-out
 * finished.
 */
package com.symezo.android.jobs.settings;

import android.accounts.AccountManager;
import android.app.Activity;
import android.widget.EditText;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.AuthFlow;
import com.symezo.android.R;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J-SET-4: sign out from the profile: a declined confirm keeps the account; unsynced edits are synced first. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class, PlayServicesHost.class},
        instrumentedPackages = "com.google.android.gms.common.api")
public class SettingsSignOutTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static int accounts() {
        // Counts accounts of type "com.symezo" for the application: sign-up adds one and a
        // confirmed sign-out removes it.
        return AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType("com.symezo").length;
    }

    @Test
    public void signOut() {
        Activity profile = SettingsUi.openProfile(AuthFlow.signUp(AppHost.launch(), "ann@example.com", "secret1"));
        profile.findViewById(R.id.field_sign_out).performClick();
        AppHost.settle();
        SettingsUi.tapDialog(profile, R.id.cancelTextView);
        assertEquals(1, accounts());
        assertTrue(AppManager.getInstance().getAccount().isAuthenticated());

        // An unsynced name: the app offers to sync before signing out.
        ((EditText) profile.findViewById(R.id.name)).setText("Ann");
        // The back press stores the name, and settle returns the screen from which the profile is
        // reopened.
        profile.onBackPressed();
        profile = SettingsUi.openProfile(AppHost.settle());
        profile.findViewById(R.id.field_sign_out).performClick();
        AppHost.settle();
        // tapDialog returns the activity on top after settling, here the start screen shown once
        // signed out.
        Activity start = SettingsUi.tapDialog(profile, R.id.okTextView);
        assertEquals(0, accounts());
        assertEquals(1, PlayServicesHost.CALLS.size());
        assertNotNull(start.findViewById(R.id.sign_in_select));
        Activity main = AuthFlow.signIn(start, "ann@example.com", "secret1");
        assertEquals("Ann", AppManager.getInstance().getApi().getUserProfile().firstName);
    }
}
