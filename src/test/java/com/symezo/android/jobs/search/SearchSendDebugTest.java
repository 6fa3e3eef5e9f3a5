/*
 * Checks the settings entry that sends the database, under Robolectric, against a stub server that
 * is started and stopped around the test. After signing in, the test opens the settings activity
 * and finds its preference fragment and the DEBUG_SEND_DB preference. It calls that preference's
 * click listener twice. With storage permission denied it expects false and no started activity.
 * With the permission granted it expects true and a chooser that wraps a multi-file send intent,
 * whose first file is a content URI ending in the user's database name, with read permission
 * granted.
 */
package com.symezo.android.jobs.search;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.ui.activities.SettingsActivity;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import static com.symezo.android.jobs.sync.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J-EXP-3: Settings' "send logs" asks for storage access first and sends nothing; with access it
 * opens a chooser for an e-mail to support with the user's database and log attached.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class}, qualifiers = "w411dp-h891dp")
public class SearchSendDebugTest {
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
    public void sendsTheDatabaseOnceStorageIsAllowed() {
        Activity main = signedIn("ann@example.com");
        Application app = RuntimeEnvironment.getApplication();
        main.startActivity(new Intent(main, SettingsActivity.class));
        Activity settings = AppHost.settle();
        assertTrue(AppHost.describe(settings), settings instanceof SettingsActivity);
        PreferenceFragment fragment = null;
        // Keeps the last PreferenceFragment found; if there is none, fragment stays null and
        // findPreference throws.
        for (android.app.Fragment f : settings.getFragmentManager().getFragments()) {
            if (f instanceof PreferenceFragment) fragment = (PreferenceFragment) f;
        }
        Preference send = fragment.findPreference("DEBUG_SEND_DB");
        assertNotNull(send);

        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The listener is called directly rather than through a tap, so its return value can be
        // checked: it must be false while storage is denied.
        assertFalse(send.getOnPreferenceClickListener().onPreferenceClick(send));
        // peek leaves the queue as it is, and null means nothing was started while permission was
        // denied.
        assertNull(shadowOf(app).peekNextStartedActivity());
        // Settles before granting, so any work queued by the refused attempt finishes before the
        // second attempt.
        AppHost.settle();

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(send.getOnPreferenceClickListener().onPreferenceClick(send));
        // getNextStartedActivity takes the intent off the queue; the chooser carries the mail
        // intent itself in EXTRA_INTENT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        long userId = AppManager.getInstance().getAccount().getUserId();
        // The file name is built from the signed-in user's id, e.g. user 42 gives a path ending in
        // symezo_42.db; only the first attached file is checked.
        assertTrue(String.valueOf(files), files.get(0).getPath().endsWith("symezo_" + userId + ".db"));
        // The copy stays in the app's own storage; the mail app reads it through the granted content URI.
        assertEquals(String.valueOf(files), "content", files.get(0).getScheme());
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
