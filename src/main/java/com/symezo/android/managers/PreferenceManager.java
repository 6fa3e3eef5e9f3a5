/*
 * Stores and reads per-user and device-wide app settings in Android SharedPreferences. getInstance
 * hands out one cached PreferenceManager per user id; each instance reads and writes its own
 * per-user file, and every instance also shares one global file. Most values live in the per-user
 * file. Sort orders, the drawer flag and permission-rationale flags live in the global file.
 * Per-list settings use composite keys built by Keys.SortLists.name(Keys). Sort-order reads fall
 * back from the global file to the per-user file and reject values outside the accepted set.
 */
package com.symezo.android.managers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.symezo.android.App;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"ConstantConditions", "unused"})
public class PreferenceManager {

    // Each constant's name() is the literal key string in the stored files, so renaming or
    // removing a constant silently loses the value already saved under the old name.
    public enum Keys {
        PARSE_DEVICE_ID,
        FIREBASE_REGISTRATION_ID,
        DEVICE_ID,
        LISTS_ID,
        TRASH_ID,
        INBOX_ID,
        SORT_ORDER,
        LAST_SYNC,
        LAST_SYNC_ERRORS,
        SOCIAL_NETWORKS_PREFERENCE_SCREEN,
        DESIGN_PREFERENCE_SCREEN,
        EMAIL_FORWARDING_PREFERENCE_SCREEN,
        UPLOAD_PREFERENCE_SCREEN,
        NOTIFICATION_PREFERENCE_SCREEN,
        REMINDERS_PREFERENCE_SCREEN,
        PERMISSIONS_PREFERENCE_SCREEN,
        GENERAL_PREFERENCE_SCREEN,
        PROFILE_PREFERENCE,
        HELPFUL_HINTS,
        TRASH_PREFERENCE_SCREEN,
        ROLES_PREFERENCE_SCREEN,
        NOTIFY_MY_PUSH,
        NOTIFY_MY_EMAIL,
        NOTIFY_OTHER_PUSH,
        NOTIFY_OTHER_EMAIL,
        NOTIFY_EVENT_MY_ADD,
        NOTIFY_EVENT_MY_EDIT,
        NOTIFY_EVENT_MY_DELETE,
        NOTIFY_EVENT_MY_COMPLETE,
        NOTIFY_EVENT_OTHER_ADD,
        NOTIFY_EVENT_OTHER_COMPLETE,
        NOTIFY_EVENT_OTHER_DELETE,
        NOTIFY_EVENT_OTHER_EDIT,
        EMAIL_FORWARDING_TRUSTED_MAILS,
        INBOX_DOWNLOADING_LARGE_WIFI,
        INBOX_DOWNLOADING_LARGE_SIZE,
        INBOX_UPLOADING_LARGE_WIFI,
        INBOX_UPLOADING_LARGE_SIZE,
        SETTINGS_LAST_SYNC,
        PERMISSIONS_CONTACTS,
        PERMISSIONS_CALENDAR,
        PERMISSIONS_STORAGE,
        PERMISSIONS_LOCATION,
        PERMISSIONS_MICROPHONE,
        REMINDERS_SYMEZO_CALENDAR,
        REMINDERS_GOOGLE_CALENDAR,
        REMINDERS_GOOGLE_CALENDARS_LIST,
        REMINDERS_REMIND_TIME,
        EMAIL_FORWARDING_AUTO_ADD_EMAIL,
        INVITE_LINK,
        SHOW_DONE,
        SORT_ORDER_INBOX,
        APP_VERSION_CODE,
        DEBUG_SEND_DB,
        SHOW_LISTS_FIRST,
        SHOW_SECTION_TITLES,
        RATE_APP_SHOW_TIME,
        RATE_APP_TRANSITIONS_COUNT,
        REFERRAL_LINK,
        AI_ITEMS_ENABLED,
        AI_ITEMS_CONFIRMATION,
        SHOW_DRAWER,
        APP_VERSION_NAME,
        GDL_ENABLED,
        RTO_ENABLED,
        UNREAD_NOTIFICATIONS_COUNT;

        /**
         * List kinds that are joined with a Keys constant to form one key per list kind, so each
         * list kind keeps its own sort order, section-title, done and lists-first setting.
         */
        public enum SortLists {
            LISTS,
            INBOX,
            PRIORITIZED,
            TRASH,
            GDL,
            TEMPLATES,
            COMPANY,
            RADAR;

