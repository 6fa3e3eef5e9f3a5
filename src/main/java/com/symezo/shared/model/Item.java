/*
 * Carries one record (id, name, content, type, checklist flag, update time and optional check
 * items) and serializes it two ways: toDataMap builds a Wear DataMap for syncing, and
 * writeToParcel pairs with the Parcel constructor and CREATOR to move it between Android
 * components.
 */
package com.symezo.shared.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.wearable.DataMap;

import java.util.ArrayList;
import java.util.List;

public class Item implements Parcelable {

  private long mId;
  private String mName;
  private String mContent;
  private int mType;
  private boolean mIsChecklist;
  private long mUpdatedAt;
  /**
   * May be null because it is set only through setCheckItems or the Parcel constructor, so readers
   * must handle both null and empty.
   */
  private List<CheckItem> mCheckItems;

  private Item() {
  }

  public Item(long id, String name, String content, int type, boolean isChecklist, long updatedAt) {
    mId = id;
    mName = name;
    mContent = content;
    mType = type;
    mIsChecklist = isChecklist;
    mUpdatedAt = updatedAt;
  }

  public void setCheckItems(List<CheckItem> checkItems) {
    mCheckItems = checkItems;
  }

  public DataMap toDataMap() {
    final DataMap dataMap = new DataMap();
    dataMap.putLong("id", mId);
    dataMap.putString("name", mName);
    dataMap.putString("content", mContent);
    dataMap.putInt("type", mType);
    dataMap.putBoolean("check_list", mIsChecklist);
    dataMap.putLong("updated_at", mUpdatedAt);
    // The "items" key is left out when the list is null or empty, so a reader of the DataMap must
    // treat a missing key as no check items.
    if (mCheckItems != null && !mCheckItems.isEmpty()) {
      ArrayList<DataMap> checkItems = new ArrayList<>(mCheckItems.size());
      for (CheckItem checkItem : mCheckItems) {
        checkItems.add(checkItem.toDataMap());
      }
      // Each CheckItem is nested as its own DataMap, since a DataMap stores lists only as
      // ArrayList<DataMap>, not as objects.
      dataMap.putDataMapArrayList("items", checkItems);
    }
    return dataMap;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(this.mId);
    dest.writeString(this.mName);
    dest.writeString(this.mContent);
    dest.writeInt(this.mType);
    // The boolean is stored as a byte (1 or 0) and read back as true for any nonzero byte.
    dest.writeByte(this.mIsChecklist ? (byte) 1 : (byte) 0);
    // The check items go before mUpdatedAt here, and the constructor below reads them in the same
    // order; the two sequences must stay identical or fields are misread.
    dest.writeTypedList(this.mCheckItems);
    dest.writeLong(this.mUpdatedAt);
  }

  protected Item(Parcel in) {
    this.mId = in.readLong();
    this.mName = in.readString();
    this.mContent = in.readString();
    this.mType = in.readInt();
    this.mIsChecklist = in.readByte() != 0;
    // Android writes a null list as a marker that this call turns back into null, so a null
    // mCheckItems stays null after the round trip.
    this.mCheckItems = in.createTypedArrayList(CheckItem.CREATOR);
    this.mUpdatedAt = in.readLong();
  }

  public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
    @Override
    public Item createFromParcel(Parcel source) {
      return new Item(source);
    }

    @Override
    public Item[] newArray(int size) {
      return new Item[size];
    }
  };
}
