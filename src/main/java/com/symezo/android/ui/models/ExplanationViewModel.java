/*
 * Carries three Android resource ids, for an image, a title and a message, and makes them
 * parcelable so they can travel inside a Bundle or Intent. writeToParcel and the Parcel
 * constructor handle the ints in the same order: image, then title, then message. CREATOR rebuilds
 * instances through that constructor.
 */
package com.symezo.android.ui.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ExplanationViewModel implements Parcelable {

    public static final Creator<ExplanationViewModel> CREATOR = new Creator<ExplanationViewModel>() {
        @Override
        public ExplanationViewModel createFromParcel(Parcel source) {
            return new ExplanationViewModel(source);
        }

        @Override
        public ExplanationViewModel[] newArray(int size) {
            return new ExplanationViewModel[size];
        }
    };

    private int mImageResId;
    private int mTitleResId;
    private int mMessageResId;

    public ExplanationViewModel(int imageResId, int titleResId, int messageResId) {
        mImageResId = imageResId;
        mTitleResId = titleResId;
        mMessageResId = messageResId;
    }

    public int getImageResId() {
        return mImageResId;
    }

    public int getTitleResId() {
        return mTitleResId;
    }

    public int getMessageResId() {
        return mMessageResId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A new field must be written here and read at the same position in the Parcel constructor, or
     * every later value is read shifted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mImageResId);
        dest.writeInt(this.mTitleResId);
        dest.writeInt(this.mMessageResId);
    }

    protected ExplanationViewModel(Parcel in) {
        this.mImageResId = in.readInt();
        this.mTitleResId = in.readInt();
        this.mMessageResId = in.readInt();
    }
}