            /**
             * Builds the key as prefix, underscore, list kind: SORT_ORDER with RADAR gives
             * "SORT_ORDER_RADAR". SORT_ORDER with INBOX gives "SORT_ORDER_INBOX", the same string
             * as the Keys constant of that name, so both address one stored entry.
             */
            public String name(Keys key) {
                return key.name() + "_" + this.name();
            }
        }
    }

    // Cache of instances keyed by user id, also used as the lock object in getInstance. Nothing in
    // this class removes entries, so an instance lives for the rest of the process once created.
    private static final Map<Long, PreferenceManager> mManagers = new HashMap<>();
    // Name of this user's preferences file, fixed by the constructor and used by every per-user
    // read and write.
    private String mPreferencesName;
    protected PreferenceManager(long userId) {
        // Per-user file name: user id 42 gives "symezo.preferences_42". Changing this format
        // orphans every user's stored values.
        mPreferencesName = String.format(Locale.ENGLISH, "symezo.preferences_%s", String.valueOf(userId));
    }

    // Returns the shared instance for userId. All callers asking for the same id get the same
    // object, and through it the same preferences file.
    public static PreferenceManager getInstance(long userId){
        // The lookup and the put are both done under the lock. A repeated call for the same id returns the cached
        // instance without building another.
        synchronized (mManagers) {
            PreferenceManager manager = mManagers.get(userId);
            if (manager == null) {
                manager = new PreferenceManager(userId);
                mManagers.put(userId, manager);
            }
            return manager;
        }
    }

    public String getPreferencesName() {
        return mPreferencesName;
    }

    // Opens this user's file on each call instead of keeping a reference; MODE_MULTI_PROCESS asks
    // Android to reload the file when another process may have changed it.
    public SharedPreferences getPreferences(){
        return App.getContext().getSharedPreferences(mPreferencesName, Activity.MODE_MULTI_PROCESS);
    }

    // One file for the whole install, not scoped to a user id, so values written here are seen by
    // every user's instance.
    private SharedPreferences getGlobalPreferences(){
        return App.getContext().getSharedPreferences("symezo.preferences.global", Context.MODE_PRIVATE);
    }

    // Returns a fresh editor on this user's file; nothing reaches storage until the caller calls
    // apply or commit on it.
    public SharedPreferences.Editor getEditor(){
        return getPreferences().edit();
    }

    public String getParseDeviceId(){
        return getPreferences().getString(Keys.PARSE_DEVICE_ID.name(), "");
    }

    // apply updates memory at once and writes to disk in the background; a crash right after may
    // lose the value.
    public void setFirebaseRegistrationId(String registrationId){
        getPreferences().edit().putString(Keys.FIREBASE_REGISTRATION_ID.name(), registrationId).apply();
    }

    public String getFirebaseRegistrationId(){
        return getPreferences().getString(Keys.FIREBASE_REGISTRATION_ID.name(), "");
    }

    public void setDeviceId(String deviceId){
        getPreferences().edit().putString(Keys.DEVICE_ID.name(), deviceId).apply();
    }

    public String getDeviceId(){
        return getPreferences().getString(Keys.DEVICE_ID.name(), "");
    }

    // Returns -1 when no sync time has been stored yet, so callers can tell "never synced" from
    // any real time.
    public long getLastSyncTime(){
        return getPreferences().getLong(Keys.LAST_SYNC.name(), -1);
    }

    // commit writes to disk before returning; its success flag is ignored here.
    public void setLastSyncTime(long time){
        getPreferences().edit().putLong(Keys.LAST_SYNC.name(), time).commit();
    }

    // True only for a stored count above zero; an unset value reads as 0, so a fresh user reports
    // no errors.
    public boolean isLastSyncWithErrors() {
        return getPreferences().getInt(Keys.LAST_SYNC_ERRORS.name() , 0) > 0;
    }

    public void setLastSyncErrors(int errorsCount){
        getPreferences().edit().putInt(Keys.LAST_SYNC_ERRORS.name(), errorsCount).commit();
    }

    // The lists, inbox and trash ids below share one pattern: written with commit, read back as -1
    // when absent.
    public void setListsId( long listsId) {
        getPreferences().edit().putLong(Keys.LISTS_ID.name(), listsId).commit();
    }

    public long getListsId(){
        return getPreferences().getLong(Keys.LISTS_ID.name(), -1);
    }

    public void setInboxId(long inboxId) {
        getPreferences().edit().putLong(Keys.INBOX_ID.name(), inboxId).commit();
    }

