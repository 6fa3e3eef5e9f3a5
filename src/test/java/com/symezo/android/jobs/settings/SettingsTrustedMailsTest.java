/*
 * Covers the trusted sender list reached through Settings and then Email forwarding. The test
 * checks the forwarding address summary and opens the trusted mails screen. It adds two addresses
 * through the field and send button and removes one with its row's button. It then syncs, reads
 * the server's list, and backs out to see the preference summary show the remaining address.
 */
package com.symezo.android.jobs.settings;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.AuthFlow;
import com.symezo.android.R;
import com.symezo.android.api.models.TrustedEmailsModel;
import com.symezo.android.ui.activities.TrustedMailsActivity;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J-SET-6: trusted sender mails, from Settings, Email forwarding; added and removed, then synced. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class})
public class SettingsTrustedMailsTest {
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
    public void trustedMails() {
        Activity settings = SettingsUi.openSettings(AuthFlow.signUp(AppHost.launch(), "ann@example.com", "secret1"));
        Activity forwarding = SettingsUi.tapPref(settings, "EMAIL_FORWARDING_PREFERENCE_SCREEN");
        assertTrue(String.valueOf(SettingsUi.pref(forwarding, "EMAIL_FORWARDING_AUTO_ADD_EMAIL").getSummary()).endsWith("@inbox.example"));
        Activity mails = SettingsUi.tapPref(forwarding, "EMAIL_FORWARDING_TRUSTED_MAILS");
        assertTrue(mails instanceof TrustedMailsActivity);

        TextView email = (TextView) mails.findViewById(R.id.domainView);
        email.setText("bob");
        // With text that is no full address, here "bob", the send button stays disabled.
        assertFalse(mails.findViewById(R.id.sendView).isEnabled());
        add(mails, "bob@example.com");
        add(mails, "cy@example.com");
        // Each successful add clears the field, so it is empty after the second one.
        assertEquals("", email.getText().toString());

        // Remove bob with the row's button.
        View row = (View) SettingsUi.find(mails.getWindow().getDecorView(), "bob@example.com").getParent();
        // The row is the parent of the text view showing the address, and its remove button
        // deletes that entry.
        row.findViewById(R.id.button_remove).performClick();
        AppHost.settle();
        assertEquals(null, SettingsUi.find(mails.getWindow().getDecorView(), "bob@example.com"));

        // The sync sends both additions and the removal, so the server holds only the second
        // address.
        com.symezo.android.jobs.sync.JobSteps.sync();
        List<TrustedEmailsModel> onServer = AppManager.getInstance().getApi().getUserTrustedEmails();
        assertEquals(1, onServer.size());
        assertEquals("cy@example.com", onServer.get(0).email);

        mails.onBackPressed();
        // With one entry left, the trusted mails summary reads exactly that address.
        assertEquals("cy@example.com", String.valueOf(SettingsUi.pref(AppHost.settle(), "EMAIL_FORWARDING_TRUSTED_MAILS").getSummary()));
    }

    // Types an address, taps send and settles, so the new entry is in place before the next step.
    private static void add(Activity mails, String address) {
        ((TextView) mails.findViewById(R.id.domainView)).setText(address);
        mails.findViewById(R.id.sendView).performClick();
        AppHost.settle();
        SettingsUi.find(mails.getWindow().getDecorView(), address);
    }
}
