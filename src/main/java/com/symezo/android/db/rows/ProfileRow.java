/*
 * Caches a user profile (server id, email, names, avatar and inbox username) as a SyncRow, so it
 * also carries the shared sync bitmask and the created and updated timestamps. syncName and
 * syncAvatar test separate bits of that mask, so a name change and an avatar change can be flagged
 * independently. fromServerModel turns an API ProfileModel into a row, and asContentValues and
 * read map the profiles_* columns in both directions.
 */
package com.symezo.android.db.rows;

import android.content.ContentValues;
import android.database.Cursor;

import com.symezo.android.api.models.ProfileModel;
import com.symezo.android.db.rows.base.SyncRow;

import org.joda.time.DateTime;

public class ProfileRow extends SyncRow {

    /**
     * Each string field starts as "", so a row built with the no-argument constructor writes empty
     * strings rather than NULL; read and the setters can still put null in them.
     */
    private String mEmail = "";
    private String mFirstName = "";
    private String mLastName = "";
    private String mAvatar = "";
    private String mInboxUserName = "";

    private long mServerId;

    public ProfileRow() {
    }

    /**
     * The parameter order differs from the other constructor: here it is (id, firstName, lastName,
     * avatar, email), there it is (firstName, lastName, email, avatar), so swapping the two calls
     * silently exchanges email and avatar. mInboxUserName stays "".
     */
    public ProfileRow(long id, String firstName, String lastName, String avatar, String email) {
        mServerId = id;
        mEmail = email;
        mFirstName = firstName;
        mLastName = lastName;
        mAvatar = avatar;
    }

    /**
     * No server id is given, so mServerId stays 0.
     */
    public ProfileRow(String firstName, String lastName, String email, String avatar) {
        mEmail = email;
        mFirstName = firstName;
        mLastName = lastName;
        mAvatar = avatar;
    }

    /**
     * Bit value 2 of mSync flags a pending name change and bit value 1 a pending avatar change:
     * mSync = 3 makes both methods return true, and mSync = 1 makes only syncAvatar return true.
     */
    public boolean syncName() {
        return (mSync & 2L) > 0;
    }

    public boolean syncAvatar() {
        return (mSync & 1L) > 0;
    }

    @Override
    public ContentValues asContentValues() {
        ContentValues cv = super.asContentValues();
        cv.put("profiles_server_id", mServerId);
        cv.put("profiles_email", mEmail);
        cv.put("profiles_first_name", mFirstName);
        cv.put("profiles_last_name", mLastName);
        cv.put("profiles_avatar", mAvatar);
        // A null inbox username is left out of the ContentValues, so an update keeps the stored
        // value and an insert takes the table default; every other field is written even when
        // null.
        if (mInboxUserName != null) {
            cv.put("profiles_inbox_username", mInboxUserName);
        }
        return cv;
    }

    @Override
    public ProfileRow read(Cursor cursor) {
        super.read(cursor);
        mServerId = cursor.getLong(cursor.getColumnIndex("profiles_server_id"));
        mEmail = cursor.getString(cursor.getColumnIndex("profiles_email"));
        mFirstName = cursor.getString(cursor.getColumnIndex("profiles_first_name"));
        mLastName = cursor.getString(cursor.getColumnIndex("profiles_last_name"));
        mAvatar = cursor.getString(cursor.getColumnIndex("profiles_avatar"));
        // Returns null for a NULL column, so mInboxUserName can be null after read even though it
        // starts as "".
        mInboxUserName = cursor.getString(cursor.getColumnIndex("profiles_inbox_username"));
        return this;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public void setAvatar(String mAvatar) {
        this.mAvatar = mAvatar;
    }

    public String getInboxUserName() {
        return mInboxUserName;
    }

    public void setInboxUserName(String inboxUserName) {
        mInboxUserName = inboxUserName;
    }

    public long getServerId() {
        return mServerId;
    }

    public void setServerId(long serverId) {
        mServerId = serverId;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    /**
     * A missing createdAt or updatedAt falls back to the current time in epoch milliseconds, so a
     * server record without timestamps looks newly created. Each fallback calls DateTime.now() on
     * its own, so the two values can differ by a few milliseconds. The sync mask is not set and
     * keeps the SyncRow default.
     */
    public static ProfileRow fromServerModel(ProfileModel profileModel) {
        ProfileRow row = new ProfileRow();
        row.setServerId(profileModel.id);
        row.setCreatedAt(profileModel.createdAt != null ? profileModel.createdAt.getMillis() : DateTime.now().getMillis());
        row.setUpdatedAt(profileModel.updatedAt != null ? profileModel.updatedAt.getMillis() : DateTime.now().getMillis());
        row.setEmail(profileModel.email);
        row.setFirstName(profileModel.firstName);
        row.setLastName(profileModel.lastName);
        row.setAvatar(profileModel.avatar);
        row.setInboxUserName(profileModel.inboxUsername);
        return row;
    }

    @Override
    public String toString() {
        // Appends super.toString() so the sync and timestamp fields appear in the same log line.
        return "ProfileRow{" +
                "mServerId=" + mServerId +
                ", mEmail='" + mEmail + '\'' +
                ", mFirstName='" + mFirstName + '\'' +
                ", mLastName='" + mLastName + '\'' +
                ", mAvatar='" + mAvatar + '\'' +
                ", mInboxUserName='" + mInboxUserName + '\'' +
                "} " + super.toString();
    }
}