    public long getInboxId(){
        return getPreferences().getLong(Keys.INBOX_ID.name(), -1);
    }

    public void setTrashId(long trashId) {
        getPreferences().edit().putLong(Keys.TRASH_ID.name(), trashId).commit();
    }

    public long getTrashId(){
        return getPreferences().getLong(Keys.TRASH_ID.name(), -1);
    }

    // Every sort-order getter passes 0 as the default, so 0 is the result when nothing valid is
    // stored in either file.
    public int getListsSortOrder() {
        return getSortOrder(Keys.SortLists.LISTS, 0);
    }

    public int getInboxSortOrder() {
        return getSortOrder(Keys.SortLists.INBOX, 0);
    }

    public int getRadarSortOrder() {
        return getSortOrder(Keys.SortLists.RADAR, 0);
    }

    public int getPrioritisedSortOrder() {
        return getSortOrder(Keys.SortLists.PRIORITIZED, 0);
    }

    public int getGdlSortOrder() {
        return getSortOrder(Keys.SortLists.GDL, 0);
    }

    public int getTemplatesSortOrder() {
        return getSortOrder(Keys.SortLists.TEMPLATES, 0);
    }

    public int getCompanySortOrder() {
        return getSortOrder(Keys.SortLists.COMPANY, 0);
    }

    public int getTrashSortOrder() {
        return getSortOrder(Keys.SortLists.TRASH, 0);
    }

    // Every sort-order setter writes only to the global file through setSortOrder, so a sort order
    // chosen under one user applies to all users.
    public void setListSortOrder(int sort ){
        setSortOrder( Keys.SortLists.LISTS, sort );
    }

    public void setInboxSortOrder(int sort ){
        setSortOrder( Keys.SortLists.INBOX, sort );
    }

    public void setRadarSortOrder(int sort ){
        setSortOrder( Keys.SortLists.RADAR, sort );
    }

    public void setPrioritisedSortOrder(int sort ){
        setSortOrder( Keys.SortLists.PRIORITIZED, sort );
    }

    public void setGdlSortOrder(int sort ){
        setSortOrder( Keys.SortLists.GDL, sort );
    }

    public void setTemplatesSortOrder(int sort ){
        setSortOrder( Keys.SortLists.TEMPLATES, sort );
    }

    public void setCompanySortOrder(int sort ){
        setSortOrder( Keys.SortLists.COMPANY, sort );
    }

    public void setTrashSortOrder(int sort ){
        setSortOrder( Keys.SortLists.TRASH, sort );
    }

    // Writes only to the global file; a value left in the per-user file is never overwritten or
    // removed, and getSortOrderPrivate still reads it as a fallback.
    private void setSortOrder( Keys.SortLists type, int sort ){
        getGlobalPreferences().edit().putInt(type.name(Keys.SORT_ORDER), sort).commit();
    }

    public long getSettingsLastSyncTime() {
        return getPreferences().getLong(Keys.SETTINGS_LAST_SYNC.name(), -1);
    }

    public void setSettingsLastSyncTime(long time){
        getPreferences().edit().putLong(Keys.SETTINGS_LAST_SYNC.name(), time).commit();
    }

    // Unlike most other flags here, AI items have both a setter and a getter in this class, and
    // the getter defaults to false.
    public void setAiEnabled(boolean aiEnabled) {
        getPreferences().edit().putBoolean(Keys.AI_ITEMS_ENABLED.name(), aiEnabled).commit();
    }

    public boolean getAiEnabled(){
        return getPreferences().getBoolean(Keys.AI_ITEMS_ENABLED.name(), false);
    }

    public boolean getGdlEnabled(){
        return getPreferences().getBoolean(Keys.GDL_ENABLED.name(), false);
    }

    public boolean isRtoEnabled() {
        return getPreferences().getBoolean(Keys.RTO_ENABLED.name(), false);
    }

    // Uses apply rather than commit, so the count is visible in memory right away but written to
    // disk later.
    public void setUnreadNotificationsCount(int count){
        getPreferences().edit()
                .putInt(Keys.UNREAD_NOTIFICATIONS_COUNT.name(), count)
                .apply();
    }

    public int getUnreadNotificationsCount(){
        return getPreferences().getInt(Keys.UNREAD_NOTIFICATIONS_COUNT.name(), 0);
    }

    // Private functions
    private boolean isValidSort(int order) {
        // Accepted sort codes are 0, 1, 3 and 4; 2, negative numbers and anything above 4 count as
        // invalid.
        switch (order) {
            case 0:
            case 1:
            case 3:
            case 4:
                return true;
            default:
                return false;
        }
    }

