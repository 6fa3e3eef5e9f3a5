/*
 * Holds one user profile, filled either from a database cursor row or from intent extras, and
 * derives display names from it. Reading a cursor sets every field, including the local row id.
 * Reading an intent sets every field except that id. Name helpers ignore empty or whitespace-only
 * parts and fall back to email when no name is present.
 */
package com.symezo.android.ui.models;

import android.content.Intent;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

public class ProfileModel
        extends AdapterModel
{
    private long mId;
    private String mEmail;
    private long mServerId;
    private String mFirstName;
    private String mLastName;
    private String mAvatar;
    private String mInboxUserName;
    private long mCreatedAt;

    @Override
    public void read(Cursor cursor)
    {
        // Each named column must be in the cursor's projection, and the cursor must already be
        // positioned on a row.
        mId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
        mServerId = cursor.getLong(cursor.getColumnIndex("profiles_server_id"));
        mEmail = cursor.getString(cursor.getColumnIndex("profiles_email"));
        mFirstName = cursor.getString(cursor.getColumnIndex("profiles_first_name"));
        mLastName = cursor.getString(cursor.getColumnIndex("profiles_last_name"));
        mAvatar = cursor.getString(cursor.getColumnIndex("profiles_avatar"));
        mInboxUserName = cursor.getString(cursor.getColumnIndex("profiles_inbox_username"));
        mCreatedAt = cursor.getLong(cursor.getColumnIndex("created_at"));
    }

    public void read(Intent intent)
    {
        // Both numbers are parsed in one try block. A missing or non-numeric server id makes
        // parseLong throw, so created-at is skipped too and both keep their previous values. If
        // only created-at fails, the parsed server id is kept.
        try {
            mServerId = Long.parseLong(intent.getStringExtra("com.symezo.android.USER_ID_EXTRA"));
            mCreatedAt = Long.parseLong(intent.getStringExtra("com.symezo.android.USER_CREATED_AT"));
        } catch (NumberFormatException ignored) {}

        mEmail = intent.getStringExtra("com.symezo.android.USER_EMAIL_EXTRA");
        mFirstName = intent.getStringExtra("com.symezo.android.USER_FIRST_NAME_EXTRA");
        mLastName = intent.getStringExtra("com.symezo.android.USER_LAST_NAME_EXTRA");
        mAvatar = intent.getStringExtra("com.symezo.android.USER_AVATAR_EXTRA");
        mInboxUserName = intent.getStringExtra("com.symezo.android.USER_INBOX_USERNAME_EXTRA");
    }

    public long getId()
    {
        return mId;
    }

    public String getFullName()
    {
        // For example, "Ann" and "Lee" give "Ann Lee", and "Ann" alone gives "Ann " with a
        // trailing space. A whitespace-only last name is dropped, and with no usable parts the
        // result is empty.
        String name = "";
        if (!TextUtils.isEmpty(mFirstName) && TextUtils.getTrimmedLength(mFirstName) > 0)
            name += mFirstName + " ";
        if (!TextUtils.isEmpty(mLastName) && TextUtils.getTrimmedLength(mLastName) > 0)
            name += mLastName;
        return name;
    }

    public String getEmail()
    {
        return mEmail;
    }

    public long getServerId()
    {
        return mServerId;
    }

    public String getAvatar()
    {
        return mAvatar;
    }

    public String getFirstName()
    {
        return mFirstName;
    }

    public String getLastName()
    {
        return mLastName;
    }

    public long getCreatedAt()
    {
        return mCreatedAt;
    }

    public String getAvailableName()
    {
        // Falls back to email only when both names are null or empty. Whitespace-only names pass
        // this check, so getFullName can still return an empty string.
        return TextUtils.isEmpty(mFirstName) && TextUtils.isEmpty(mLastName) ? mEmail : getFullName();
    }
}
