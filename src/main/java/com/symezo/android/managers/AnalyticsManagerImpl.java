/*
 * Each event method passes a fixed event name and alternating key/value arguments to track, which
 * joins them into one info-level line. The error reports skip track and are logged at warning
 * level instead. A single instance is created lazily by getInstance and holds no other state.
 */
package com.symezo.android.managers;

import android.app.Activity;
import android.content.Context;

import com.symezo.android.ui.models.ProfileViewModel;

import timber.log.Timber;

/**
 * The app names no analytics service, so every event goes to the log: a line
 * "event name key=value ..." under the tag "Analytics".
 */
public class AnalyticsManagerImpl implements AnalyticsManager {

    private static final String TAG = "Analytics";

    /**
     * Set on the first getInstance call and returned on every later one.
     */
    private static AnalyticsManagerImpl sInstance;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private AnalyticsManagerImpl() {
    }

    public static AnalyticsManagerImpl getInstance() {
        if (sInstance == null) {
            sInstance = new AnalyticsManagerImpl();
        }
        return sInstance;
    }

    /**
     * Logs the event with its parameters, given as key, value, key, value...
     */
    private void track(String event, Object... params) {
        // Example: createGdlTask(3) calls track("create_gdl_task", "category", 3), which builds
        // "event create_gdl_task category=3".
        StringBuilder line = new StringBuilder("event ").append(event);
        // The test i + 1 < length stops before a trailing key that has no value. With params a, 1,
        // b the loop appends a=1 at i=0, then stops because 3 < 3 fails; with no params it does
        // not run. A null value is appended as the text "null".
        for (int i = 0; i + 1 < params.length; i += 2) {
            line.append(' ').append(params[i]).append('=').append(params[i + 1]);
        }
        // Timber applies a tag only to the next log call on the same thread, so it is set again
        // right before every call.
        Timber.tag(TAG);
        // The built line goes in as an argument, not as the format, so a % inside an event value
        // is not read as a format specifier.
        Timber.i("%s", line);
    }

    @Override
    public void start(Context context) {
        Timber.tag(TAG);
        Timber.i("started");
    }

    @Override
    public void activityCreate(Activity activity) {
        // getSimpleName leaves out the package, so only the class name appears, e.g.
        // activity=BillingActivity.
        track("activity_create", "activity", activity.getClass().getSimpleName());
    }

    @Override
    public void activityStart(Activity activity) {
        track("activity_start", "activity", activity.getClass().getSimpleName());
    }

    @Override
    public void activityStop(Activity activity) {
        track("activity_stop", "activity", activity.getClass().getSimpleName());
    }

    @Override
    public void sendError(String text) {
        // Warning level: errors reach this through AppManager's CrashlyticsTree, which forwards
        // only the error level, so logging here can't come back to this method
        Timber.tag(TAG);
        Timber.w("error %s", text);
    }

    @Override
    public void sendError(Throwable e, String text) {
        Timber.tag(TAG);
        // The throwable goes first, so Timber appends its stack trace after the message.
        Timber.w(e, "error %s", text);
    }

    @Override
    public void openPriorities() {
        track("open_priorities");
    }

    @Override
    public void openLists() {
        track("open_lists");
    }

    @Override
    public void openInbox() {
        track("open_inbox");
    }

    @Override
    public void openTrash() {
        track("open_trash");
    }

    @Override
    public void openGdl() {
        track("open_gdl");
    }

    @Override
    public void openTemplates() {
        track("open_templates");
    }

    @Override
    public void createTemplate() {
        track("create_template");
    }

    @Override
    public void openCompany() {
        track("open_company");
    }

    @Override
    public void newItem() {
        track("new_item");
    }

    @Override
    public void newItem(Values.Via via) {
        track("new_item", "via", via.getName());
    }

    @Override
    public void massEdit(Values.Action action) {
        track("mass_edit", "action", action.getName());
    }

    @Override
    public void changeElementColor() {
        track("change_element_color");
    }

    @Override
    public void archived() {
        track("archived");
    }

    @Override
    public void protectItem() {
        track("protect_item");
    }

    @Override
    public void wrongProtectPassword() {
        track("wrong_protect_password");
    }

    @Override
    public void inviteGdl() {
        track("invite_gdl");
    }

    @Override
    public void createGdlTask(int category) {
        // The int is boxed into the Object array and printed as its decimal number.
        track("create_gdl_task", "category", category);
    }

    @Override
    public void addGdlAssign() {
        track("add_gdl_assign");
    }

    @Override
    public void addGdlAttachment(int type) {
        track("add_gdl_attachment", "type", type);
    }

    @Override
    public void sendGdl() {
        track("send_gdl");
    }

    @Override
    public void completeGdl() {
        track("complete_gdl");
    }

    @Override
    public void newList(boolean filter) {
        // The boolean prints as filter=true or filter=false.
        track("new_list", "filter", filter);
    }

    @Override
    public void spacePopupShown(Values.Space space, Values.Premium premium) {
        // Two pairs, so the line reads "event space_popup_shown space=... premium=..." with each
        // getValue printed through its string form.
        track("space_popup_shown", "space", space.getValue(), "premium", premium.getValue());
    }

    @Override
    public void spacePopupUpgradeClicked(Values.Space space, Values.Premium premium) {
        track("space_popup_upgrade_clicked", "space", space.getValue(), "premium", premium.getValue());
    }

    @Override
    public void login(boolean failed, ProfileViewModel profile, Values.Social social) {
        // A null profile or social does not throw; it logs user=null or social=null. failed comes
        // first, so a failed login still records which account and social sign-in were tried.
        track("login", "failed", failed, "user", profile != null ? profile.getServerId() : null, "social", social != null ? social.getName() : null);
    }

    @Override
    public void signup(boolean failed, ProfileViewModel profile, Values.Social social) {
        track("signup", "failed", failed, "user", profile != null ? profile.getServerId() : null, "social", social != null ? social.getName() : null);
    }

    @Override
    public void logout() {
        track("logout");
    }

    @Override
    public void openRadar() {
        track("open_radar");
    }

    @Override
    public void upgrade() {
        track("upgrade");
    }

    @Override
    public void addButtonClicked(Values.ItemAdd itemAdd) {
        track("add_button_clicked", "item", itemAdd.getName());
    }

    @Override
    public void move() {
        track("move");
    }

    @Override
    public void notesPopupShown(int count) {
        // count is logged as given; each of the three notes-popup events uses the same key, so
        // their lines can be compared by it.
        track("notes_popup_shown", "count", count);
    }

    @Override
    public void notesPopupUpgrade(int count) {
        track("notes_popup_upgrade", "count", count);
    }

    @Override
    public void notesPopupReferral(int count) {
        track("notes_popup_referral", "count", count);
    }

    @Override
    public void signOut() {
        track("sign_out");
    }

    @Override
    public void postRefLinkToSocial(Values.Network network) {
        track("post_ref_link_to_social", "network", network.getName());
    }

    @Override
    public void shareLink() {
        track("share_link");
    }

    @Override
    public void sendLink() {
        track("send_link");
    }

    @Override
    public void sendReferral() {
        // No parameters, so the line is just "event send_referral".
        track("send_referral");
    }

    @Override
    public void activateTemplate() {
        track("activate_template");
    }
}
