/*
 * Checks that the settings screens opened from the drawer are bound to real preferences, against a
 * per-test stub server. It reads the version summary and visits the reminders and email forwarding
 * sub-screens. After each back press it settles, so the settings list is on top again. Finally it
 * flips two notification checkboxes and syncs to see the server hold the inverted values.
 */
package com.symezo.android.jobs.settings;

import android.app.Activity;
import android.preference.CheckBoxPreference;
import android.preference.MultiSelectListPreference;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.AuthFlow;
import com.symezo.android.api.models.ProfileSettingsModel;
import com.symezo.android.ui.activities.SettingsActivity;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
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
        Activity settings = SettingsUi.openSettings(AuthFlow.signUp(AppHost.launch(), "ann@example.com", "secret1"));
        assertTrue(settings instanceof SettingsActivity);
        assertTrue(String.valueOf(SettingsUi.pref(settings, "APP_VERSION_CODE").getSummary()).contains("2.15"));
        // The version row is no button.
        assertSame(settings, SettingsUi.tapPref(settings, "APP_VERSION_CODE"));

        // Each sub-screen is bound: the calendar list is filled from the device, the inbox address shown.
        Activity reminders = SettingsUi.tapPref(settings, "REMINDERS_PREFERENCE_SCREEN");
        assertNotNull(((MultiSelectListPreference) SettingsUi.pref(reminders, "REMINDERS_GOOGLE_CALENDARS_LIST")).getEntries());
        reminders.onBackPressed();
        // AppHost.settle returns the activity now on top, which after the back press is the
        // settings list again.
        Activity forwarding = SettingsUi.tapPref(AppHost.settle(), "EMAIL_FORWARDING_PREFERENCE_SCREEN");
        assertTrue(String.valueOf(SettingsUi.pref(forwarding, "EMAIL_FORWARDING_AUTO_ADD_EMAIL").getSummary()).endsWith("@inbox.example"));
        forwarding.onBackPressed();

        // A notification switch changed here reaches the server with the next sync.
        Activity notifications = SettingsUi.tapPref(AppHost.settle(), "NOTIFICATION_PREFERENCE_SCREEN");
        CheckBoxPreference myEmail = (CheckBoxPreference) SettingsUi.pref(notifications, "NOTIFY_MY_EMAIL");
        CheckBoxPreference otherPush = (CheckBoxPreference) SettingsUi.pref(notifications, "NOTIFY_OTHER_PUSH");
        // The starting states are captured so the check holds for any defaults. For example, a
        // checked email box tapped once must reach the server as false.
        boolean email = myEmail.isChecked(), push = otherPush.isChecked();
        SettingsUi.tapPref(notifications, "NOTIFY_MY_EMAIL");
        SettingsUi.tapPref(notifications, "NOTIFY_OTHER_PUSH");
        notifications.onBackPressed();
        AppHost.settle();
        // The back press and settle before this let the changes be stored before the sync sends
        // them.
        com.symezo.android.jobs.sync.JobSteps.sync();
        ProfileSettingsModel onServer = AppManager.getInstance().getApi().getUserSettings();
        assertEquals(!email, onServer.notifications.shared.my.email);
        assertEquals(!push, onServer.notifications.shared.other.push);
    }
}
