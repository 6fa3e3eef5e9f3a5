/*
 * Checks changing the password from the profile, under Robolectric, against a stub server that is
 * started and stopped around the test. The test signs up and opens the profile and the
 * change-password dialog. It then uses the fill helper twice: once with a wrong current password,
 * reading the error on the current-password field, and once with the right one. Success is checked
 * by signing in on the server with the new password and expecting a user token.
 */
package com.symezo.android.jobs.settings;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.AuthFlow;
import com.symezo.android.R;
import com.symezo.android.api.models.ProfileModel;
import com.symezo.android.db.rows.ProfileRow;
import com.symezo.android.ui.activities.ProfileActivity;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J-SET-3: change the password from the profile; a wrong current password is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class})
public class SettingsPasswordTest {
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
    public void changePassword() {
        Activity profile = SettingsUi.openProfile(AuthFlow.signUp(AppHost.launch(), "ann@example.com", "secret1"));
        profile.findViewById(R.id.field_change_password).performClick();
        AppHost.settle();

        fill(profile, "wrong1", "secret2", "secret2");
        // Prints the dialog's views to standard output to help read a failure; it asserts nothing.
        System.out.println(SettingsUi.describeDialog(profile));
        // String.valueOf turns a missing error into "null", so the contains check fails instead of
        // throwing.
        assertTrue(String.valueOf(((android.support.design.widget.TextInputLayout) SettingsUi.dialogView(profile,
                R.id.dialog_change_password_text_layout_current)).getError()).contains("Wrong current password"));

        // The dialog is still open after the refused attempt, so the same fields are filled again.
        fill(profile, "secret1", "secret2", "secret2");
        // toBlocking().first() waits for the sign-in; if the new password were refused, it would
        // throw instead of giving a token.
        assertNotNull(AppManager.getInstance().getApi().signUserIn("ann@example.com", "secret2").toBlocking().first().userToken);
    }

    private static void fill(Activity profile, String current, String fresh, String confirm) {
        ((EditText) SettingsUi.dialogView(profile, R.id.dialog_change_password_edit_current)).setText(current);
        ((EditText) SettingsUi.dialogView(profile, R.id.dialog_change_password_edit_new)).setText(fresh);
        ((EditText) SettingsUi.dialogView(profile, R.id.dialog_change_password_edit_confirm)).setText(confirm);
        // All three fields are set before the tap, so the dialog checks the full set at once; the
        // caller reads the outcome from the dialog or the server.
        SettingsUi.tapDialog(profile, R.id.dialog_button_positive);
    }
}
