/*
 * Tests profile editing against a stub server started for each test and stopped afterwards. The
 * test signs up, then opens the profile from the drawer header and backs out without edits, which
 * must leave the name unflagged for sync. It reopens the profile, edits first and last name, and
 * backs out so the screen saves them to the local profile row. A sync then has to carry them to
 * the server and clear the flag again.
 */
package com.symezo.android.jobs.settings;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.AuthFlow;
import com.symezo.android.R;
import com.symezo.android.api.models.ProfileModel;
import com.symezo.android.db.rows.ProfileRow;
import com.symezo.android.jobs.sharing.Users;
import com.symezo.android.ui.activities.ProfileActivity;
import com.symezo.android.ui.views.EditProfileView;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J-SET-2: edit the profile's name and surname from the drawer header (the avatar tap starts the picker); the sync sends them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class})
public class SettingsProfileTest {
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
    public void editProfile() {
        Activity main = AuthFlow.signUp(AppHost.launch(), "ann@example.com", "secret1");
        // The user id keys the local profile row that the later assertions read through the sync
        // data provider.
        long userId = AppManager.getInstance().getAccount().getUserId();

        // Leaving the profile unchanged marks nothing for sync.
        Activity profile = SettingsUi.openProfile(main);
        assertTrue(profile instanceof ProfileActivity);
        assertEquals("ann@example.com", ((TextView) profile.findViewById(R.id.email)).getText().toString());
        // The avatar tap starts the gallery picker (nothing is picked).
        final Activity shown = profile;
        while (shadowOf(shown).getNextStartedActivityForResult() != null) ;
        Users.find(profile.getWindow().getDecorView(), EditProfileView.class).avatarView.performClick();
        // The click may be handled only after the looper runs, so this waits until an intent is
        // queued.
        AppHost.settleUntil(() -> shadowOf(shown).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult picker = shadowOf(profile).getNextStartedActivityForResult();
        assertNotNull("the avatar tap starts the picker", picker);
        // The queued intent wraps the gallery request in its EXTRA_INTENT extra, and that inner
        // intent must ask for images.
        assertEquals("image/*", ((Intent) picker.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        profile.onBackPressed();
        AppHost.settle();
        // No picked image and no edited field means the back press marks nothing for sync.
        assertFalse(AppManager.getInstance().getSyncDataProvider().getProfile(userId).syncName());

        profile = SettingsUi.openProfile(AppHost.top());
        ((EditText) profile.findViewById(R.id.name)).setText("Ann");
        ((EditText) profile.findViewById(R.id.surname_view)).setText("Lee");
        // The names are stored on leaving the screen, so settle must finish before the row is
        // read.
        profile.onBackPressed();
        AppHost.settle();
        ProfileRow row = AppManager.getInstance().getSyncDataProvider().getProfile(userId);
        assertEquals("Ann", row.getFirstName());
        assertEquals("Lee", row.getLastName());

        // The sync sends the stored names, and afterwards the server copy matches while the name
        // flag is clear again.
        com.symezo.android.jobs.sync.JobSteps.sync();
        ProfileModel onServer = AppManager.getInstance().getApi().getUserProfile();
        assertEquals("Ann", onServer.firstName);
        assertEquals("Lee", onServer.lastName);
        assertFalse(AppManager.getInstance().getSyncDataProvider().getProfile(userId).syncName());
    }
}
