/*
 * Builds an authenticated account straight from a sign-in result Intent, skipping the sign-in
 * screen. It then stops the server before launching the app, so the first sync cannot reach it.
 * The test expects the app to end on AuthActivity with the account no longer authenticated. The
 * user is registered through the API while the server is still up, because the Intent needs the
 * returned token and profile id.
 */
package com.symezo.android.jobs.auth;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.account.SymezoAccount;
import com.symezo.android.api.models.UserModel;
import com.symezo.android.ui.activities.AuthActivity;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The account gate: an account whose first sync can't reach the server is signed out again, and
 * the app goes back to sign-in instead of an empty main screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class})
public class AuthFirstSyncErrorTest {

    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = AppHost.startServer();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void failedFirstSyncSignsOutAndLeadsBackToSignIn() {
        // Signed in as the sign-in screen leaves it, but the server goes away before the first sync.
        UserModel user = AppManager.getInstance().getApi().registerNewUser("ivy@example.com", "secret9").toBlocking().single();
        // Every extra is passed as a String, including the user id and the numeric fields.
        Intent signedIn = new Intent()
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, "ivy@example.com")
                .putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.symezo")
                .putExtra(AccountManager.KEY_AUTHTOKEN, user.userToken)
                .putExtra("com.symezo.android.USER_AUTH_TOKEN_EXTRA", user.userToken)
                .putExtra("com.symezo.android.USER_EMAIL_EXTRA", "ivy@example.com")
                .putExtra("com.symezo.android.USER_ID_EXTRA", String.valueOf(user.profile.id))
                .putExtra("com.symezo.android.USER_ACCOUNT_TYPE", "0")
                .putExtra("com.symezo.android.USER_EXPIRED_PREMIUM", "0")
                .putExtra("com.symezo.android.USER_TOTAL_SPACE", "0")
                .putExtra("com.symezo.android.USER_FREE_SPACE", "0");
        SymezoAccount account = AppManager.getInstance().getAccount();
        // The account is made while the server is still running.
        account.makeAccount(signedIn);
        // Stopped after registration and makeAccount, so the first contact with the server after
        // launch finds it gone.
        mServer.stop();

        AppHost.launch();
        // Waits until AuthActivity is the top activity; the next assert checks the activity
        // settleUntil returned.
        Activity top = AppHost.settleUntil(() -> AppHost.top() instanceof AuthActivity);
        assertTrue(String.valueOf(top), top instanceof AuthActivity);
        // The failed first sync must also have signed the account out.
        assertFalse(account.isAuthenticated());
    }
}
