/*
 * Copies profile settings between a server settings model and local shared preferences, and sets
 * up the settings screens. setSettings writes the model into preferences in one commit, and
 * getSettings rebuilds a model from the same keys, stamped with the last sync time, so the two
 * methods must stay in step key by key. The init methods take an already inflated
 * PreferenceScreen, find preferences by the name of a PreferenceManager.Keys constant, and attach
 * click listeners that open sub-screens or activities or fill in summaries. Two static change
 * listeners, shared by every list preference bound here, keep a list's summary equal to the labels
 * of its selected values.
 */
package com.symezo.android.managers;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.api.models.ProfileSettingsModel;
import com.symezo.android.db.rows.ProfileRow;
import com.symezo.android.db.rows.TrustedMailsRow;
import com.symezo.android.ui.activities.FaqActivity;
import com.symezo.android.ui.activities.MainActivity;
import com.symezo.android.ui.activities.RolesActivity;
import com.symezo.android.ui.activities.SettingsActivity;
import com.symezo.android.ui.activities.TrustedMailsActivity;
import com.symezo.android.ui.models.ProfileListsModel;
import com.symezo.android.ui.preferences.ProfileSmallPreference;
import com.symezo.android.utils.CalendarUtils;
import com.symezo.android.utils.DebugUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SettingsManager {

    /**
     * Created once when the class loads and reused by every single-choice list bound through
     * bindSummaryToValue; the listener holds no state of its own, so sharing it across screens is
     * harmless.
     */
    private static Preference.OnPreferenceChangeListener mListBindListener = makeListBindListener();
    /**
     * The multi-select counterpart of mListBindListener, shared the same way.
     */
    private static Preference.OnPreferenceChangeListener mMultiListBindListener = makeMultiListBindListener();

    /**
     * Each field is written under the name of its PreferenceManager.Keys constant, so getSettings
     * must read the same names for a round trip to hold. Nothing reaches storage until the commit
     * at the end.
     */
    public static void setSettings(ProfileSettingsModel settings, ProfileRow profile) {
        final SharedPreferences.Editor editor = AppManager.getPreferenceManager().getEditor();

        // Only the push flag of each event action is stored; the event models are not read for
        // email here.
        final ProfileSettingsModel.NotificationModel.SharedModel shared = settings.notifications.shared;
        editor.putBoolean(PreferenceManager.Keys.NOTIFY_MY_PUSH.name(), shared.my.push);
        editor.putBoolean(PreferenceManager.Keys.NOTIFY_MY_EMAIL.name(), shared.my.email);
        editor.putBoolean(PreferenceManager.Keys.NOTIFY_OTHER_PUSH.name(), shared.other.push);
        editor.putBoolean(PreferenceManager.Keys.NOTIFY_OTHER_EMAIL.name(), shared.other.email);

        editor.putBoolean(PreferenceManager.Keys.NOTIFY_EVENT_MY_ADD.name(), shared.eventsMy.events.add.push);
        editor.putBoolean(PreferenceManager.Keys.NOTIFY_EVENT_MY_EDIT.name(), shared.eventsMy.events.edit.push);
        editor.putBoolean(PreferenceManager.Keys.NOTIFY_EVENT_MY_DELETE.name(), shared.eventsMy.events.delete.push);
        editor.putBoolean(PreferenceManager.Keys.NOTIFY_EVENT_MY_COMPLETE.name(), shared.eventsMy.events.complete.push);
        editor.putBoolean(PreferenceManager.Keys.NOTIFY_EVENT_OTHER_ADD.name(), shared.eventsOther.events.add.push);
        editor.putBoolean(PreferenceManager.Keys.NOTIFY_EVENT_OTHER_EDIT.name(), shared.eventsOther.events.edit.push);
        editor.putBoolean(PreferenceManager.Keys.NOTIFY_EVENT_OTHER_DELETE.name(), shared.eventsOther.events.delete.push);
        editor.putBoolean(PreferenceManager.Keys.NOTIFY_EVENT_OTHER_COMPLETE.name(), shared.eventsOther.events.complete.push);

        // Stores a forwarding address built from the profile's inbox user name. initInboxScreen
        // later shows it as a summary.
        editor.putString(PreferenceManager.Keys.EMAIL_FORWARDING_AUTO_ADD_EMAIL.name(), String.format("%s@inbox.example", profile.getInboxUserName()));

        // The download block is optional in the incoming model; when it is null, the stored
        // download keys keep whatever they held before.
        final ProfileSettingsModel.Attachments.Extra download = settings.attachments.download;
        if (download != null) {
            editor.putBoolean(PreferenceManager.Keys.INBOX_DOWNLOADING_LARGE_WIFI.name(), download.allowLargeMediaWifiOnly);
            editor.putLong(PreferenceManager.Keys.INBOX_DOWNLOADING_LARGE_SIZE.name(), download.maxSize);
        }

        final ProfileSettingsModel.Attachments.Extra upload = settings.attachments.upload;
        editor.putBoolean(PreferenceManager.Keys.INBOX_UPLOADING_LARGE_WIFI.name(), upload.allowLargeMediaWifiOnly);
        editor.putLong(PreferenceManager.Keys.INBOX_UPLOADING_LARGE_SIZE.name(), upload.maxSize);

        final ProfileSettingsModel.AiModel.ItemsModel items = settings.ai.items;
        editor.putBoolean(PreferenceManager.Keys.AI_ITEMS_ENABLED.name(), items.enabled);
        editor.putBoolean(PreferenceManager.Keys.AI_ITEMS_CONFIRMATION.name(), items.confirmation);

        final ProfileSettingsModel.GdlModel gdl = settings.gdl;
        editor.putBoolean(PreferenceManager.Keys.GDL_ENABLED.name(), gdl.enabled);

        final ProfileSettingsModel.RtoModel rto = settings.rto;
        editor.putBoolean(PreferenceManager.Keys.RTO_ENABLED.name(), rto.enabled);

        // commit writes every put above as one synchronous batch, so readers on the next line
        // already see the new values.
        editor.commit();
    }

    /**
     * Builds a fresh model and fills it from preferences; a key that was never written falls back
     * to the default given on each read.
     */
    public static ProfileSettingsModel getSettings() {
        final ProfileSettingsModel settings = new ProfileSettingsModel();
        settings.updateTime = AppManager.getPreferenceManager().getSettingsLastSyncTime();
        final SharedPreferences prefs = AppManager.getPreferenceManager().getPreferences();

        final ProfileSettingsModel.NotificationModel.SharedModel shared = settings.notifications.shared;
        // Notification flags default to false, so nothing is enabled before the first setSettings
        // call.
        shared.my.email = prefs.getBoolean(PreferenceManager.Keys.NOTIFY_MY_EMAIL.name(), false);
        shared.my.push = prefs.getBoolean(PreferenceManager.Keys.NOTIFY_MY_PUSH.name(), false);
        shared.other.email = prefs.getBoolean(PreferenceManager.Keys.NOTIFY_OTHER_EMAIL.name(), false);
        shared.other.push = prefs.getBoolean(PreferenceManager.Keys.NOTIFY_OTHER_PUSH.name(), false);
        shared.eventsOther.events.edit.push = prefs.getBoolean(PreferenceManager.Keys.NOTIFY_EVENT_OTHER_EDIT.name(), false);
        shared.eventsOther.events.complete.push = prefs.getBoolean(PreferenceManager.Keys.NOTIFY_EVENT_OTHER_COMPLETE.name(), false);
        shared.eventsOther.events.delete.push = prefs.getBoolean(PreferenceManager.Keys.NOTIFY_EVENT_OTHER_DELETE.name(), false);
        shared.eventsOther.events.add.push = prefs.getBoolean(PreferenceManager.Keys.NOTIFY_EVENT_OTHER_ADD.name(), false);

        shared.eventsMy.events.edit.push = prefs.getBoolean(PreferenceManager.Keys.NOTIFY_EVENT_MY_EDIT.name(), false);
        shared.eventsMy.events.complete.push = prefs.getBoolean(PreferenceManager.Keys.NOTIFY_EVENT_MY_COMPLETE.name(), false);
        shared.eventsMy.events.delete.push = prefs.getBoolean(PreferenceManager.Keys.NOTIFY_EVENT_MY_DELETE.name(), false);
        shared.eventsMy.events.add.push = prefs.getBoolean(PreferenceManager.Keys.NOTIFY_EVENT_MY_ADD.name(), false);

        final ProfileSettingsModel.Attachments.Extra download = settings.attachments.download;
        download.allowLargeMediaWifiOnly = prefs.getBoolean(PreferenceManager.Keys.INBOX_DOWNLOADING_LARGE_WIFI.name(), false);
        // -1 marks a size limit that was never stored, which tells it apart from a stored limit of
        // 0.
        download.maxSize = prefs.getLong(PreferenceManager.Keys.INBOX_DOWNLOADING_LARGE_SIZE.name(), -1);

        final ProfileSettingsModel.Attachments.Extra upload = settings.attachments.upload;
        // Upload keys are read only when the new model carries an upload block; otherwise that
        // part stays null in the result.
        if (upload != null) {
            upload.allowLargeMediaWifiOnly = prefs.getBoolean(PreferenceManager.Keys.INBOX_UPLOADING_LARGE_WIFI.name(), false);
            upload.maxSize = prefs.getLong(PreferenceManager.Keys.INBOX_UPLOADING_LARGE_SIZE.name(), -1);
        }

        final ProfileSettingsModel.AiModel.ItemsModel items = settings.ai.items;
        // Unlike the other flags, both AI item flags default to true when no value has been
        // stored.
        items.enabled = prefs.getBoolean(PreferenceManager.Keys.AI_ITEMS_ENABLED.name(), true);
        items.confirmation = prefs.getBoolean(PreferenceManager.Keys.AI_ITEMS_CONFIRMATION.name(), true);

        final ProfileSettingsModel.GdlModel gdl = settings.gdl;
        gdl.enabled = prefs.getBoolean(PreferenceManager.Keys.GDL_ENABLED.name(), false);

        final ProfileSettingsModel.RtoModel rto = settings.rto;
        rto.enabled = prefs.getBoolean(PreferenceManager.Keys.RTO_ENABLED.name(), false);

        return settings;
    }

    /**
     * Wires the top-level settings screen. Most entries open a SettingsActivity with a title
     * string and a preference XML resource. Some entries are removed from the screen when they do
     * not apply.
     */
    public static void initCategoriesPreferenceScreen(final PreferenceScreen objHeaderScreen, final Activity activity) {
        objHeaderScreen.findPreference(PreferenceManager.Keys.SOCIAL_NETWORKS_PREFERENCE_SCREEN.name());
        objHeaderScreen.findPreference(PreferenceManager.Keys.DESIGN_PREFERENCE_SCREEN.name());
        final Preference emailForwardingPreferenceScreen = objHeaderScreen.findPreference(PreferenceManager.Keys.EMAIL_FORWARDING_PREFERENCE_SCREEN.name());

        objHeaderScreen.findPreference(PreferenceManager.Keys.UPLOAD_PREFERENCE_SCREEN.name());
        final Preference notificationPreferenceScreen = objHeaderScreen.findPreference(PreferenceManager.Keys.NOTIFICATION_PREFERENCE_SCREEN.name());
        final Preference remindersPreferenceScreen = objHeaderScreen.findPreference(PreferenceManager.Keys.REMINDERS_PREFERENCE_SCREEN.name());
        final Preference permissionsPreferenceScreen = objHeaderScreen.findPreference(PreferenceManager.Keys.PERMISSIONS_PREFERENCE_SCREEN.name());

        final Preference appVersionCode = objHeaderScreen.findPreference(PreferenceManager.Keys.APP_VERSION_CODE.name());
        if (appVersionCode != null) {
            final String fmtVersions = objHeaderScreen.getContext().getString(R.string.app_version_codes);
            // The summary is built from the app_version_codes format resource with two fixed
            // arguments, so the format must accept a string followed by an integer.
            appVersionCode.setSummary(String.format(fmtVersions, "2.15", 215032));
        }

        // Runtime permissions exist only from Android M, so the permissions sub-screen is removed
        // on older releases.
        if (permissionsPreferenceScreen != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                objHeaderScreen.removePreference(permissionsPreferenceScreen);
            } else {
                permissionsPreferenceScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        SettingsActivity.startActivity(activity, R.string.permissions_info_settings, R.xml.settings_permissions);
                        // Returning true tells the framework the click was handled, so it takes no
                        // default action for the preference.
                        return true;
                    }
                });
            }
        }

        // Opens the notifications sub-screen in its own SettingsActivity rather than nesting it in
        // this screen.
        notificationPreferenceScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SettingsActivity.startActivity(activity, R.string.pref_notifications, R.xml.pref_notifications);
                return true;
            }
        });

        remindersPreferenceScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SettingsActivity.startActivity(activity, R.string.pref_reminders, R.xml.settings_reminders);
                return true;
            }
        });

        // The inbox sub-screen opened here is later filled in by initInboxScreen.
        emailForwardingPreferenceScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SettingsActivity.startActivity(activity, R.string.pref_email_forwarding, R.xml.settings_inbox);
                return true;
            }
        });

        final Preference debugSendDb = objHeaderScreen.findPreference(PreferenceManager.Keys.DEBUG_SEND_DB.name());
        debugSendDb.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                boolean ret = true;

                // Without storage access, ask for it first; the logs are not sent on this click
                if(!PermissionsManager.canWriteExternalStorage()) {
                    // The same listener has to be clicked again once the permission is granted;
                    // this branch only sends the request.
                    PermissionsManager.sendRequestWriteExternalStoragePermission(7);
                    ret = false;
                } else {
                    // Storage access is already granted, so the database intent is started
                    // straight away.
                    sendLogs(activity);
                }

                return ret;
            }
        });

        // Despite the variable name, this preference opens the general settings screen.
        final Preference aiPreferenceScreen = objHeaderScreen.findPreference(PreferenceManager.Keys.GENERAL_PREFERENCE_SCREEN.name());
        aiPreferenceScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SettingsActivity.startActivity(activity, R.string.pref_general, R.xml.pref_general);
                return true;
            }
        });

        Preference helpfulHints = objHeaderScreen.findPreference(PreferenceManager.Keys.HELPFUL_HINTS.name());
        helpfulHints.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Opens the FAQ screen instead of a settings sub-screen.
                FaqActivity.start(activity);
                return true;
            }
        });

        Preference trashPreferenceScreen = objHeaderScreen.findPreference(PreferenceManager.Keys.TRASH_PREFERENCE_SCREEN.name());
        trashPreferenceScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Opens the main screen on the current account's trash id; the remaining arguments
                // are passed as fixed values.
                MainActivity.open(
                    activity,
                    -1L,
                    AppManager.getInstance().getAccount().getTrashId(),
                    null,
                    0,
                    0,
                    0
                );

                return true;
            }
        });

        Preference rolesPreferenceScreen = objHeaderScreen.findPreference(PreferenceManager.Keys.ROLES_PREFERENCE_SCREEN.name());

        if (rolesPreferenceScreen != null) {
            // The roles entry is shown only when the profile lists report a company; otherwise it
            // is removed.
            if (!ProfileListsModel.getInstance().hasCompany()) {
                objHeaderScreen.removePreference(rolesPreferenceScreen);
            } else {
                // The summary uses the roles plural resource with the current count, for example a
                // count of 3 selects the "other" plural form on English locales.
                rolesPreferenceScreen.setSummary(AppManager.getQuantityString(R.plurals.roles, getRolesCount()));
                rolesPreferenceScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        activity.startActivity(new Intent(activity, RolesActivity.class));
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Reads the count from the ProfileListsModel singleton each time it is called, so the summary
     * reflects the lists at the moment the screen is set up.
     */
    private static int getRolesCount() {
        return ProfileListsModel.getInstance().getRolesCount();
    }

    /**
     * Fills the calendar multi-select from the device calendars, then binds both reminder
     * preferences so their summaries show the stored choices at once and follow later changes.
     */
    public static void initRemindersScreen(final PreferenceScreen objHeaderScreen, final SharedPreferences preferences) {
        final MultiSelectListPreference googleCalendarListPreference = (MultiSelectListPreference) objHeaderScreen.findPreference(PreferenceManager.Keys.REMINDERS_GOOGLE_CALENDARS_LIST.name());
        final ListPreference reminderTimeListPreference = (ListPreference) objHeaderScreen.findPreference(PreferenceManager.Keys.REMINDERS_REMIND_TIME.name());

        Map<String, CalendarUtils.CalendarModel> calendars = CalendarUtils.getCalendars(objHeaderScreen.getContext().getApplicationContext());
        // Both arrays are sized from the map, and the loop fills them in step, so entries[i] is
        // always the label for entryValues[i].
        CharSequence entries[] = new CharSequence[calendars.size()];
        CharSequence entryValues[] = new CharSequence[calendars.size()];

        int i = 0;
        for(CalendarUtils.CalendarModel calendar : calendars.values()) {
            // Calendar ids are stored as strings, so the saved selection is a set of id strings
            // such as "3".
            entryValues[i] = String.valueOf(calendar.id);
            entries[i] = String.valueOf(calendar.displayName);
            i++;
        }

        googleCalendarListPreference.setEntries(entries);
        googleCalendarListPreference.setEntryValues(entryValues);
        // Binding after the entries are set matters: the summary listener looks values up in these
        // arrays, and with no calendars on the device, both arrays are empty and the summary
        // becomes empty.
        bindSummaryToValue(googleCalendarListPreference, preferences);
        bindSummaryToValue(reminderTimeListPreference, preferences);
    }

    /**
     * Sets each permission switch from the live permission state rather than the stored preference
     * value, so the switches match the system even after permissions change outside the app.
     */
    public static void initPermissionsScreen(final PreferenceScreen objHeaderScreen) {
        final String[] permissions = new String[] {
                PreferenceManager.Keys.PERMISSIONS_CONTACTS.name(),
                PreferenceManager.Keys.PERMISSIONS_CALENDAR.name(),
                PreferenceManager.Keys.PERMISSIONS_STORAGE.name(),
                PreferenceManager.Keys.PERMISSIONS_LOCATION.name(),
                PreferenceManager.Keys.PERMISSIONS_MICROPHONE.name()
        };

        for (String permission : permissions) {
            // The cast assumes each of the five keys names a SwitchPreference in the permissions
            // XML.
            SwitchPreference switchPreference = (SwitchPreference) objHeaderScreen.findPreference(permission);
            switchPreference.setChecked(PermissionsManager.hasPermissionByPreferenceKey(permission));
        }
    }

    /**
     * Shows the forwarding address saved by setSettings and a list of trusted senders read from
     * the local database; a click opens the screen that manages that list.
     */
    public static void initInboxScreen(final PreferenceScreen objHeaderScreen, final SharedPreferences preferences, final Activity activity) {
        final Preference email = objHeaderScreen.findPreference(PreferenceManager.Keys.EMAIL_FORWARDING_AUTO_ADD_EMAIL.name());
        final Preference trustedMails = objHeaderScreen.findPreference(PreferenceManager.Keys.EMAIL_FORWARDING_TRUSTED_MAILS.name());

        Cursor cursor = AppManager.getInstance().getUIDataProvider().getTrustedMails();
        List<TrustedMailsRow> rows = AppManager.getInstance().getReaderFactory().reader(TrustedMailsRow.class).toList(cursor);
        // A set drops duplicate addresses, but it also loses the cursor's order, so the summary
        // order is not fixed.
        Set<String> mails = new HashSet<>();

        for (TrustedMailsRow row : rows) {
            mails.add(row.getEmail());
        }

        // Shows an empty summary if setSettings has not stored an address yet.
        email.setSummary(preferences.getString(PreferenceManager.Keys.EMAIL_FORWARDING_AUTO_ADD_EMAIL.name(), ""));
        // Each address goes on its own line; an empty table gives an empty summary.
        trustedMails.setSummary(TextUtils.join(",\n", mails));
        trustedMails.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                activity.startActivity(new Intent(activity, TrustedMailsActivity.class));
                return true;
            }
        });
    }

    /**
     * Refreshes the profile row on screens that contain one; screens without the profile
     * preference are left untouched.
     */
    public static void bindProfile(final PreferenceScreen objHeaderScreen) {
        final ProfileSmallPreference profilePref = (ProfileSmallPreference) objHeaderScreen.findPreference(PreferenceManager.Keys.PROFILE_PREFERENCE.name());

        if (profilePref != null) {
            ((BaseAdapter) objHeaderScreen.getRootAdapter()).notifyDataSetChanged();
            profilePref.bind();
        }
    }

    /**
     * Registers the shared listener, then calls it once by hand with the stored value, because the
     * framework calls the listener only on later user changes. A missing preference is ignored.
     */
    private static void bindSummaryToValue(ListPreference objPreference, final SharedPreferences objSharedPreferences) {
        if (objPreference != null) {
            objPreference.setOnPreferenceChangeListener(mListBindListener);
            mListBindListener.onPreferenceChange(
                    objPreference,
                    objSharedPreferences.getString(objPreference.getKey(), "")
            );
        }
    }

    /**
     * Same two steps as the single-choice version; a key that was never stored is read as an empty
     * set, which gives an empty summary.
     */
    private static void bindSummaryToValue(MultiSelectListPreference objPreference, final SharedPreferences objSharedPreferences) {
        if (objPreference != null) {
            objPreference.setOnPreferenceChangeListener(mMultiListBindListener);
            mMultiListBindListener.onPreferenceChange(
                    objPreference,
                    objSharedPreferences.getStringSet(objPreference.getKey(), Collections.<String>emptySet())
            );
        }
    }

    private static Preference.OnPreferenceChangeListener makeMultiListBindListener() {
        return new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                // The stored set holds strings; contains still matches them against the
                // CharSequence entry values because the values are compared with equals.
                final Set<CharSequence> values = (Set<CharSequence>) value;
                final MultiSelectListPreference selectListPreference = (MultiSelectListPreference) preference;

                final CharSequence[] entries = selectListPreference.getEntries();
                final CharSequence[] entriesValues = selectListPreference.getEntryValues();
                final Set<CharSequence> summaryItems = new HashSet<>();

                // Walks the entry arrays by index and keeps the label of each selected value. For
                // example, with values ["1","3","7"], labels ["Work","Home","Gym"] and selection
                // {"3","7"}, the summary holds Home and Gym.
                for (int i = 0; i < entries.length; i++) {
                    if (values.contains(entriesValues[i])) {
                        summaryItems.add(entries[i]);
                    }
                }

                // The labels come from a HashSet, so their order in the joined summary is not
                // guaranteed.
                preference.setSummary(TextUtils.join(",", summaryItems));
                // Returning true lets the preference save the new value after the summary is
                // updated.
                return true;
            }
        };
    }

    private static Preference.OnPreferenceChangeListener makeListBindListener() {
        return new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference objPreference, Object objValue) {
                final String stringValue = objValue.toString();

                final ListPreference selectListPreference = (ListPreference) objPreference;

                // findIndexOfValue returns -1 for a value not in the entry values, which includes
                // the empty string used when nothing is stored.
                final int index = selectListPreference.findIndexOfValue(stringValue);

                // For example, with values ["5","10"] and labels ["5 min","10 min"], the value
                // "10" gives index 1 and the summary "10 min"; an unknown value clears the
                // summary.
                objPreference.setSummary(index >= 0
                        ? selectListPreference.getEntries()[index]
                        : null);

                return true;
            }
        };
    }

    /**
     * Builds the send intent from DebugUtils for the current account's user id and starts it from
     * the given activity; the caller must already hold storage access, as the debug click listener
     * checks.
     */
    public static void sendLogs(Activity activity) {
        Intent intent = DebugUtils.sendDatabase("", AppManager.getInstance().getAccount().getUserId());
        activity.startActivity(intent);
    }
}
