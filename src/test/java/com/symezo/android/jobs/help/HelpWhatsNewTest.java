package com.symezo.android.jobs.help;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.AuthFlow;
import com.symezo.android.R;
import com.symezo.android.ui.activities.MainActivity;
import com.symezo.android.jobs.settings.SettingsUi;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J-HLP-2: after an update, the main screen shows this version's changes once. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class})
public class HelpWhatsNewTest {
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
    public void whatsNew() {
        Activity main = AuthFlow.signUp(AppHost.launch(), "ann@example.com", "secret1");
        // An update from an older version: the next start of the main screen shows what's new.
        AppManager.getPreferenceManager().setAppVersionName("2.14");
        // A network as slow as a phone's: the answer comes after the screen has resumed.
        server.setDelay(1500);
        main = open(main);
        String dialog = SettingsUi.describeDialog(main);
        for (int i = 0; i < 20 && dialog.isEmpty(); i++) {
            AppHost.settle();
            dialog = SettingsUi.describeDialog(main);
        }
        server.setDelay(0);
        assertTrue(dialog, dialog.contains("Attachments can be downloaded and shared from the gallery."));
        assertTrue(dialog.contains("Lists can be shared with a group."));
        SettingsUi.tapDialog(main, R.id.dialog_button_positive);
        assertEquals("2.15", AppManager.getPreferenceManager().getAppVersionName());
        assertEquals("", SettingsUi.describeDialog(main));

        // The next start asks no more.
        assertEquals("", SettingsUi.describeDialog(open(main)));
    }

    private Activity open(Activity main) {
        main.startActivity(new Intent(main, MainActivity.class));
        Activity next = AppHost.settle();
        assertTrue(next != main);
        return next;
    }
}