    // Reads the global value and uses the per-user value as its default. Example: no global entry
    // and per-user 3 gives 3. No global entry and per-user 2 gives 0, since 2 is invalid. Global 5
    // gives 0, not the per-user value, because an invalid global value falls straight to defValue.
    private int getSortOrder(Keys.SortLists listType, int defValue) {
        // The per-user lookup runs on every call, even when the global entry exists, because Java
        // evaluates the argument before getInt runs.
        int sort = getGlobalPreferences().getInt( listType.name(Keys.SORT_ORDER), getSortOrderPrivate( listType, defValue));
        if (!isValidSort(sort))
            sort = defValue;
        return  sort;
    }

    // Reads the sort order from this user's file under the same composite key and replaces an
    // invalid stored value with defValue.
    private int getSortOrderPrivate(Keys.SortLists listType, int defValue) {
        int sort = getPreferences().getInt(listType.name(Keys.SORT_ORDER), defValue);
        if (!isValidSort(sort))
            sort = defValue;
        return  sort;
    }

    // Defaults to true, unlike the other reminder flag, so reminders to this calendar are on until
    // a value is stored.
    public boolean isRemindMyCalendar(){
        return  getPreferences().getBoolean(Keys.REMINDERS_SYMEZO_CALENDAR.name() , true);
    }

    public boolean isRemindGoogleCalendar(){
        return  getPreferences().getBoolean(Keys.REMINDERS_GOOGLE_CALENDAR.name() , false);
    }

    // When nothing is stored the default is Collections.emptySet, which is immutable, so adding to
    // that result throws UnsupportedOperationException.
    public Set<String> getGoogleCalendarIds() {
        return getPreferences().getStringSet(Keys.REMINDERS_GOOGLE_CALENDARS_LIST.name(), Collections.<String>emptySet());
    }

    // The reminder time is stored as a string and parsed on every read; text that is not a whole
    // number makes parseInt throw NumberFormatException. An unset value reads as "0".
    public int getReminderTime(){
        return Integer.parseInt(getPreferences().getString(Keys.REMINDERS_REMIND_TIME.name(), "0"));
    }

    public String getInviteLink() {
        return getPreferences().getString(Keys.INVITE_LINK.name(), "");
    }

    public void setInviteLink(String inviteLink) {
        getPreferences().edit().putString(Keys.INVITE_LINK.name(), inviteLink).commit();
    }

    // Section-title flags are kept per user, unlike sort orders, and default to false for every
    // list kind.
    public boolean isListsShowSectionTitles() {
        return getPreferences().getBoolean(Keys.SortLists.LISTS.name(Keys.SHOW_SECTION_TITLES), false);
    }

    public boolean isInboxShowSectionTitles() {
        return getPreferences().getBoolean(Keys.SortLists.INBOX.name(Keys.SHOW_SECTION_TITLES), false);
    }

    public boolean isRadarShowSectionTitles() {
        return getPreferences().getBoolean(Keys.SortLists.RADAR.name(Keys.SHOW_SECTION_TITLES), false);
    }

    public boolean isPrioritizedShowSectionTitles() {
        return getPreferences().getBoolean(Keys.SortLists.PRIORITIZED.name(Keys.SHOW_SECTION_TITLES), false);
    }

    public boolean isGdlShowSectionTitles() {
        return getPreferences().getBoolean(Keys.SortLists.GDL.name(Keys.SHOW_SECTION_TITLES), false);
    }

    public boolean isTemplatesShowSectionTitles() {
        return getPreferences().getBoolean(Keys.SortLists.TEMPLATES.name(Keys.SHOW_SECTION_TITLES), false);
    }

    public boolean isCompanyShowSectionTitles() {
        return getPreferences().getBoolean(Keys.SortLists.COMPANY.name(Keys.SHOW_SECTION_TITLES), false);
    }

    public boolean isTrashShowSectionTitles() {
        return getPreferences().getBoolean(Keys.SortLists.TRASH.name(Keys.SHOW_SECTION_TITLES), false);
    }

    public void setListsShowSectionTitles(boolean showSectionTitles) {
       setShowSectionTitles(Keys.SortLists.LISTS, showSectionTitles);
    }

    public void setInboxShowSectionTitles(boolean showSectionTitles) {
        setShowSectionTitles(Keys.SortLists.INBOX, showSectionTitles);
    }

