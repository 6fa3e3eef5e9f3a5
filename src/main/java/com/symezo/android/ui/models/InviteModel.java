/*
 * Describes one invite recipient: a contact read from a cursor, a company, or a group with member
 * avatars. Company and group models store their name in the email field. Equality, hashing and
 * toString all go through email, so these models are keyed by that name just as contacts are keyed
 * by address. Only name, email, avatarUri and isCompany are written to and restored from a Parcel.
 */
package com.symezo.android.ui.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class InviteModel extends AdapterModel implements Parcelable {

    /**
     * Reads the four values in the order writeToParcel writes them: name, email, avatarUri, then
     * isCompany as 1 or 0.
     */
    public static final Parcelable.Creator<InviteModel> CREATOR = new Parcelable.Creator<InviteModel>() {
        @Override
        public InviteModel createFromParcel(Parcel in) {
            InviteModel model = new InviteModel();
            model.name = in.readString();
            model.email = in.readString();
            model.avatarUri = in.readString();
            model.isCompany = in.readInt() == 1;
            return model;
        }

        @Override
        public InviteModel[] newArray(int size) {
            return new InviteModel[size];
        }
    };

    public List<AvatarViewModel> avatars = new ArrayList<>();
    public String name;
    public String email;
    public String avatarUri;
    public boolean isCompany;
    public boolean isGroup;
    public long groupId;
    public long companyId;

    public InviteModel() {

    }

    public InviteModel(String email) {
        this.email = email;
    }

    public static InviteModel newCompanyModel(long companyId, String companyName) {
        InviteModel model = new InviteModel(companyName);
        model.name = companyName;
        model.companyId = companyId;
        model.isCompany = true;
        return model;
    }

    /**
     * Copies the given avatars into this model's own list. A null collection makes addAll throw.
     */
    public static InviteModel newGroupModel(long groupId, String groupName, Collection<AvatarViewModel> avatarViewModels) {
        InviteModel model = new InviteModel(groupName);
        model.name = groupName;
        model.groupId = groupId;
        model.avatars.addAll(avatarViewModels);
        model.isGroup = true;
        return model;
    }

    /**
     * The name falls back from data4 to display_name and then to the email, so a row with both
     * name columns empty shows its data1 value as the name.
     */
    @Override
    public void read(Cursor cursor) {
        name = cursor.getString(cursor.getColumnIndex("data4"));
        email = cursor.getString(cursor.getColumnIndex("data1"));
        avatarUri = cursor.getString(cursor.getColumnIndex("photo_thumb_uri"));
        if (TextUtils.isEmpty(name)) {
            name = cursor.getString(cursor.getColumnIndex("display_name"));
        }
        if (TextUtils.isEmpty(name)) {
            name = email;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        InviteModel model = (InviteModel) o;

        // Two models are equal exactly when their emails match case-sensitively, and two null
        // emails count as equal. Name and the other fields are ignored, in step with hashCode.
        return !(email != null ? !email.equals(model.email) : model.email != null);

    }

    @Override
    public int hashCode() {
        return email != null ? email.hashCode() : 0;
    }

    /**
     * Lowercases the whole "email name" string, so email X@Y with name Ann gives "x@y ann". A null
     * part prints as null.
     */
    @Override
    public String toString() {
        return String.format("%s %s", email, name).toLowerCase();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeString(email);
        parcel.writeString(avatarUri);
        parcel.writeInt(isCompany ? 1 : 0);
    }

    public String getDisplayName() {
        return TextUtils.isEmpty(name) ? email : name;
    }

    public String getCompanyName() {
        return isCompany ? name : null;
    }
}
