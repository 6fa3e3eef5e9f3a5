/*
 * Maps a role, made of a server id and a name, to the role_* columns, with SyncRow supplying the
 * shared sync and timestamp columns around it.
 */
package com.symezo.android.db.rows;

import android.content.ContentValues;
import android.database.Cursor;

import com.symezo.android.db.rows.base.SyncRow;

public class RoleRow extends SyncRow {

    /**
     * No setter: fixed by the constructor or by read.
     */
    private long mServerId;
    private String mName;

    public RoleRow() {
    }

    public RoleRow(long serverId, String name) {
        mServerId = serverId;
        mName = name;
    }

    public long getServerId() {
        return mServerId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    @Override
    public ContentValues asContentValues() {
        ContentValues cv = super.asContentValues();
        cv.put("role_server_id", mServerId);
        cv.put("role_name", mName);
        return cv;
    }

    @Override
    public SyncRow read(Cursor cursor) {
        // The base class reads its sync and timestamp columns first, from the same cursor
        // position.
        super.read(cursor);
        mServerId = cursor.getLong(cursor.getColumnIndex("role_server_id"));
        mName = cursor.getString(cursor.getColumnIndex("role_name"));
        return this;
    }

    @Override
    public String toString() {
        return "RoleRow{" +
                "mServerId=" + mServerId +
                ", mName='" + mName + '\'' +
                '}';
    }
}
