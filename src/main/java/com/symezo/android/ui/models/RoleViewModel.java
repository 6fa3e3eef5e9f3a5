/*
 * Holds one editable role row: a local id, a server id and a name, plus the focus and changed
 * flags used by the list editor. The row values come from a positioned database cursor, and all
 * five fields pass through parcels in a fixed order. A role whose local id is zero or negative,
 * such as a newly constructed one, counts as new.
 */
package com.symezo.android.ui.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class RoleViewModel implements Parcelable {
    public static final Creator<RoleViewModel> CREATOR = new Creator<RoleViewModel>() {
        public RoleViewModel createFromParcel(Parcel source) {
            return new RoleViewModel(source);
        }

        public RoleViewModel[] newArray(int size) {
            return new RoleViewModel[size];
        }
    };
    private long mId;
    private long mServerId;
    private String mName;
    private boolean mRequestFocus;
    private boolean mChanged;

    public RoleViewModel() {
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public long getServerId() {
        return mServerId;
    }

    public void setServerId(long serverId) {
        mServerId = serverId;
    }

    /**
     * Never returns null: a missing name reads as an empty string, so sorting and name checks can
     * call String methods on it directly.
     */
    public String getName() {
        return mName != null ? mName : "";
    }

    public void setName(String name) {
        mName = name;
    }

    public boolean isRequestFocus() {
        return mRequestFocus;
    }

    public void setRequestFocus(boolean requestFocus) {
        mRequestFocus = requestFocus;
    }

    public boolean isChanged() {
        return mChanged;
    }

    public void setChanged(boolean changed) {
        mChanged = changed;
    }

    /**
     * The cursor must already be on a row with the columns _id, role_server_id and role_name; the
     * focus and changed flags are left untouched.
     */
    public void read(Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndex("_id"));
        mServerId = cursor.getLong(cursor.getColumnIndex("role_server_id"));
        mName = cursor.getString(cursor.getColumnIndex("role_name"));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order must match the Parcel constructor, including both flags stored as bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mId);
        dest.writeLong(this.mServerId);
        dest.writeString(this.mName);
        dest.writeByte(this.mRequestFocus ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mChanged ? (byte) 1 : (byte) 0);
    }

    protected RoleViewModel(Parcel in) {
        this.mId = in.readLong();
        this.mServerId = in.readLong();
        this.mName = in.readString();
        this.mRequestFocus = in.readByte() != 0;
        this.mChanged = in.readByte() != 0;
    }

    /**
     * For example, a role created by the no-argument constructor has id 0 and is new; once read
     * from a row with _id 5 it is not.
     */
    public boolean isNew() {
        return mId <= 0;
    }
}
