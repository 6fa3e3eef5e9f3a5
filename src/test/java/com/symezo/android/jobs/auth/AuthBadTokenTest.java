package com.symezo.android.jobs.auth;

import android.accounts.AccountManager;
import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.AuthFlow;
import com.symezo.android.R;
import com.symezo.android.account.SymezoAccount;
import com.symezo.android.ui.activities.AuthActivity;
import com.symezo.android.ui.activities.MainActivity;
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
import static org.junit.Assert.assertTrue;

/**
 * J-AUTH-2: the stored token goes bad; the next request gets a 401, which signs the user out and
 * leads back to sign-in with the "unauthorized" message; signing in again works.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class})
public class AuthBadTokenTest {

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
    public void unauthorizedAnswerSignsOutAndLeadsBackToSignIn() {
        Activity main = AuthFlow.signUp(AppHost.launch(), "eve@example.com", "secret6");
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        SymezoAccount account = AppManager.getInstance().getAccount();
        long userId = account.getUserId();
        assertTrue(main.getDatabasePath("symezo_" + userId + ".db").exists());

        // The token the app holds is no longer the server's (as after a password change elsewhere).
        AccountManager.get(RuntimeEnvironment.getApplication()).setUserData(account.getAndroidAccount(),
                "com.symezo.android.USER_AUTH_TOKEN_EXTRA", "0123456789abcdef");
        // The user pulls the Inbox down to refresh it.
        Fragment inbox = ((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.navigation_fragment_container);
        ((SwipeRefreshLayout.OnRefreshListener) inbox).onRefresh();
        Activity auth = AppHost.settleUntil(() -> AppHost.top() instanceof AuthActivity);

        assertTrue(String.valueOf(auth), auth instanceof AuthActivity);
        assertFalse(account.isAuthenticated());
        // Signing out erased the user's local database.
        assertFalse(auth.getDatabasePath("symezo_" + userId + ".db").exists());
        String dialog = AuthSteps.dialogTexts(auth);
        assertTrue(dialog, dialog.contains(auth.getString(R.string.err_unauthorized_title))
                && dialog.contains(auth.getString(R.string.err_unauthorized)));

        // The sign-in screen works again: the same user gets a fresh session.
        Activity again = AuthFlow.signIn(auth, "eve@example.com", "secret6");
        assertTrue(String.valueOf(again), again instanceof MainActivity);
        assertEquals(userId, account.getUserId());
        assertTrue(account.isAuthenticated());
    }
}
