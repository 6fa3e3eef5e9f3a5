/*
 * Holds one user notification for list display, filled either from a server response through
 * fromServerModel or from a database row through read, and carried between components as a
 * Parcelable. The two paths differ: read also sets the local mId and marks the object ready, while
 * fromServerModel leaves mId at 0 and mIsReady false and stores -1 when the server gives no
 * related id. Display helpers then turn the stored state into message text, a formatted creation
 * time and a resource id picked by the numeric type.
 */
package com.symezo.android.ui.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.symezo.android.api.models.ProfileModel;
import com.symezo.android.api.models.UserNotificationModel;
import com.symezo.android.utils.DateTimeUtils;

import org.joda.time.DateTime;

public class UserNotificationViewModel extends AdapterModel implements Parcelable {

    /**
     * Local row id from the "_id" column; 0 for objects built from a server model.
     */
    private long mId;

    private DateTime mCreatedAt;

    private DateTime mUpdatedAt;

    private long mServerId;

    private long mFromUserServerId;

    private String mUserEmail;

    private String mUserFirstName;

    private String mUserLastName;

    private String mUserAvatar;
    
    private int mType;
    
    /**
     * Server id of the item the notification points at, or -1 when the server sent none.
     */
    private long mRelatedServerId;
    
    private String mText;

    private boolean mIsRead;

    /**
     * Set true only by read or by a parcel that carried true; within this class it is only echoed
     * by toString and the parcel.
     */
    private boolean mIsReady;

    public UserNotificationViewModel() {

    }

    /**
     * Copies the server fields through the public setters; when the sender profile is null the
     * sender id stays 0 and the name, email and avatar stay null.
     */
    public static UserNotificationViewModel fromServerModel(UserNotificationModel serverModel) {
        UserNotificationViewModel notification = new UserNotificationViewModel();
        notification.setCreatedAt(serverModel.getCreatedAt());
        notification.setUpdatedAt(serverModel.getUpdatedAt());
        notification.setServerId(serverModel.getId());
        ProfileModel profileServerModel = serverModel.getFromUser();
        if (profileServerModel != null) {
            notification.setFromUserServerId(profileServerModel.id);
            notification.setUserEmail(profileServerModel.email);
            notification.setUserFirstName(profileServerModel.firstName);
            notification.setUserLastName(profileServerModel.lastName);
            notification.setUserAvatar(profileServerModel.avatar);
        }
        notification.setType(serverModel.getType());
        // The related id arrives boxed, so it is checked for null before unboxing; e.g. a null
        // related id stores -1 while 42 stores 42.
        notification.setRelatedServerId(serverModel.getRelatedId() != null ? serverModel.getRelatedId().longValue() : -1L);
        notification.setText(serverModel.getText());
        // status 1 means the notification has been read
        notification.setIsReadStatus(serverModel.getStatus() == 1);
        return notification;
    }

    @Override
    public void read(final Cursor cursor) {
        // Rejects a null, closed or empty cursor up front; past this check getColumnIndexOrThrow
        // throws IllegalArgumentException for any missing column, so a column absent from the
        // query fails at this point rather than later.
        if (cursor == null || cursor.isClosed() || cursor.getCount() == 0) {
            throw new IllegalArgumentException("bad cursor");
        }
        mId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        // Timestamps are stored as long millisecond values and rebuilt as DateTime objects in the
        // default time zone.
        mCreatedAt = new DateTime(cursor.getLong(cursor.getColumnIndexOrThrow("created_at")));
        mUpdatedAt = new DateTime(cursor.getLong(cursor.getColumnIndexOrThrow("updated_at")));
        mServerId = cursor.getLong(cursor.getColumnIndexOrThrow("notification_server_id"));
        mFromUserServerId = cursor.getLong(cursor.getColumnIndexOrThrow("notification_from_user_server_id"));
        mUserEmail = cursor.getString(cursor.getColumnIndexOrThrow("notification_user_email"));
        mUserFirstName = cursor.getString(cursor.getColumnIndexOrThrow("notification_user_first_name"));
        mUserLastName = cursor.getString(cursor.getColumnIndexOrThrow("notification_user_last_name"));
        mUserAvatar = cursor.getString(cursor.getColumnIndexOrThrow("notification_user_avatar"));
        mType = cursor.getInt(cursor.getColumnIndexOrThrow("notification_type"));
        mRelatedServerId = cursor.getLong(cursor.getColumnIndexOrThrow("notification_related_server_id"));
        mText = cursor.getString(cursor.getColumnIndexOrThrow("notification_text"));
        // Only status 1 maps to read; 0 or any other stored value reads as unread.
        mIsRead = cursor.getInt(cursor.getColumnIndexOrThrow("notification_status")) == 1;
        // Set last, so the object only counts as ready after every column above was read without
        // an exception.
        mIsReady = true;
    }
    
    public void setCreatedAt(final DateTime createdAt) {
        this.mCreatedAt = createdAt;
    }
    
    public void setUpdatedAt(final DateTime updatedAt) {
        this.mUpdatedAt = updatedAt;
    }
    
    public void setServerId(final long serverId) {
        this.mServerId = serverId;
    }
    
    public void setFromUserServerId(final long fromUserServerId) {
        this.mFromUserServerId = fromUserServerId;
    }
    
    public void setUserEmail(final String userEmail) {
        this.mUserEmail = userEmail;
    }
    
