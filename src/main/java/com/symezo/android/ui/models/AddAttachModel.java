/*
 * Parcelable value that holds an attachment type, a resource id and label text. Equality and the
 * hash code depend only on type, so two instances with the same type but different resId or text
 * are equal and collide in sets and maps. writeToParcel writes type, resId, text in that order,
 * and the Parcel constructor reads them back in the same order.
 */
package com.symezo.android.ui.models;

import android.os.Parcel;
import android.os.Parcelable;

public class AddAttachModel implements Parcelable {

    public int type;
    public int resId;
    public String text;

    public AddAttachModel(int type, int resId, String text) {
        this.type = type;
        this.resId = resId;
        this.text = text;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AddAttachModel that = (AddAttachModel) o;

        // resId and text are deliberately left out of the comparison, which keeps it consistent
        // with hashCode returning type.
        return type == that.type;

    }

    @Override
    public int hashCode() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeInt(this.resId);
        dest.writeString(this.text);
    }

    protected AddAttachModel(Parcel in) {
        this.type = in.readInt();
        this.resId = in.readInt();
        this.text = in.readString();
    }

    public static final Parcelable.Creator<AddAttachModel> CREATOR = new Parcelable.Creator<AddAttachModel>() {
        @Override
        public AddAttachModel createFromParcel(Parcel source) {
            return new AddAttachModel(source);
        }

        @Override
        public AddAttachModel[] newArray(int size) {
            return new AddAttachModel[size];
        }
    };
}
