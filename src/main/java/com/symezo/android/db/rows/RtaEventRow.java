/*
 * Records that a user checked or unchecked an item at a given time, keeping both a local and a
 * server id for the item and for the user. The fields have getters but no setters, so after
 * construction only read changes them. The checked flag goes to the database as the integer 1 or 0
 * and comes back by comparing with 1.
 */
package com.symezo.android.db.rows;

import android.content.ContentValues;
import android.database.Cursor;

import com.symezo.android.db.rows.base.SyncRow;

public class RtaEventRow extends SyncRow {

    private long mItemId;
    private long mItemServerId;

    private long mUserId;
    private long mUserServerId;

    /**
     * Stored as an integer, not a SQL boolean.
     */
    private boolean mChecked;
    /**
     * Written and read back unchanged; the caller chooses its unit.
     */
    private long mTime;

    public RtaEventRow() {
    }

    public RtaEventRow(long itemId, long itemServerId, long userId, long userServerId, boolean checked, long time) {
        mItemId = itemId;
        mItemServerId = itemServerId;
        mUserId = userId;
        mUserServerId = userServerId;
        mChecked = checked;
        mTime = time;
    }

    public long getItemId() {
        return mItemId;
    }

    public long getItemServerId() {
        return mItemServerId;
    }

    public long getUserServerId() {
        return mUserServerId;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public long getTime() {
        return mTime;
    }

    @Override
    public ContentValues asContentValues() {
        ContentValues cv = super.asContentValues();
        cv.put("rta_event_item_id", mItemId);
        cv.put("rta_event_item_server_id", mItemServerId);
        cv.put("rta_event_user_id", mUserId);
        cv.put("rta_event_user_server_id", mUserServerId);
        // Encodes true as 1 and false as 0; read below treats only exactly 1 as checked, so any
        // other stored integer reads as false.
        cv.put("rta_event_checked", mChecked ? 1 : 0);
        cv.put("rta_event_time", mTime);
        return cv;
    }

    @Override
    public RtaEventRow read(Cursor cursor) {
        super.read(cursor);
        mItemId = cursor.getLong(cursor.getColumnIndex("rta_event_item_id"));
        mItemServerId = cursor.getLong(cursor.getColumnIndex("rta_event_item_server_id"));
        mUserId = cursor.getLong(cursor.getColumnIndex("rta_event_user_id"));
        mUserServerId = cursor.getLong(cursor.getColumnIndex("rta_event_user_server_id"));
        mChecked = cursor.getInt(cursor.getColumnIndex("rta_event_checked")) == 1;
        mTime = cursor.getLong(cursor.getColumnIndex("rta_event_time"));
        return this;
    }

    @Override
    public String toString() {
        return "RtaEventRow{" +
                "mItemId=" + mItemId +
                ", mItemServerId=" + mItemServerId +
                ", mUserId=" + mUserId +
                ", mUserServerId=" + mUserServerId +
                ", mChecked=" + mChecked +
                ", mTime=" + mTime +
                '}';
    }
}
