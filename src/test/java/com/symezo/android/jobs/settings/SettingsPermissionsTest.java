package com.symezo.android.jobs.settings;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.preference.SwitchPreference;

import com.symezo.android.AppHost;
import com.symezo.android.AuthFlow;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J-SET-7: a screen asks for a permission through PermissionsManager (Settings, Send logs needs
 * storage), first explaining why; a denial sends nothing and the next ask points to the app's settings
 * with the same explanation; a grant goes on. The permissions screen mirrors the grants.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class})
public class SettingsPermissionsTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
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
    public void permissions() {
        Activity settings = SettingsUi.openSettings(AuthFlow.signUp(AppHost.launch(), "ann@example.com", "secret1"));
        SettingsUi.tapPref(settings, "DEBUG_SEND_DB");
        String explanation = settings.getString(com.symezo.android.R.string.permission_storage_explanation);
        AppHost.settleUntil(() -> SettingsUi.describeDialog(settings).contains(explanation));
        assertTrue(SettingsUi.describeDialog(settings), SettingsUi.describeDialog(settings).contains(explanation));
        SettingsUi.tapDialog(settings, com.symezo.android.R.id.btn_allow);
        ShadowActivity.PermissionsRequest request = shadowOf(settings).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        assertEquals(STORAGE, request.requestedPermissions[0]);

        // Denied: no logs, and the next ask shows the way to the app's settings.
        settings.onRequestPermissionsResult(7, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(settings).peekNextStartedActivity());
        shadowOf(settings).clearNextStartedActivities();
        SettingsUi.tapPref(settings, "DEBUG_SEND_DB");
        AppHost.settleUntil(() -> SettingsUi.find(settings.getWindow().getDecorView(), explanation) != null);
        assertNotNull(AppHost.describe(settings), SettingsUi.find(settings.getWindow().getDecorView(), explanation));

        // Granted in the system's settings: the permissions screen shows it, and Send logs goes on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        settings.onRequestPermissionsResult(7, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(shadowOf(settings).peekNextStartedActivity());
        Activity permissions = SettingsUi.tapPref(settings, "PERMISSIONS_PREFERENCE_SCREEN");
        assertTrue(((SwitchPreference) SettingsUi.pref(permissions, "PERMISSIONS_STORAGE")).isChecked());
        assertFalse(((SwitchPreference) SettingsUi.pref(permissions, "PERMISSIONS_MICROPHONE")).isChecked());
    }
}
