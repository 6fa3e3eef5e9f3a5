/*
 * Stores one processed history entry: its own server id, the local and server ids of the item and
 * of the user, a checked flag and the time it was processed. It has no getters, so outside this
 * class the values are reachable only through the rta_history_item_* columns and toString. The
 * checked flag is written as an int 1 or 0 and read back as a long compared with 1.
 */
package com.symezo.android.db.rows;

import android.content.ContentValues;
import android.database.Cursor;

import com.symezo.android.db.rows.base.SyncRow;

public class RtaHistoryItemRow extends SyncRow {

    private long mServerId;

    /**
     * Written under the rta_history_item_parent_* columns, so the field names and column names
     * differ.
     */
    private long mItemId;
    private long mItemServerId;

    private long mUserId;
    private long mUserServerId;

    private boolean mChecked;
    private long mProcessedAt;

    public RtaHistoryItemRow() {
    }

    public RtaHistoryItemRow(long serverId, long itemId, long itemServerId, long userId, long userServerId, boolean checked, long processedAt) {
        mServerId = serverId;
        mItemId = itemId;
        mItemServerId = itemServerId;
        mUserId = userId;
        mUserServerId = userServerId;
        mChecked = checked;
        mProcessedAt = processedAt;
    }

    @Override
    public ContentValues asContentValues() {
        ContentValues cv = super.asContentValues();
        cv.put("rta_history_item_server_id", mServerId);
        cv.put("rta_history_item_parent_id", mItemId);
        cv.put("rta_history_item_parent_server_id", mItemServerId);
        cv.put("rta_history_item_user_id", mUserId);
        cv.put("rta_history_item_user_server_id", mUserServerId);
        // true becomes 1 and false becomes 0.
        cv.put("rta_history_item_checked", mChecked ? 1 : 0);
        cv.put("rta_history_item_processed_at", mProcessedAt);
        return cv;
    }

    @Override
    public SyncRow read(Cursor cursor) {
        super.read(cursor);
        mServerId = cursor.getLong(cursor.getColumnIndex("rta_history_item_server_id"));
        mItemId = cursor.getLong(cursor.getColumnIndex("rta_history_item_parent_id"));
        mItemServerId = cursor.getLong(cursor.getColumnIndex("rta_history_item_parent_server_id"));
        mUserId = cursor.getLong(cursor.getColumnIndex("rta_history_item_user_id"));
        mUserServerId = cursor.getLong(cursor.getColumnIndex("rta_history_item_user_server_id"));
        // Read with getLong although written as an int; SQLite stores both as the same integer, so
        // 1 still maps to true and 0 to false.
        mChecked = cursor.getLong(cursor.getColumnIndex("rta_history_item_checked")) == 1;
        mProcessedAt = cursor.getLong(cursor.getColumnIndex("rta_history_item_processed_at"));
        return this;
    }

    @Override
    public String toString() {
        return "RtaHistoryItemRow{" +
                "mServerId=" + mServerId +
                ", mItemId=" + mItemId +
                ", mItemServerId=" + mItemServerId +
                ", mUserId=" + mUserId +
                ", mUserServerId=" + mUserServerId +
                ", mChecked=" + mChecked +
                ", mProcessedAt=" + mProcessedAt +
                '}';
    }
}
