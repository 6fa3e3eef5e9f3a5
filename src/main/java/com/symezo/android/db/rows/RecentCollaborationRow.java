/*
 * Stores a person recently worked with, by email and display name, with a timestamp written under
 * the generic updated_at column instead of a recent_collaborations_ prefix. The two-argument
 * constructor stamps the current time, so a newly made entry is the newest one.
 */
package com.symezo.android.db.rows;

import android.content.ContentValues;
import android.database.Cursor;

import com.symezo.android.db.rows.base.BaseRow;

import org.joda.time.DateTime;

public class RecentCollaborationRow extends BaseRow {

    private String mEmail;
    private String mName;
    /**
     * Has a setter but no getter; its value is seen only through the updated_at column.
     */
    private long mUpdatedAt;

    public RecentCollaborationRow() {
    }

    public RecentCollaborationRow(String email, String name) {
        mEmail = email;
        mName = name;
        // Epoch milliseconds from Joda-Time's current DateTime.
        mUpdatedAt = DateTime.now().getMillis();
    }

    public String getEmail() {
        return mEmail;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setUpdatedAt(long updatedAt) {
        mUpdatedAt = updatedAt;
    }

    @Override
    public ContentValues asContentValues() {
        ContentValues cv = super.asContentValues();
        cv.put("recent_collaborations_email", mEmail);
        cv.put("recent_collaborations_name", mName);
        cv.put("updated_at", mUpdatedAt);
        return cv;
    }

    @Override
    public BaseRow read(Cursor cursor) {
        // Returns the object the base class returns rather than this; the fields below are filled
        // on this object either way.
        BaseRow row = super.read(cursor);
        mEmail = cursor.getString(cursor.getColumnIndex("recent_collaborations_email"));
        mName = cursor.getString(cursor.getColumnIndex("recent_collaborations_name"));
        mUpdatedAt = cursor.getLong(cursor.getColumnIndex("updated_at"));
        return row;
    }
}
