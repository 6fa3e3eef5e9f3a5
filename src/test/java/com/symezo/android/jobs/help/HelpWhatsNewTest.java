package com.symezo.android.jobs.help;

import android.app.Activity;
import android.view.View;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.AuthFlow;
import com.symezo.android.R;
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

/** J-HLP-2: what's new shows once after the first start, with this version's changes. */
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
        String dialog = SettingsUi.describeDialog(main);
        System.out.println(dialog);
        assertTrue(dialog.contains("Attachments can be downloaded and shared from the gallery."));
        assertTrue(dialog.contains("Lists can be shared with a group."));
        SettingsUi.tapDialog(main, R.id.dialog_button_positive);
        assertEquals("2.15", AppManager.getPreferenceManager().getAppVersionName());
        assertEquals("", SettingsUi.describeDialog(main));

        // The next start asks no more.
        main.recreate();
        main = AppHost.settle();
        assertEquals("", SettingsUi.describeDialog(main));
    }
}
