/*
 * Registers a user through the API, then signs in on the form, first with a wrong password and
 * then with the right one. After the wrong try, the form must stay on the same activity with the
 * same error under both fields and no account. After the right try, the main screen must show, the
 * stored account must carry the registered user's id, token and e-mail plus an inbox, and the
 * drawer must show the e-mail. A final launch must go straight to the main screen.
 */
package com.symezo.android.jobs.auth;

import android.app.Activity;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.AuthFlow;
import com.symezo.android.R;
import com.symezo.android.account.SymezoAccount;
import com.symezo.android.api.models.UserModel;
import com.symezo.android.ui.activities.AuthActivity;
import com.symezo.android.ui.activities.MainActivity;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * J-AUTH-1, sign-in: a user the server already has signs in on this device, once with a wrong
 * password; the next start goes straight to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class})
public class AuthSignInTest {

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
    public void existingUserSignsInAfterAWrongPassword() {
        UserModel bob = AppManager.getInstance().getApi().registerNewUser("bob@example.com", "secret2").toBlocking().single();

        Activity auth = AppHost.launch();
        Activity form = AuthFlow.signIn(auth, "bob@example.com", "secret3");
        // The same instance means the wrong password kept the user on the auth screen instead of
        // starting a new activity.
        assertSame(auth, form);
        String wrong = auth.getString(R.string.err_email_or_password);
        assertEquals(wrong, AuthSteps.text(form, R.id.email_error));
        // One error string is expected under both fields, not a separate message per field.
        assertEquals(wrong, AuthSteps.text(form, R.id.password_error));
        assertFalse(AppManager.getInstance().getAccount().isAuthenticated());

        Activity main = AuthSteps.submit(form, "bob@example.com", "secret2");
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        SymezoAccount account = AppManager.getInstance().getAccount();
        // Cast to long so that the long overload of assertEquals compares the values.
        assertEquals((long) bob.profile.id, account.getUserId());
        assertEquals(bob.userToken, account.getAuthToken());
        assertEquals("bob@example.com", account.getEmail());
        // A positive inbox id shows that the signed-in account has its inbox set.
        assertTrue(account.getInboxId() > 0);
        assertTrue(AuthSteps.texts(main.findViewById(R.id.drawer_view)).contains("bob@example.com"));

        // The next start from the launcher passes the account gate at once, to the main screen.
        assertTrue(String.valueOf(AppHost.top()), AppHost.launch() instanceof MainActivity);
        // The account object was fetched before the relaunch, and it still holds the user's id
        // afterwards.
        assertEquals((long) bob.profile.id, account.getUserId());
    }
}
