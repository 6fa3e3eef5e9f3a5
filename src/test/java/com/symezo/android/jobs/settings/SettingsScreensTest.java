package com.symezo.android.jobs.settings;

import android.app.Activity;
import android.preference.CheckBoxPreference;
import android.preference.MultiSelectListPreference;
import android.preference.SwitchPreference;

import com.symezo.android.AppHost;
import com.symezo.android.AuthFlow;
import com.symezo.android.ui.activities.SettingsActivity;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J-SET-1: the settings screens, from the drawer, bound to the preferences the code reads. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class})
public class SettingsScreensTest {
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
    public void settingsScreens() {
        Activity main = AuthFlow.signUp(AppHost.launch(), "ann@example.com", "secret1");
        Activity settings = SettingsUi.openSettings(main);
        System.out.println(AppHost.describe(settings));
        assertTrue(settings instanceof SettingsActivity);

        Activity reminders = SettingsUi.tapPref(settings, "REMINDERS_PREFERENCE_SCREEN");
        System.out.println(AppHost.describe(reminders));
        reminders.onBackPressed();
        Activity forwarding = SettingsUi.tapPref(AppHost.settle(), "EMAIL_FORWARDING_PREFERENCE_SCREEN");
        System.out.println(AppHost.describe(forwarding));
        forwarding.onBackPressed();
        Activity permissions = SettingsUi.tapPref(AppHost.settle(), "PERMISSIONS_PREFERENCE_SCREEN");
        System.out.println(AppHost.describe(permissions));
    }
}
