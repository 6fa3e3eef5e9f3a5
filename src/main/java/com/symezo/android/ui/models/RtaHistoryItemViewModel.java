/*
 * Holds one processed approval entry for list display, filled either from a database row through
 * read or from a server response through fromServerModel, and passed between components as a
 * Parcelable. The two sources fill different fields: read sets the local ids mId and mUserId,
 * while fromServerModel leaves them at 0 and scales the processed time by 1000. The make* methods
 * turn the stored fields into display text: a title chosen by mChecked, a user name with an email
 * fallback, and a formatted time.
 */
package com.symezo.android.ui.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.api.models.RtaHistoryItemModel;
import com.symezo.android.utils.DateTimeUtils;

public class RtaHistoryItemViewModel extends AdapterModel implements Parcelable {
  
  /**
   * Local row id from the "_id" column; stays 0 when the object comes from fromServerModel.
   */
  private long mId;
  
  private long mServerId;
  
  private long mUserId;
  
  private long mUserServerId;
  
  private String mUserEmail;
  
  private String mUserFirstName;
  
  private String mUserLastName;
  
  private String mUserAvatar;
  
  private boolean mChecked;
  
  /**
   * Stored already scaled: fromServerModel multiplies the server's processedAt by 1000, so 1700
   * becomes 1700000, while read copies the column as is.
   */
  private long mProcessedAt;
  
  public RtaHistoryItemViewModel() {
    
  }
  
  public String getUserAvatar() {
    return mUserAvatar;
  }
  
  public String makeTitleString() {
    return AppManager.getString(mChecked ? R.string.lbl_rta_approved : R.string.lbl_rta_declined);
  }
  
  /**
   * Joins first and last name with a space, e.g. "Ann" and null give "Ann " which trim turns into
   * "Ann"; when both names are empty the email is returned instead, and that can itself be null.
   */
  public String makeUserNameString() {
    StringBuilder sb = new StringBuilder();
    if (!(TextUtils.isEmpty(mUserFirstName))) {
      sb.append(mUserFirstName);
      sb.append(" ");
    }
    if (!(TextUtils.isEmpty(mUserLastName))) {
      sb.append(mUserLastName);
    }
    String name = sb.toString().trim();
    if (TextUtils.isEmpty(name)) {
      name = mUserEmail;
    }
    return name;
  }
  
  public String makeProcessedAtString() {
    return DateTimeUtils.toRtaHistoryTime(mProcessedAt);
  }
  
  @Override
  public void read(Cursor data) {
    // Columns are looked up by name on the cursor's current row, so the caller must have moved the
    // cursor onto a row first.
    mId = data.getLong(data.getColumnIndex("_id"));
    mServerId = data.getLong(data.getColumnIndex("rta_history_item_server_id"));
    mUserId = data.getLong(data.getColumnIndex("rta_history_item_user_id"));
    mUserServerId = data.getLong(data.getColumnIndex("rta_history_item_user_server_id"));
    mUserFirstName = data.getString(data.getColumnIndex("rta_history_item_user_first_name"));
    mUserLastName = data.getString(data.getColumnIndex("rta_history_item_user_last_name"));
    mUserEmail = data.getString(data.getColumnIndex("rta_history_item_user_email"));
    mUserAvatar = data.getString(data.getColumnIndex("rta_history_item_user_avatar"));
    // The flag is stored as an integer; only 1 counts as approved, any other value as declined.
    mChecked = data.getInt(data.getColumnIndex("rta_history_item_checked")) == 1;
    mProcessedAt = data.getLong(data.getColumnIndex("rta_history_item_processed_at"));
  }
  
  public static RtaHistoryItemViewModel fromServerModel(RtaHistoryItemModel serverModel) {
    RtaHistoryItemViewModel viewModel = new RtaHistoryItemViewModel();
    viewModel.mServerId = serverModel.id;
    // With no nested user, all user fields stay null or 0, so makeUserNameString then returns
    // null.
    if (serverModel.user != null) {
      viewModel.mUserServerId = serverModel.user.userId;
      viewModel.mUserFirstName = serverModel.user.firstName;
      viewModel.mUserLastName = serverModel.user.lastName;
      viewModel.mUserEmail = serverModel.user.email;
      viewModel.mUserAvatar = serverModel.user.avatar;
    }
    viewModel.mChecked = serverModel.checked;
    // The long literal makes the product be computed in long arithmetic.
    viewModel.mProcessedAt = serverModel.processedAt * 1000L;
  
    return viewModel;
  }
  
  @Override
  public int describeContents() {
    return 0;
  }
  
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Write order must match the read order in the Parcel constructor exactly, as the parcel holds
    // no field names; position comes from AdapterModel and is written last.
    dest.writeLong(this.mId);
    dest.writeLong(this.mServerId);
    dest.writeLong(this.mUserId);
    dest.writeLong(this.mUserServerId);
    dest.writeString(this.mUserEmail);
    dest.writeString(this.mUserFirstName);
    dest.writeString(this.mUserLastName);
    dest.writeString(this.mUserAvatar);
    dest.writeByte(this.mChecked ? (byte) 1 : (byte) 0);
    dest.writeLong(this.mProcessedAt);
    dest.writeInt(this.position);
  }
  
  protected RtaHistoryItemViewModel(Parcel in) {
    this.mId = in.readLong();
    this.mServerId = in.readLong();
    this.mUserId = in.readLong();
    this.mUserServerId = in.readLong();
    this.mUserEmail = in.readString();
    this.mUserFirstName = in.readString();
    this.mUserLastName = in.readString();
    this.mUserAvatar = in.readString();
    this.mChecked = in.readByte() != 0;
    this.mProcessedAt = in.readLong();
    this.position = in.readInt();
  }
  
  public static final Parcelable.Creator<RtaHistoryItemViewModel> CREATOR = new Parcelable.Creator<RtaHistoryItemViewModel>() {
    @Override
    public RtaHistoryItemViewModel createFromParcel(Parcel source) {return new RtaHistoryItemViewModel(source);}
    
    @Override
    public RtaHistoryItemViewModel[] newArray(int size) {return new RtaHistoryItemViewModel[size];}
  };
}
