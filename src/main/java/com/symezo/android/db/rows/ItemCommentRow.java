/*
 * Holds a comment on an item together with two sets of ids: local ids for the item, user and
 * owner, their server counterparts, and the comment's own server id. No constructor takes values,
 * so a row is filled through setters or by read. asContentValues writes all eight fields
 * unconditionally after the sync base class's values. read restores them from the same
 * "item_comment_" columns, key for key.
 */
package com.symezo.android.db.rows;

import android.content.ContentValues;
import android.database.Cursor;

import com.symezo.android.db.rows.base.SyncRow;

public class ItemCommentRow extends SyncRow {

    /**
     * Local-side ids, which stay 0 until set and are written as is.
     */
    private long mItemId;
    private long mUserId;
    private long mOwnerId;

    private long mServerId;

    /**
     * Server-side ids that match the local ids above, and all of them default to 0.
     */
    private long mItemServerId;
    private long mUserServerId;
    private long mOwnerServerId;

    private String mComment;

    public long getItemId() {
        return mItemId;
    }

    public void setItemId(long itemId) {
        mItemId = itemId;
    }

    public void setUserId(long userId) {
        mUserId = userId;
    }

    public long getOwnerId() {
        return mOwnerId;
    }

    public void setOwnerId(long ownerId) {
        mOwnerId = ownerId;
    }

    public long getServerId() {
        return mServerId;
    }

    public void setServerId(long serverId) {
        mServerId = serverId;
    }

    public long getItemServerId() {
        return mItemServerId;
    }

    public void setItemServerId(long itemServerId) {
        mItemServerId = itemServerId;
    }

    public void setUserServerId(long userServerId) {
        mUserServerId = userServerId;
    }

    public void setOwnerServerId(long ownerServerId) {
        mOwnerServerId = ownerServerId;
    }

    public String getComment() {
        return mComment;
    }

    public void setComment(String comment) {
        mComment = comment;
    }

    @Override
    public ContentValues asContentValues() {
        // Unlike ItemRow, zero ids are written too, so an unset id puts 0 in its column whenever
        // these values are used.
        ContentValues cv = super.asContentValues();
        cv.put("item_comment_item_id", mItemId);
        cv.put("item_comment_user_id", mUserId);
        cv.put("item_comment_owner_id", mOwnerId);

        cv.put("item_comment_server_id", mServerId);
        cv.put("item_comment_item_server_id", mItemServerId);
        cv.put("item_comment_user_server_id", mUserServerId);
        cv.put("item_comment_owner_server_id", mOwnerServerId);

        cv.put("item_comment_comment", mComment);
        return cv;
    }

    @Override
    public ItemCommentRow read(Cursor cursor) {
        // Sync base fields load first. Every column named below must be in the cursor, and a NULL
        // numeric column comes back as 0 from an SQLite cursor.
        super.read(cursor);

        mItemId = cursor.getLong(cursor.getColumnIndex("item_comment_item_id"));
        mUserId = cursor.getLong(cursor.getColumnIndex("item_comment_user_id"));
        mOwnerId = cursor.getLong(cursor.getColumnIndex("item_comment_owner_id"));

        mServerId = cursor.getLong(cursor.getColumnIndex("item_comment_server_id"));

        mItemServerId = cursor.getLong(cursor.getColumnIndex("item_comment_item_server_id"));
        mUserServerId = cursor.getLong(cursor.getColumnIndex("item_comment_user_server_id"));
        mOwnerServerId = cursor.getLong(cursor.getColumnIndex("item_comment_owner_server_id"));

        mComment = cursor.getString(cursor.getColumnIndex("item_comment_comment"));
        return this;
    }

    @Override
    public String toString() {
        // Lists all eight fields but none of the sync base state.
        return "ItemCommentRow{" +
               "mItemId=" + mItemId +
               ", mUserId=" + mUserId +
               ", mOwnerId=" + mOwnerId +
               ", mServerId=" + mServerId +
               ", mItemServerId=" + mItemServerId +
               ", mUserServerId=" + mUserServerId +
               ", mOwnerServerId=" + mOwnerServerId +
               ", mComment='" + mComment + '\'' +
               '}';
    }
}
