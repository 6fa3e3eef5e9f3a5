/*
 * Registers two users through the API, opens the sign-in form, and checks that reset password
 * refuses a cut-short e-mail with an error and no mail. For a full e-mail it then shows
 * ResetPasswordDialog and mails a reset link to that address only. setUp redirects System.out into
 * the mMail buffer so the server's mail can be read, and tearDown restores the saved stream before
 * stopping the server. The buffer only grows, so later checks see the output of both attempts.
 */
package com.symezo.android.jobs.auth;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.ui.dialogs.ResetPasswordDialog;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J-AUTH-1, password reset: from the sign-in form, by e-mail, through the server's mail. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class})
public class AuthResetPasswordTest {

    private StubServer mServer;
    // Saved so that tearDown can put standard output back; without this, output from later tests
    // would keep going into this test's buffer.
    private final PrintStream mOut = System.out;
    private final ByteArrayOutputStream mMail = new ByteArrayOutputStream();

    @Before
    public void setUp() throws Exception {
        mServer = AppHost.startServer();
        // The stand-in server "sends" its mail to standard output.
        System.setOut(new PrintStream(mMail, true));
    }

    @After
    public void tearDown() {
        System.setOut(mOut);
        mServer.stop();
    }

    @Test
    public void resetLinkIsMailedForTheTypedEmail() {
        AppManager.getInstance().getApi().registerNewUser("cat@example.com", "secret4").toBlocking().single();
        // The second user lets the test show that the mail goes only to the typed address, which
        // is checked after the valid attempt.
        AppManager.getInstance().getApi().registerNewUser("dan@example.com", "secret5").toBlocking().single();

        Activity auth = AppHost.launch();
        auth.findViewById(R.id.sign_in_select).performClick();
        Activity form = AppHost.settle();

        // A mistake the form checks: the e-mail is cut short. Nothing is sent.
        AuthSteps.setText(form, R.id.email, "cat@example");
        form.findViewById(R.id.reset_password).performClick();
        AppHost.settle();
        assertEquals(form.getString(R.string.err_invalid_email), AuthSteps.text(form, R.id.email_error));
        // No "[mail to" line so far, so any such line found later must come from the second, valid
        // attempt.
        assertFalse(mMail.toString().contains("[mail to"));

        AuthSteps.setText(form, R.id.email, "cat@example.com");
        form.findViewById(R.id.reset_password).performClick();
        AppHost.settleUntil(() -> dialog(form) != null);
        assertTrue(dialog(form) instanceof ResetPasswordDialog);
        // The buffer is passed as the failure message so that a failing run shows what was mailed.
        assertTrue(mMail.toString(), mMail.toString().contains("[mail to cat@example.com] Reset your password: " + mServer.url()));
        assertFalse(mMail.toString().contains("dan@example.com"));
        assertFalse(AppManager.getInstance().getAccount().isAuthenticated());
    }

    private static DialogFragment dialog(Activity screen) {
        // Returns null until the dialog has been added under its TAG, which is what the
        // settleUntil condition polls for.
        return (DialogFragment) ((AppCompatActivity) screen).getSupportFragmentManager().findFragmentByTag(ResetPasswordDialog.TAG);
    }
}
