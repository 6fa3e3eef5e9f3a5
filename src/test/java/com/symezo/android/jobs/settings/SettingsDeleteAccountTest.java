/*
 * Checks deleting the account from the profile, using the Play services shadow so the profile's
 * client calls are recorded. The test signs up, opens the profile and the delete dialog, and types
 * " Delete", which must leave the positive button disabled. It then types "delete" and confirms.
 * Afterwards it expects no accounts of type com.symezo, two recorded client calls, the sign-in
 * screen, and a failed sign-in against the stub server.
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

/** J-SET-5: delete the account from the profile; the button waits for the typed word. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class, PlayServicesHost.class},
        instrumentedPackages = "com.google.android.gms.common.api")
public class SettingsDeleteAccountTest {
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
        // Counts accounts of the app's type through the account manager under the shadowed
        // accounts.
        return AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType("com.symezo").length;
    }

    @Test
    public void deleteAccount() {
        Activity profile = SettingsUi.openProfile(AuthFlow.signUp(AppHost.launch(), "ann@example.com", "secret1"));
        profile.findViewById(R.id.field_delete_account).performClick();
        AppHost.settle();
        EditText word = (EditText) SettingsUi.dialogView(profile, 2131820758);
        // " Delete" differs from the expected word only by a leading space and a capital, so
        // neither is forgiven by the enable check.
        word.setText(" Delete");
        assertFalse(SettingsUi.dialogView(profile, R.id.dialog_button_positive).isEnabled());
        word.setText("delete");
        Activity start = SettingsUi.tapDialog(profile, R.id.dialog_button_positive);
        assertEquals(0, accounts());
        // The count covers every call made through clients so far, because CALLS is static and
        // this test does not clear it.
        assertEquals(2, PlayServicesHost.CALLS.size());
        assertNotNull(start.findViewById(R.id.sign_in_select));
        // The server no longer knows the user.
        try {
            // The blocking sign-in must throw; reaching the next line means the server still
            // accepted the credentials.
            AppManager.getInstance().getApi().signUserIn("ann@example.com", "secret1").toBlocking().first();
            throw new AssertionError("signed in to a deleted account");
        } catch (RuntimeException expected) {
        }
    }
}
