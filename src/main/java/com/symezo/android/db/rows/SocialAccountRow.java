/*
 * Holds a linked social account as a type code, a name, a signed-in flag and an account id, stored
 * under the unprefixed columns type, name and signed_in plus item_account_id. Both asContentValues
 * and read go through the getters and setters rather than the fields, so a subclass overriding
 * them changes what is persisted. With only the default constructor, a new row starts at type 0,
 * null name, signed out and account id 0.
 */
package com.symezo.android.db.rows;

import android.content.ContentValues;
import android.database.Cursor;

import com.symezo.android.db.rows.base.BaseRow;

public class SocialAccountRow extends BaseRow {

    /**
     * An integer code whose meanings are not defined here.
     */
    private int mType;
    private String mName;
    private boolean mSignedIn;
    private long mAccountId;

    public long getAccountId() {
        return mAccountId;
    }

    public void setAccountId(long userId) {
        mAccountId = userId;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public boolean isSignedIn() {
        return mSignedIn;
    }

    public void setSignedIn(boolean signedIn) {
        mSignedIn = signedIn;
    }

    @Override
    public ContentValues asContentValues() {
        ContentValues cv = super.asContentValues();
        cv.put("type", getType());
        cv.put("name", getName());
        // Passed as a Boolean; read below accepts only 1 as signed in, so any other stored value
        // reads as signed out.
        cv.put("signed_in", isSignedIn());
        cv.put("item_account_id", getAccountId());
        return cv;
    }

    @Override
    public SocialAccountRow read(Cursor cursor) {
        super.read(cursor);
        setType(cursor.getInt(cursor.getColumnIndex("type")));
        setName(cursor.getString(cursor.getColumnIndex("name")));
        setSignedIn(cursor.getInt(cursor.getColumnIndex("signed_in")) == 1);
        setAccountId(cursor.getLong(cursor.getColumnIndex("item_account_id")));
        return this;
    }
}
