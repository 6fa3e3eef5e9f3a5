/*
 * Stores a group's server id and name, and converts them to and from the "group_server_id" and
 * "group_name" columns on top of the base row's own columns.
 */
package com.symezo.android.db.rows;

import android.content.ContentValues;
import android.database.Cursor;

import com.symezo.android.db.rows.base.BaseRow;

public class GroupRow extends BaseRow {

    /**
     * Set only by the constructor or by read, since no setter changes it.
     */
    private long mServerId;
    private String mName;

    public GroupRow() {
    }

    public GroupRow(long serverId, String name) {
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
        cv.put("group_server_id", mServerId);
        cv.put("group_name", mName);
        return cv;
    }

    @Override
    public BaseRow read(Cursor cursor) {
        // Base fields are filled first, then the two group columns, and the row comes back typed
        // as BaseRow.
        super.read(cursor);

        mServerId = cursor.getLong(cursor.getColumnIndex("group_server_id"));
        mName = cursor.getString(cursor.getColumnIndex("group_name"));

        return this;
    }

    @Override
    public String toString() {
        return "GroupRow{" +
               "mServerId=" + mServerId +
               ", mName='" + mName + '\'' +
               '}';
    }
}