    public void setRadarShowSectionTitles(boolean showSectionTitles) {
        setShowSectionTitles(Keys.SortLists.RADAR, showSectionTitles);
    }

    public void setPrioritizedShowSectionTitles(boolean showSectionTitles) {
        setShowSectionTitles(Keys.SortLists.PRIORITIZED, showSectionTitles);
    }

    public void setGdlShowSectionTitles(boolean showSectionTitles) {
        setShowSectionTitles(Keys.SortLists.GDL, showSectionTitles);
    }

    public void setTemplatesShowSectionTitles(boolean showSectionTitles) {
        setShowSectionTitles(Keys.SortLists.TEMPLATES, showSectionTitles);
    }

    public void setCompanyShowSectionTitles(boolean showSectionTitles) {
        setShowSectionTitles(Keys.SortLists.COMPANY, showSectionTitles);
    }

    public void setTrashShowSectionTitles(boolean showSectionTitles) {
        setShowSectionTitles(Keys.SortLists.TRASH, showSectionTitles);
    }

    // Shared writer for the eight section-title setters; the key has the form
    // SHOW_SECTION_TITLES_<kind>.
    private void setShowSectionTitles(Keys.SortLists type, boolean showSectionTitles) {
        getPreferences().edit().putBoolean( type.name(Keys.SHOW_SECTION_TITLES), showSectionTitles).commit();
    }
    // Done-item visibility is kept per user under SHOW_DONE_<kind> and defaults to false, so done
    // items start hidden.
    public boolean isListsShowDone() {
        return getPreferences().getBoolean(Keys.SortLists.LISTS.name(Keys.SHOW_DONE), false);
    }

    public boolean isInboxShowDone() {
        return getPreferences().getBoolean(Keys.SortLists.INBOX.name(Keys.SHOW_DONE), false);
    }

    public boolean isRadarShowDone() {
        return getPreferences().getBoolean(Keys.SortLists.RADAR.name(Keys.SHOW_DONE), false);
    }

    public boolean isPrioritizedShowDone() {
        return getPreferences().getBoolean(Keys.SortLists.PRIORITIZED.name(Keys.SHOW_DONE), false);
    }

    public boolean isGdlShowDone() {
        return getPreferences().getBoolean(Keys.SortLists.GDL.name(Keys.SHOW_DONE), false);
    }

    public boolean isTemplatesShowDone() {
        return getPreferences().getBoolean(Keys.SortLists.TEMPLATES.name(Keys.SHOW_DONE), false);
    }

    public boolean isCompanyShowDone() {
        return getPreferences().getBoolean(Keys.SortLists.COMPANY.name(Keys.SHOW_DONE), false);
    }

    public boolean isTrashShowDone() {
        return getPreferences().getBoolean(Keys.SortLists.TRASH.name(Keys.SHOW_DONE), false);
    }

    // The parameter value is written as the SHOW_DONE flag for LISTS.
    @SuppressWarnings("SameParameterValue")
    public void setListsShowDone(boolean listsFirst) {
        setShowDone(Keys.SortLists.LISTS, listsFirst);
    }

    public void setInboxShowDone(boolean listsFirst) {
        setShowDone(Keys.SortLists.INBOX, listsFirst);
    }

    public void setRadarShowDone(boolean listsFirst) {
        setShowDone(Keys.SortLists.RADAR, listsFirst);
    }

    public void setPrioritizedShowDone(boolean listsFirst) {
        setShowDone(Keys.SortLists.PRIORITIZED, listsFirst);
    }

    public void setGdlShowDone(boolean listsFirst) {
        setShowDone(Keys.SortLists.GDL, listsFirst);
    }

    public void setTemplatesShowDone(boolean listsFirst) {
        setShowDone(Keys.SortLists.TEMPLATES, listsFirst);
    }

    public void setCompanyShowDone(boolean listsFirst) {
        setShowDone(Keys.SortLists.COMPANY, listsFirst);
    }

    public void setTrashShowDone(boolean listsFirst) {
        setShowDone(Keys.SortLists.TRASH, listsFirst);
    }

    // Shared writer for the eight show-done setters, committing to this user's file.
    private void setShowDone(Keys.SortLists type, boolean showDone) {
        getPreferences().edit().putBoolean(type.name(Keys.SHOW_DONE), showDone).commit();
    }

    // Lists-first flags are per user under SHOW_LISTS_FIRST_<kind> and default to false.
    public boolean isListsFirst() {
        return getPreferences().getBoolean(Keys.SortLists.LISTS.name(Keys.SHOW_LISTS_FIRST), false);
    }

