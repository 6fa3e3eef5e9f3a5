package com.symezo.shared.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.wearable.DataMap;

/**
 * One row of a checklist sent to the wearable with its Item. Parcelable for the phone side and
 * convertible to a Wear DataMap; both forms carry the same fields.
 */
public class CheckItem implements Parcelable {

  private long mId;
  private String mText;
  private boolean mDone;

  public CheckItem(long id, String text, boolean done) {
    mId = id;
    mText = text;
    mDone = done;
  }

  public DataMap toDataMap() {
    final DataMap dataMap = new DataMap();
    dataMap.putLong("id", mId);
    dataMap.putString("text", mText);
    dataMap.putBoolean("done", mDone);
    return dataMap;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Field order here must match CheckItem(Parcel).
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(this.mId);
    dest.writeString(this.mText);
    dest.writeByte(this.mDone ? (byte) 1 : (byte) 0);
  }

  protected CheckItem(Parcel in) {
    this.mId = in.readLong();
    this.mText = in.readString();
    this.mDone = in.readByte() != 0;
  }

  public static final Parcelable.Creator<CheckItem> CREATOR = new Parcelable.Creator<CheckItem>() {
    @Override
    public CheckItem createFromParcel(Parcel source) {
      return new CheckItem(source);
    }

    @Override
    public CheckItem[] newArray(int size) {
      return new CheckItem[size];
    }
  };
}
