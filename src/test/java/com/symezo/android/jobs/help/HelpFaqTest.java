/*
 * Signs up, opens Settings and then Helpful hints, and checks the FAQ list against text searches
 * in the screen's view tree. Questions show and answers stay hidden until their question is
 * tapped. Two answers can be open at once, and a second tap on a question hides only its own
 * answer.
 */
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

/** J-HLP-1: Settings, Helpful hints: the FAQ the sync stored, each answer opened and closed by a tap. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class})
public class HelpFaqTest {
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
    public void faq() {
        Activity settings = SettingsUi.openSettings(AuthFlow.signUp(AppHost.launch(), "ann@example.com", "secret1"));
        Activity faq = SettingsUi.tapPref(settings, "HELPFUL_HINTS");
        // Prints the FAQ screen's view dump to the test output for inspection.
        System.out.println(AppHost.describe(faq));
        View root = faq.getWindow().getDecorView();
        assertNotNull(SettingsUi.find(root, "How do I share a list?"));
        // Before any tap the answer text is absent from the views, not merely hidden.
        assertNull(SettingsUi.find(root, "Deleted notes stay in the Trash until you empty it."));

        SettingsUi.tapText(faq, "Where are deleted notes?");
        // Opening a second question leaves the first answer showing.
        SettingsUi.tapText(faq, "How do I add a note?");
        assertNotNull(SettingsUi.find(root, "Deleted notes stay in the Trash until you empty it."));
        assertNotNull(SettingsUi.find(root, "Tap the add button on any list and type your note."));

        // Tapping an open question again closes only that answer.
        SettingsUi.tapText(faq, "How do I add a note?");
        assertNull(SettingsUi.find(root, "Tap the add button on any list and type your note."));
        assertNotNull(SettingsUi.find(root, "Deleted notes stay in the Trash until you empty it."));
    }
}