    public boolean isInboxListsFirst() {
        return getPreferences().getBoolean(Keys.SortLists.INBOX.name(Keys.SHOW_LISTS_FIRST), false);
    }

    public boolean isRadarListsFirst() {
        return getPreferences().getBoolean(Keys.SortLists.RADAR.name(Keys.SHOW_LISTS_FIRST), false);
    }

    public boolean isPrioritizedListsFirst() {
        return getPreferences().getBoolean(Keys.SortLists.PRIORITIZED.name(Keys.SHOW_LISTS_FIRST), false);
    }

    public boolean isGdlListsFirst() {
        return getPreferences().getBoolean(Keys.SortLists.GDL.name(Keys.SHOW_LISTS_FIRST), false);
    }

    public boolean isTemplatesListsFirst() {
        return getPreferences().getBoolean(Keys.SortLists.TEMPLATES.name(Keys.SHOW_LISTS_FIRST), false);
    }

    public boolean isCompanyListsFirst() {
        return getPreferences().getBoolean(Keys.SortLists.COMPANY.name(Keys.SHOW_LISTS_FIRST), false);
    }

    public boolean isTrashListsFirst() {
        return getPreferences().getBoolean(Keys.SortLists.TRASH.name(Keys.SHOW_LISTS_FIRST), false);
    }

    public void setListsFirsts(boolean listsFirst) {
        setListsFirst(Keys.SortLists.LISTS, listsFirst);
    }

    public void setInboxListsFirsts(boolean listsFirst) {
        setListsFirst(Keys.SortLists.INBOX, listsFirst);
    }

    public void setRadarListsFirsts(boolean listsFirst) {
        setListsFirst(Keys.SortLists.RADAR, listsFirst);
    }

    public void setPrioritizedListsFirsts(boolean listsFirst) {
        setListsFirst(Keys.SortLists.PRIORITIZED, listsFirst);
    }

    public void setGdlListsFirsts(boolean listsFirst) {
        setListsFirst(Keys.SortLists.GDL, listsFirst);
    }

    public void setTemplatesListsFirsts(boolean listsFirst) {
        setListsFirst(Keys.SortLists.TEMPLATES, listsFirst);
    }

    public void setCompanyListsFirsts(boolean listsFirst) {
        setListsFirst(Keys.SortLists.COMPANY, listsFirst);
    }

    public void setTrashListsFirsts(boolean listsFirst) {
        setListsFirst(Keys.SortLists.TRASH, listsFirst);
    }

    // Shared writer for the eight lists-first setters; each setter only picks the list kind.
    private void setListsFirst(Keys.SortLists type, boolean listsFirst) {
        getPreferences().edit().putBoolean( type.name(Keys.SHOW_LISTS_FIRST), listsFirst).commit();
    }

    // Returns -1 when no version code has been saved, which no real version code matches.
    public int getAppVersion() {
        return getPreferences().getInt(Keys.APP_VERSION_CODE.name(), -1);
    }

    public void setAppVersion(int versionCode) {
        getPreferences().edit().putInt(Keys.APP_VERSION_CODE.name(), versionCode).commit();
    }

    // Defaults to null rather than an empty string, unlike the other string getters here, so
    // callers must check for null.
    public String getAppVersionName() {
        return getPreferences().getString(Keys.APP_VERSION_NAME.name(), null);
    }

    public void setAppVersionName(String versionName) {
        getPreferences().edit().putString(Keys.APP_VERSION_NAME.name(), versionName).apply();
    }

    // Global, so the flag is per install: true until resetShowDrawer runs under any user.
    public boolean getShowDrawer() {
        return getGlobalPreferences().getBoolean( Keys.SHOW_DRAWER.name(), true);
    }

    // Stores false under SHOW_DRAWER; the flag is set back to true only by clearing the global
    // file.
    public void resetShowDrawer() {
        getGlobalPreferences().edit().putBoolean( Keys.SHOW_DRAWER.name(), false).apply();
    }
    // The permission string itself is the key in the global file, so it must not equal any other
    // global key. An unknown permission reads as true.
    public boolean shouldShowRequestPermissionRationale(String permission) {
        return getGlobalPreferences().getBoolean(permission ,true);
    }

    // Stores the flag under the raw permission string with apply, so it is shared by all users and
    // written to disk asynchronously.
    public void setShouldShowRequestPermissionRationale(String permission, boolean show){
        getGlobalPreferences().edit().putBoolean(permission, show).apply();
    }

}
