/*
 * Maps a trusted email address and its server id to the trusted_* columns, with SyncRow supplying
 * the shared sync and timestamp columns; read fills the base fields first and returns this, typed
 * as TrustedMailsRow.
 */
package com.symezo.android.db.rows;

import android.content.ContentValues;
import android.database.Cursor;

import com.symezo.android.db.rows.base.SyncRow;

public class TrustedMailsRow extends SyncRow {

    private long mServerId;
    private String mEmail;

    public TrustedMailsRow() {
    }

    public TrustedMailsRow(long serverId, String email) {
        mServerId = serverId;
        mEmail = email;
    }

    @Override
    public ContentValues asContentValues() {
        ContentValues cv = super.asContentValues();
        cv.put("trusted_server_id", mServerId);
        cv.put("trusted_email", mEmail);
        return cv;
    }

    @Override
    public TrustedMailsRow read(Cursor cursor) {
        super.read(cursor);
        mServerId = cursor.getLong(cursor.getColumnIndex("trusted_server_id"));
        mEmail = cursor.getString(cursor.getColumnIndex("trusted_email"));
        return this;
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
}
