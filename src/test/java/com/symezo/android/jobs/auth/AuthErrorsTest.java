package com.symezo.android.jobs.auth;

import android.app.Activity;
import android.view.View;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.AuthFlow;
import com.symezo.android.R;
import com.symezo.android.ui.activities.AuthActivity;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The error paths of the auth screen and the account gate. None of them signs in, so the tests
 * share no account state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class})
public class AuthErrorsTest {

    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = AppHost.startServer();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Empty fields are caught on the screen; a refusal by the server shows its own text on sign-up. */
    @Test
    public void signUpShowsFieldErrorsAndTheServersRefusal() {
        AppManager.getInstance().getApi().registerNewUser("fay@example.com", "secret7").toBlocking().single();
        Activity form = AuthFlow.signUp(AppHost.launch(), "", "");
        assertEquals(form.getString(R.string.err_invalid_email), AuthSteps.text(form, R.id.email_error));
        assertEquals(form.getString(R.string.err_invalid_password), AuthSteps.text(form, R.id.password_error));

        Activity again = AuthSteps.submit(form, "fay@example.com", "other99");
        assertSame(form, again);
        assertEquals("This e-mail is already registered", AuthSteps.text(form, R.id.email_error));
        assertTrue(form.findViewById(R.id.sign).isEnabled());
        assertFalse(AppManager.getInstance().getAccount().isAuthenticated());
    }

    /** Sign-in shows one message for any failure, the unreachable server included. */
    @Test
    public void signInWithoutTheServerShowsTheGenericError() {
        Activity auth = AppHost.launch();
        mServer.stop();
        Activity form = AuthFlow.signIn(auth, "gus@example.com", "secret8");
        assertTrue(form instanceof AuthActivity);
        assertEquals(form.getString(R.string.err_email_or_password), AuthSteps.text(form, R.id.email_error));
        assertEquals(View.VISIBLE, form.findViewById(R.id.password_error).getVisibility());
    }

    /** A reset for an e-mail the server doesn't know shows the server's message. */
    @Test
    public void resetForAnUnknownEmailShowsTheServersMessage() {
        Activity auth = AppHost.launch();
        auth.findViewById(R.id.sign_in_select).performClick();
        Activity form = AppHost.settle();
        AuthSteps.setText(form, R.id.email, "hal@example.com");
        form.findViewById(R.id.reset_password).performClick();
        AppHost.settleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No account with this e-mail", ShadowToast.getTextOfLatestToast());
    }

    /** Leaving the sign-in screen without an account closes the app instead of an empty screen. */
    @Test
    public void leavingSignInClosesTheApp() {
        Activity auth = AppHost.launch();
        auth.onBackPressed();
        assertNull(String.valueOf(AppHost.top()), AppHost.settle());
        assertFalse(AppManager.getInstance().getAccount().isAuthenticated());
    }
}
