/*
 * Holds a suggestion that links a source item to a target item, each by server id and by local id,
 * on top of SyncRow's sync and timestamp columns. Two bits of the sync mask mark a pending answer:
 * value 1 for accept and value 2 for reject. The ids are set through setters, and only the server
 * id can be read back.
 */
package com.symezo.android.db.rows;

import android.content.ContentValues;
import android.database.Cursor;

import com.symezo.android.db.rows.base.SyncRow;

public class SuggestionRow extends SyncRow {

    private long mServerId;

    private long mSourceServerId;
    private long mTargetServerId;

    private long mSourceId;
    private long mTargetId;

    public SuggestionRow() {
        // Clears the mask so a new suggestion starts with neither an accept nor a reject pending,
        // whatever SyncRow set before.
        mSync = 0L;
    }

    /**
     * Tests bit value 1: mSync = 1 or 3 gives true, mSync = 2 gives false.
     */
    public boolean syncAccept() {
        return (mSync & 1L) > 0;
    }

    /**
     * Tests bit value 2: mSync = 2 or 3 gives true, mSync = 1 gives false.
     */
    public boolean syncReject() {
        return (mSync & 2L) > 0;
    }

    @Override
    public ContentValues asContentValues() {
        ContentValues cv = super.asContentValues();
        // Uses the unprefixed server_id column, unlike the item_* columns that follow.
        cv.put("server_id", mServerId);
        cv.put("item_source_server_id", mSourceServerId);
        cv.put("item_target_server_id", mTargetServerId);
        cv.put("item_source_id", mSourceId);
        cv.put("item_target_id", mTargetId);
        return cv;
    }

    @Override
    public SyncRow read(Cursor cursor) {
        super.read(cursor);
        mServerId = cursor.getLong(cursor.getColumnIndex("server_id"));
        mSourceServerId = cursor.getLong(cursor.getColumnIndex("item_source_server_id"));
        mTargetServerId = cursor.getLong(cursor.getColumnIndex("item_target_server_id"));
        mSourceId = cursor.getLong(cursor.getColumnIndex("item_source_id"));
        mTargetId = cursor.getLong(cursor.getColumnIndex("item_target_id"));
        return this;
    }

    public long getServerId() {
        return mServerId;
    }

    public void setServerId(long serverId) {
        mServerId = serverId;
    }

    public void setSourceServerId(long sourceServerId) {
        mSourceServerId = sourceServerId;
    }

    public void setTargetServerId(long targetServerId) {
        mTargetServerId = targetServerId;
    }

    public void setSourceId(long sourceId) {
        mSourceId = sourceId;
    }

    public void setTargetId(long targetId) {
        mTargetId = targetId;
    }

    @Override
    public String toString() {
        return "SuggestionRow{" +
                "mServerId=" + mServerId +
                ", mSourceServerId=" + mSourceServerId +
                ", mTargetServerId=" + mTargetServerId +
                ", mSourceId=" + mSourceId +
                ", mTargetId=" + mTargetId +
                '}';
    }
}
