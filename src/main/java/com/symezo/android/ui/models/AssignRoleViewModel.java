/*
 * Parcelable holding a role server id, an owner id, an attachment and a list of item ids that
 * grows one id at a time through addItemId. getItemsIds returns the live list rather than a copy,
 * so changes made through it alter this model. Fields go to and come from the parcel in one order:
 * role id, id list, owner id, attachment.
 */
package com.symezo.android.ui.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AssignRoleViewModel implements Parcelable {

    private long mRoleServerId;
    /**
     * Initialized here so addItemId works right after the public constructor. The parcel
     * constructor replaces it with a fresh list.
     */
    private List<Long> mItemsIds = new ArrayList<>();
    private long mOwnerId;
    private AttachModel mAssign;

    public AssignRoleViewModel(long roleServerId, long ownerId, AttachModel assign) {
        mRoleServerId = roleServerId;
        mOwnerId = ownerId;
        mAssign = assign;
    }

    public long getRoleServerId() {
        return mRoleServerId;
    }

    /**
     * Returns the backing list itself, exposed as a Collection.
     */
    public Collection<Long> getItemsIds() {
        return mItemsIds;
    }

    public void addItemId(long itemId) {
        mItemsIds.add(itemId);
    }

    public long getOwnerId() {
        return mOwnerId;
    }

    public AttachModel getAssign() {
        return mAssign;
    }

    public void setAssign(AttachModel assign) {
        mAssign = assign;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mRoleServerId);
        dest.writeList(this.mItemsIds);
        dest.writeLong(this.mOwnerId);
        // The attachment may be null; writeParcelable and readParcelable pass a null through as
        // null.
        dest.writeParcelable(this.mAssign, flags);
    }

    protected AssignRoleViewModel(Parcel in) {
        this.mRoleServerId = in.readLong();
        // readList appends into an existing list, so an empty list must exist before reading.
        this.mItemsIds = new ArrayList<>();
        in.readList(this.mItemsIds, Long.class.getClassLoader());
        this.mOwnerId = in.readLong();
        this.mAssign = in.readParcelable(AttachModel.class.getClassLoader());
    }

    public static final Parcelable.Creator<AssignRoleViewModel> CREATOR = new Parcelable.Creator<AssignRoleViewModel>() {
        @Override
        public AssignRoleViewModel createFromParcel(Parcel source) {
            return new AssignRoleViewModel(source);
        }

        @Override
        public AssignRoleViewModel[] newArray(int size) {
            return new AssignRoleViewModel[size];
        }
    };
}
