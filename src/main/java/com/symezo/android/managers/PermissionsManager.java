package com.symezo.android.managers;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.symezo.android.App;
import com.symezo.android.R;
import com.symezo.android.ui.models.ExplanationViewModel;

/**
 * Runtime permission checks. A request is a local broadcast that the visible BaseActivity
 * answers by asking the user; the result comes back to that activity's
 * onRequestPermissionsResult with the request code.
 */
public class PermissionsManager {

    public static final int REQUEST_CODE_CONTACTS = 2;
    public static final int REQUEST_CODE_CONTACTS_RECIPIENTS = 3;
    public static final int REQUEST_CODE_RECORD_AUDIO = 4;
    public static final int REQUEST_CODE_WRITE_CALENDAR = 10;

    private static final String ACTION_REQUEST_PERMISSION = "com.symezo.android.Actions.REQUEST_PERMISSION";
    private static final String EXTRA_PERMISSION_REQUEST_CODE = "com.symezo.androidPERMISSION_REQUEST_CODE";
    private static final String EXTRA_PERMISSION_NAME = "com.symezo.androidPERMISSION_NAME";
    private static final String EXTRA_PERMISSION_EXPLANATION = "com.symezo.androidPERMISSION_EXPLANATION";

    private static final ExplanationViewModel CALENDAR = new ExplanationViewModel(R.drawable.ic_permission_calendar,
            R.string.permission_calendar_title, R.string.permission_calendar_explanation);
    private static final ExplanationViewModel CONTACTS = new ExplanationViewModel(R.drawable.ic_attach_contact,
            R.string.permission_contacts_title, R.string.permission_contacts_explanation);
    private static final ExplanationViewModel MICROPHONE = new ExplanationViewModel(R.drawable.ic_attach_audio,
            R.string.permission_microphone_title, R.string.permission_microphone_explanation);
    private static final ExplanationViewModel STORAGE = new ExplanationViewModel(R.drawable.ic_attach_file,
            R.string.permission_storage_title, R.string.permission_storage_explanation);

    public static boolean canReadCalendar() {
        return isGranted(Manifest.permission.READ_CALENDAR);
    }

    public static boolean canWriteCalendar() {
        return isGranted(Manifest.permission.WRITE_CALENDAR);
    }

    public static boolean canReadContacts() {
        return isGranted(Manifest.permission.READ_CONTACTS);
    }

    public static boolean canRecordAudio() {
        return isGranted(Manifest.permission.RECORD_AUDIO);
    }

    public static boolean canWriteExternalStorage() {
        return isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Whether the permission behind a switch of the permissions settings screen is granted; the
     * key is a PreferenceManager.Keys.PERMISSIONS_* name.
     */
    public static boolean hasPermissionByPreferenceKey(String key) {
        if (PreferenceManager.Keys.PERMISSIONS_CONTACTS.name().equals(key)) {
            return canReadContacts();
        } else if (PreferenceManager.Keys.PERMISSIONS_CALENDAR.name().equals(key)) {
            return canWriteCalendar();
        } else if (PreferenceManager.Keys.PERMISSIONS_STORAGE.name().equals(key)) {
            return canWriteExternalStorage();
        } else if (PreferenceManager.Keys.PERMISSIONS_LOCATION.name().equals(key)) {
            return isGranted(Manifest.permission.ACCESS_FINE_LOCATION);
        } else if (PreferenceManager.Keys.PERMISSIONS_MICROPHONE.name().equals(key)) {
            return canRecordAudio();
        }
        return false;
    }

    public static void sendRequestContactsPermission() {
        sendRequestPermission(REQUEST_CODE_CONTACTS, Manifest.permission.READ_CONTACTS, CONTACTS);
    }

    /**
     * Contacts for the recipients field; its own code, so no screen takes it for the contacts
     * request that it handles.
     */
    public static void sendRequestContactsRecipientsPermission() {
        sendRequestPermission(REQUEST_CODE_CONTACTS_RECIPIENTS, Manifest.permission.READ_CONTACTS, CONTACTS);
    }

    public static void sendRequestRecordAudioPermission() {
        sendRequestPermission(REQUEST_CODE_RECORD_AUDIO, Manifest.permission.RECORD_AUDIO, MICROPHONE);
    }

    public static void sendRequestWriteCalendarPermission() {
        sendRequestPermission(REQUEST_CODE_WRITE_CALENDAR, Manifest.permission.WRITE_CALENDAR, CALENDAR);
    }

    /**
     * The request code tells the caller's screen what to do once storage is granted (take a
     * photo, pick a file...).
     */
    public static void sendRequestWriteExternalStoragePermission(int requestCode) {
        sendRequestPermission(requestCode, Manifest.permission.WRITE_EXTERNAL_STORAGE, STORAGE);
    }

    /**
     * True when there are results and all of them are granted. The empty results that a
     * declined explanation or a cancelled request gives read as denied.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        if (grantResults == null || grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the user answered the request, granted or not; false for a request that was
     * cancelled before it got an answer (no permissions and no results).
     */
    public static boolean verifyPermissionsForCancellation(String[] permissions, int[] grantResults) {
        return permissions != null && permissions.length > 0
                && grantResults != null && grantResults.length > 0;
    }

    private static boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(App.getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The screen shows the explanation before the system asks, or with its way to the app's settings. */
    private static void sendRequestPermission(int requestCode, String permission, ExplanationViewModel explanation) {
        Intent intent = new Intent(ACTION_REQUEST_PERMISSION);
        intent.putExtra(EXTRA_PERMISSION_REQUEST_CODE, requestCode);
        intent.putExtra(EXTRA_PERMISSION_NAME, permission);
        intent.putExtra(EXTRA_PERMISSION_EXPLANATION, explanation);
        LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);
    }
}