    public void setUserFirstName(final String userFirstName) {
        this.mUserFirstName = userFirstName;
    }
    
    public void setUserLastName(final String userLastName) {
        this.mUserLastName = userLastName;
    }
    
    public void setUserAvatar(final String userAvatar) {
        this.mUserAvatar = userAvatar;
    }
    
    public void setType(final int type) {
        this.mType = type;
    }
    
    public void setRelatedServerId(final long relatedServerId) {
        this.mRelatedServerId = relatedServerId;
    }
    
    public void setText(final String text) {
        this.mText = text;
    }
    
    public void setIsReadStatus(boolean isRead) {
        this.mIsRead = isRead;
    }

    public long getServerId() {
        return mServerId;
    }
    
    public String getUserAvatar() {
        return mUserAvatar;
    }
    
    public boolean isReadStatus() { return mIsRead; }

    /**
     * Returns the stored text unchanged; it is null when neither source supplied one.
     */
    public CharSequence createMessage() {
        return mText;
    }

    /**
     * Requires mCreatedAt to be set; an object whose creation time is still null, such as a
     * freshly constructed one, throws NullPointerException here.
     */
    public String makeDateString() {
        return DateTimeUtils.toNotificationTime(mCreatedAt.getMillis());
    }

    /**
     * Resolves the icon drawable for the notification type, or 0 for unknown types.
     */
    public int resolveDrawableByType() {
        // Types 1 to 12, 14 and 15 each map to a fixed resource id; 13 is not listed, so it falls
        // to the default together with 0, negatives and anything above 15.
        switch (mType) {
            case 1:
                return 2130837903;
            case 2:
                return 2130837902;
            case 3:
                return 2130837901;
            case 4:
                return 2130837899;
            case 5:
                return 2130837909;
            case 6:
                return 2130837904;
            case 7:
                return 2130837906;
            case 8:
                return 2130837907;
            case 9:
                return 2130837908;
            case 10:
                return 2130837900;
            case 11:
                return 2130837910;
            case 12:
                return 2130837905;
            case 14:
                return 2130837920;
            case 15:
                return 2130837778;
            default:
                return 0;
        }
    }

    /**
     * Lists every field, including the sender's email and names.
     */
    @Override
    public String toString() {
        return "UserNotificationViewModel{" +
                "mId=" + mId +
                ", mCreatedAt=" + mCreatedAt +
                ", mUpdatedAt=" + mUpdatedAt +
                ", mServerId=" + mServerId +
                ", mFromUserServerId=" + mFromUserServerId +
                ", mUserEmail='" + mUserEmail + '\'' +
                ", mUserFirstName='" + mUserFirstName + '\'' +
                ", mUserLastName='" + mUserLastName + '\'' +
                ", mUserAvatar='" + mUserAvatar + '\'' +
                ", mType=" + mType +
                ", mRelatedServerId=" + mRelatedServerId +
                ", mText='" + mText + '\'' +
                ", mIsReadStatus=" + mIsRead +
                ", mIsReady=" + mIsReady +
                '}';
    }
  
    @Override
    public int describeContents() {
        return 0;
    }
  
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields must be written in exactly the order the Parcel constructor reads them; the two
        // DateTime values go through Java serialization, and a null one is written as null and
        // read back as null.
        dest.writeLong(this.mId);
        dest.writeSerializable(this.mCreatedAt);
        dest.writeSerializable(this.mUpdatedAt);
        dest.writeLong(this.mServerId);
        dest.writeLong(this.mFromUserServerId);
        dest.writeString(this.mUserEmail);
        dest.writeString(this.mUserFirstName);
        dest.writeString(this.mUserLastName);
        dest.writeString(this.mUserAvatar);
        dest.writeInt(this.mType);
        dest.writeLong(this.mRelatedServerId);
        dest.writeString(this.mText);
        dest.writeByte(this.mIsRead ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsReady ? (byte) 1 : (byte) 0);
        // position comes from AdapterModel and is written last to match the constructor.
        dest.writeInt(this.position);
    }
  
    /**
     * Reads fields back in the same sequence writeToParcel wrote them; adding a field means
     * changing both methods at the same position.
     */
    protected UserNotificationViewModel(Parcel in) {
        this.mId = in.readLong();
        this.mCreatedAt = (DateTime) in.readSerializable();
        this.mUpdatedAt = (DateTime) in.readSerializable();
        this.mServerId = in.readLong();
        this.mFromUserServerId = in.readLong();
        this.mUserEmail = in.readString();
        this.mUserFirstName = in.readString();
        this.mUserLastName = in.readString();
        this.mUserAvatar = in.readString();
        this.mType = in.readInt();
        this.mRelatedServerId = in.readLong();
        this.mText = in.readString();
        this.mIsRead = in.readByte() != 0;
        this.mIsReady = in.readByte() != 0;
        this.position = in.readInt();
    }

    /**
     * Used by Parcel to rebuild instances through the protected constructor.
     */
    public static final Parcelable.Creator<UserNotificationViewModel> CREATOR = new Parcelable.Creator<UserNotificationViewModel>() {
        @Override
        public UserNotificationViewModel createFromParcel(Parcel source) {return new UserNotificationViewModel(source);}
        
        @Override
        public UserNotificationViewModel[] newArray(int size) {return new UserNotificationViewModel[size];}
    };
}
