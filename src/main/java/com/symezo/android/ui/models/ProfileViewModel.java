/*
 * A profile value object for adapters. It is filled either from a profiles cursor row or from user
 * extras in an Intent, and it can be passed through a Parcel.
 */
package com.symezo.android.ui.models;

import android.content.Intent;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class ProfileViewModel extends AdapterModel implements Parcelable {

    private long mId;
    private long mServerId;
    private String mEmail;
    private String mFirstName;
    private String mLastName;
    private String mAvatar;
    private String mInboxUserName;
    private long mCreatedAt;

    @Override
    public void read(Cursor c) {
        mId = c.getLong(c.getColumnIndex("_id"));
        mServerId = c.getLong(c.getColumnIndex("profiles_server_id"));
        mEmail = c.getString(c.getColumnIndex("profiles_email"));
        mFirstName = c.getString(c.getColumnIndex("profiles_first_name"));
        mLastName = c.getString(c.getColumnIndex("profiles_last_name"));
        mAvatar = c.getString(c.getColumnIndex("profiles_avatar"));
        mInboxUserName = c.getString(c.getColumnIndex("profiles_inbox_username"));
        mCreatedAt = c.getLong(c.getColumnIndex("created_at"));
    }

    /**
     * Server id and creation time are parsed in one try block. A missing or non-numeric id
     * (Long.parseLong throws NumberFormatException on null) skips the creation time too, and both
     * keep their previous values. mId is never set from an Intent.
     */
    public void read(Intent intent) {
        try {
            mServerId = Long.parseLong(intent.getStringExtra("com.symezo.android.USER_ID_EXTRA"));
            mCreatedAt = Long.parseLong(intent.getStringExtra("com.symezo.android.USER_CREATED_AT"));
        } catch (NumberFormatException ignored) {
        }
        mEmail = intent.getStringExtra("com.symezo.android.USER_EMAIL_EXTRA");
        mFirstName = intent.getStringExtra("com.symezo.android.USER_FIRST_NAME_EXTRA");
        mLastName = intent.getStringExtra("com.symezo.android.USER_LAST_NAME_EXTRA");
        mAvatar = intent.getStringExtra("com.symezo.android.USER_AVATAR_EXTRA");
        mInboxUserName = intent.getStringExtra("com.symezo.android.USER_INBOX_USERNAME_EXTRA");
    }

    public long getId() {
        return mId;
    }

    public String getFullName() {
        String name = "";

        // Names that are empty or only whitespace are skipped. A first name alone yields "Ann "
        // with its trailing space, and only a last name yields "Lee".
        if (!TextUtils.isEmpty(mFirstName) && TextUtils.getTrimmedLength(mFirstName) > 0) {
            name += mFirstName + " ";
        }
        if (!TextUtils.isEmpty(mLastName) && TextUtils.getTrimmedLength(mLastName) > 0) {
            name += mLastName;
        }

        return name;
    }

    public String getEmail() {
        return mEmail;
    }

    public long getServerId() {
        return mServerId;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public long getCreatedAt() {
        return mCreatedAt;
    }

    public String getAvailableName() {
        // Falls back to the email only when both names are null or empty. Names made only of
        // whitespace pass this check, so getFullName returns "" for them.
        return TextUtils.isEmpty(mFirstName) && TextUtils.isEmpty(mLastName)
                ? mEmail : getFullName();
    }

    public ProfileViewModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor. The inherited
        // adapter position is written last.
        dest.writeLong(mId);
        dest.writeLong(mServerId);
        dest.writeString(mEmail);
        dest.writeString(mFirstName);
        dest.writeString(mLastName);
        dest.writeString(mAvatar);
        dest.writeString(mInboxUserName);
        dest.writeLong(mCreatedAt);
        dest.writeInt(this.position);
    }

    protected ProfileViewModel(Parcel in) {
        this.mId = in.readLong();
        this.mServerId = in.readLong();
        this.mEmail = in.readString();
        this.mFirstName = in.readString();
        this.mLastName = in.readString();
        this.mAvatar = in.readString();
        this.mInboxUserName = in.readString();
        this.mCreatedAt = in.readLong();
        // Restores the adapter position from the last int that writeToParcel wrote.
        this.position = in.readInt();
    }

    public static final Parcelable.Creator<ProfileViewModel> CREATOR = new Parcelable.Creator<ProfileViewModel>() {
        @Override
        public ProfileViewModel createFromParcel(Parcel source) {
            return new ProfileViewModel(source);
        }

        @Override
        public ProfileViewModel[] newArray(int size) {
            return new ProfileViewModel[size];
        }
    };
}
