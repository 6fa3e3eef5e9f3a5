/*
 * Maps one participant record, which links a group to a user along with that user's email, first
 * and last name and avatar, between a database row and a Java object. asContentValues starts from
 * the base class's values and adds the participant_* columns, and read lets the base class fill
 * its own fields before reading the same column names back, so the two methods must change
 * together when a column is renamed. The group and the user are each kept under two ids, a local
 * one and a server one, and nothing here derives one from the other.
 */
package com.symezo.android.db.rows;

import android.content.ContentValues;
import android.database.Cursor;

import com.symezo.android.db.rows.base.BaseRow;

public class ParticipantRow extends BaseRow {

    /**
     * Has a getter but no setter, so it is set only by the full constructor or by read.
     */
    private long mServerId;

    /**
     * Both group ids must be set by the caller: setGroupId never updates mGroupServerId, and
     * setGroupServerId never updates mGroupId; the same holds for the user ids below.
     */
    private long mGroupId;
    private long mGroupServerId;

    private long mUserId;
    private long mUserServerId;

    private String mEmail;
    private String mFirstName;
    private String mLastName;
    private String mAvatar;

    public ParticipantRow() {
    }

    /**
     * Fills every participant field in one call; the base-class fields keep whatever the implicit
     * super() leaves them with.
     */
    public ParticipantRow(long serverId, long groupId, long groupServerId, long userId, long userServerId, String email, String firstName, String lastName, String avatar) {
        mServerId = serverId;
        mGroupId = groupId;
        mGroupServerId = groupServerId;
        mUserId = userId;
        mUserServerId = userServerId;
        mEmail = email;
        mFirstName = firstName;
        mLastName = lastName;
        mAvatar = avatar;
    }

    public long getServerId() {
        return mServerId;
    }

    public long getGroupId() {
        return mGroupId;
    }

    public void setGroupId(long groupId) {
        mGroupId = groupId;
    }

    public long getGroupServerId() {
        return mGroupServerId;
    }

    public void setGroupServerId(long groupServerId) {
        mGroupServerId = groupServerId;
    }

    public long getUserId() {
        return mUserId;
    }

    public void setUserId(long userId) {
        mUserId = userId;
    }

    public long getUserServerId() {
        return mUserServerId;
    }

    public void setUserServerId(long userServerId) {
        mUserServerId = userServerId;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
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

    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }

    @Override
    public ContentValues asContentValues() {
        // Starting from the base class's values puts the base columns and the participant columns
        // in the same ContentValues, so one insert or update writes the whole row.
        ContentValues cv = super.asContentValues();
        cv.put("participant_server_id", mServerId);
        cv.put("participant_group_id", mGroupId);
        cv.put("participant_group_server_id", mGroupServerId);
        cv.put("participant_user_id", mUserId);
        cv.put("participant_user_server_id", mUserServerId);
        // A null string is stored as a null entry rather than skipped, so the column is written as
        // SQL NULL.
        cv.put("participant_email", mEmail);
        cv.put("participant_first_name", mFirstName);
        cv.put("participant_last_name", mLastName);
        cv.put("participant_avatar", mAvatar);
        return cv;
    }

    @Override
    public BaseRow read(Cursor cursor) {
        // The cursor must already be on a row and include every participant_* column; the base
        // class reads its fields first, from that same position.
        super.read(cursor);
        mServerId = cursor.getLong(cursor.getColumnIndex("participant_server_id"));
        mGroupId = cursor.getLong(cursor.getColumnIndex("participant_group_id"));
        mGroupServerId = cursor.getLong(cursor.getColumnIndex("participant_group_server_id"));
        mUserId = cursor.getLong(cursor.getColumnIndex("participant_user_id"));
        mUserServerId = cursor.getLong(cursor.getColumnIndex("participant_user_server_id"));
        mEmail = cursor.getString(cursor.getColumnIndex("participant_email"));
        mFirstName = cursor.getString(cursor.getColumnIndex("participant_first_name"));
        mLastName = cursor.getString(cursor.getColumnIndex("participant_last_name"));
        mAvatar = cursor.getString(cursor.getColumnIndex("participant_avatar"));
        // Returns this, typed as BaseRow, so callers that need the participant getters must cast
        // the result.
        return this;
    }

    @Override
    public String toString() {
        return "ParticipantRow{" +
                "mServerId=" + mServerId +
                ", mUserId=" + mUserId +
                ", mUserServerId=" + mUserServerId +
                ", mEmail='" + mEmail + '\'' +
                ", mFirstName='" + mFirstName + '\'' +
                ", mLastName='" + mLastName + '\'' +
                ", mAvatar='" + mAvatar + '\'' +
                '}';
    }
}
