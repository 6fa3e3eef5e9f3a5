/*
 * Turns API notifications into rows and moves them to and from the notification_* columns.
 * fromServerModel maps a missing or non-positive sender id or related id to -1, so stored rows use
 * -1 to mean none. read uses getColumnIndexOrThrow, so a cursor lacking any notification column
 * fails with IllegalArgumentException rather than reading a wrong index. isRead treats status 1 as
 * read.
 */
package com.symezo.android.db.rows;

import android.content.ContentValues;
import android.database.Cursor;

import com.symezo.android.api.models.UserNotificationModel;
import com.symezo.android.db.rows.base.SyncRow;

public class UserNotificationRow extends SyncRow {

    /**
     * Protected, so subclasses can use the fields directly without setters.
     */
    protected long mServerId;
    protected long mFromUserServerId;

    protected int mType;

    protected long mRelatedServerId;
    protected String mText;

    protected int mReadStatus;

    public static UserNotificationRow fromServerModel(UserNotificationModel model) {
        UserNotificationRow row = new UserNotificationRow();
        // The model must supply both timestamps; unlike ProfileRow, there is no fallback to the
        // current time.
        row.setCreatedAt(model.getCreatedAt().getMillis());
        row.setUpdatedAt(model.getUpdatedAt().getMillis());
        row.setServerId(model.getId());
        // A null sender or a sender with id 0 or less gives -1; a sender with id 42 gives 42.
        row.setFromUserServerId(model.getFromUser() != null && model.getFromUser().id > 0 ? model.getFromUser().id : -1L);
        row.setType(model.getType());
        // getRelatedId returns a boxed Long, so the null check comes first to avoid unboxing null
        // in the comparison; for example null or 0 gives -1, and 7 gives 7.
        row.setRelatedServerId(model.getRelatedId() != null && model.getRelatedId() > 0 ? model.getRelatedId().longValue() : -1L);
        row.setText(model.getText());
        row.setReadStatus(model.getStatus());
        return row;
    }

    public void setServerId(long serverId) {
        mServerId = serverId;
    }

    public void setFromUserServerId(long fromUserServerId) {
        mFromUserServerId = fromUserServerId;
    }

    public void setType(int type) {
        mType = type;
    }

    /**
     * Takes a Long but stores a long, so the value is unboxed on assignment and callers must pass
     * a non-null value.
     */
    public void setRelatedServerId(Long relatedServerId) {
        mRelatedServerId = relatedServerId;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setReadStatus(int readStatus) {
        mReadStatus = readStatus;
    }

    public long getServerId() {
        return mServerId;
    }

    /**
     * Only status 1 counts as read; 0, 2 or any other value reads as unread.
     */
    public boolean isRead() {
        return mReadStatus == 1;
    }

    @Override
    public ContentValues asContentValues() {
        ContentValues cv = super.asContentValues();
        cv.put("notification_server_id", mServerId);
        cv.put("notification_from_user_server_id", mFromUserServerId);
        cv.put("notification_type", mType);
        cv.put("notification_related_server_id", mRelatedServerId);
        cv.put("notification_text", mText);
        cv.put("notification_status", mReadStatus);
        return cv;
    }

    @Override
    public SyncRow read(Cursor cursor) {
        super.read(cursor);
        // The base class has already read its columns from the same cursor position.
        mServerId = cursor.getLong(cursor.getColumnIndexOrThrow("notification_server_id"));
        mFromUserServerId = cursor.getLong(cursor.getColumnIndexOrThrow("notification_from_user_server_id"));
        mType = cursor.getInt(cursor.getColumnIndexOrThrow("notification_type"));
        mRelatedServerId = cursor.getLong(cursor.getColumnIndexOrThrow("notification_related_server_id"));
        mText = cursor.getString(cursor.getColumnIndexOrThrow("notification_text"));
        mReadStatus = cursor.getInt(cursor.getColumnIndexOrThrow("notification_status"));
        return this;
    }

    @Override
    public String toString() {
        return "UserNotificationRow{" +
                "mServerId=" + mServerId +
                ", mType=" + mType +
                ", mRelatedServerId=" + mRelatedServerId +
                ", mText='" + mText + '\'' +
                ", mReadStatus=" + mReadStatus +
                ", mFromUserServerId=" + mFromUserServerId +
                "} " + super.toString();
    }
}
