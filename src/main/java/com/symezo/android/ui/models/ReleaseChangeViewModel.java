/*
 * Holds one release-change entry, its id, description text and image reference, fixed at
 * construction. Only the description and image have getters; the id is carried through parcels.
 */
package com.symezo.android.ui.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ReleaseChangeViewModel implements Parcelable {

    public static final Creator<ReleaseChangeViewModel> CREATOR = new Creator<ReleaseChangeViewModel>() {
        public ReleaseChangeViewModel createFromParcel(Parcel source) {
            return new ReleaseChangeViewModel(source);
        }

        public ReleaseChangeViewModel[] newArray(int size) {
            return new ReleaseChangeViewModel[size];
        }
    };
    private long mId;
    private String mDescription;
    private String mImage;

    public ReleaseChangeViewModel(long id, String description, String image) {
        mId = id;
        mDescription = description;
        mImage = image;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getImage() {
        return mImage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order long, string, string must match the Parcel constructor below; either string may be
     * null, because Parcel.writeString accepts null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mId);
        dest.writeString(this.mDescription);
        dest.writeString(this.mImage);
    }

    protected ReleaseChangeViewModel(Parcel in) {
        this.mId = in.readLong();
        this.mDescription = in.readString();
        this.mImage = in.readString();
    }
}
