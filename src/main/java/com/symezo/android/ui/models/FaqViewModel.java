/*
 * Represents one FAQ entry with a title, a text and a video string. It is filled either from a
 * database cursor through read or from a Parcel. The parcel layout is three strings in the fixed
 * order title, text, video. writeToParcel writes them and the protected constructor that CREATOR
 * calls reads them back.
 */
package com.symezo.android.ui.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class FaqViewModel extends AdapterModel implements Parcelable {

    public static final Creator<FaqViewModel> CREATOR = new Creator<FaqViewModel>() {
        @Override
        public FaqViewModel createFromParcel(Parcel source) {
            return new FaqViewModel(source);
        }

        @Override
        public FaqViewModel[] newArray(int size) {
            return new FaqViewModel[size];
        }
    };

    private String title;
    private String text;
    private String video;

    public FaqViewModel() {
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    /**
     * Looks up each column by name on every call and reads the cursor's current row, so the cursor
     * must already be positioned on the wanted row.
     */
    @Override
    public void read(Cursor cursor) {
        title = cursor.getString(cursor.getColumnIndex("title"));
        text = cursor.getString(cursor.getColumnIndex("text"));
        video = cursor.getString(cursor.getColumnIndex("video"));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.text);
        dest.writeString(this.video);
    }

    protected FaqViewModel(Parcel in) {
        this.title = in.readString();
        this.text = in.readString();
        this.video = in.readString();
    }

    /**
     * The superclass's toString output is appended after the closing brace of this entry's own
     * fields.
     */
    @Override
    public String toString() {
        return "FaqViewModel{" +
                "title='" + title + '\'' +
                ", text='" + text + '\'' +
                ", video='" + video + '\'' +
                "} " + super.toString();
    }
}
