/*
 * Keeps an invitation's server id, email, accepted flag and bonus, and copies them to and from
 * columns prefixed "invites_" after the sync base class has handled its own. A row starts from one
 * of three constructors. Its flag and bonus can then change through setters, and asContentValues
 * writes all four fields.
 */
package com.symezo.android.db.rows;

import android.content.ContentValues;
import android.database.Cursor;

import com.symezo.android.db.rows.base.SyncRow;

public class InviteRow extends SyncRow {

    private long mServerId;
    private String mEmail;
    private boolean mAccepted;
    private long mBonus;

    public InviteRow() {
    }

    /**
     * Server id and bonus stay 0 and accepted stays false until read or the setters fill them.
     */
    public InviteRow(String email) {
        mEmail = email;
    }

    public InviteRow(long id, String invitedEmail, boolean accepted) {
        mServerId = id;
        mEmail = invitedEmail;
        mAccepted = accepted;
    }

    @Override
    public ContentValues asContentValues() {
        ContentValues cv = super.asContentValues();
        cv.put("invites_server_id", mServerId);
        cv.put("invites_accepted", mAccepted);
        cv.put("invites_email", mEmail);
        cv.put("invites_bonus", mBonus);
        return cv;
    }

    @Override
    public InviteRow read(Cursor cursor) {
        super.read(cursor);

        mServerId = cursor.getLong(cursor.getColumnIndex("invites_server_id"));
        // Only a stored 1 counts as accepted, so 0 or any other number reads as false.
        mAccepted = cursor.getInt(cursor.getColumnIndex("invites_accepted")) == 1;
        mEmail = cursor.getString(cursor.getColumnIndex("invites_email"));
        mBonus = cursor.getLong(cursor.getColumnIndex("invites_bonus"));

        return this;
    }

    public boolean isAccepted() {
        return mAccepted;
    }

    public void setAccepted(boolean accepted) {
        mAccepted = accepted;
    }

    public String getEmail() {
        return mEmail;
    }

    public long getBonus() {
        return mBonus;
    }

    public void setBonus(long bonus) {
        mBonus = bonus;
    }
}
