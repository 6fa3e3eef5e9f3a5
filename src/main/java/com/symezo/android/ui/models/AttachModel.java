/*
 * Attachment record that is loaded from a database cursor row, passed between components as a
 * Parcelable, and classified by an integer type code. read copies 26 columns by name into fields.
 * writeToParcel and the Parcel constructor carry those fields plus the two download fields, 28 in
 * all, in one fixed order. The JSON text in the data field is decoded only when asked, into a
 * typed payload, through a shared Gson instance.
 */
package com.symezo.android.ui.models;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.symezo.android.api.models.AttachmentModel;
import com.symezo.android.utils.GsonInstance;
import com.google.gson.JsonParseException;

public class AttachModel implements Parcelable {

    /**
     * Delegates to the protected Parcel constructor, which reads fields in the order writeToParcel
     * wrote them.
     */
    public static final Creator<AttachModel> CREATOR = new Creator<AttachModel>() {
        @Override
        public AttachModel createFromParcel(Parcel source) {
            return new AttachModel(source);
        }

        @Override
        public AttachModel[] newArray(int size) {
            return new AttachModel[size];
        }
    };

    /**
     * Filled from the _id column. isNew treats 0 or below as a record not yet stored.
     */
    private long mId;
    private long mCreatedAt;
    private long mUpdatedAt;
    /**
     * mSync, mServerId, mOwnerId, mColor and the three thumbnail sizes have no getters in this
     * class. They are filled by read and carried through the parcel only.
     */
    private long mSync;
    private long mServerId;
    private long mItemId;
    private long mOwnerId;
    private int mType;
    private String mName;
    private String mData;
    /**
     * The download fields are not read from the cursor. They change only through their setters or
     * the parcel, so a fresh read leaves them at their previous or default values.
     */
    private int mDownloadPercent;
    private boolean mDownloading;
    private boolean mIsMain;
    private float mLatitude;
    private float mLongitude;
    private String mUrl;
    private String mLocalUri;
    private long mSize;
    private String mColor;

    private String mThumb200Url;
    private String mThumb200LocalUri;
    private long mThumb200Size;
    private String mThumb500wUrl;
    private String mThumb500wLocalUri;
    private long mThumb500wSize;
    private String mThumb960wUrl;
    private String mThumb960wLocalUri;
    private long mThumb960wSize;


    /**
     * All fields start at default values (0, false, null), so isNew returns true until an id is
     * set or read is called.
     */
    public AttachModel() {
    }

    public long getId() {
        return mId;
    }

    public long getCreatedAt() {
        return mCreatedAt;
    }

    public long getUpdatedAt() {
        return mUpdatedAt;
    }

    public long getItemId() {
        return mItemId;
    }

    public int getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }

    public String getData() {
        return mData;
    }

    public boolean isMain() {
        return mIsMain;
    }

    public float getLatitude() {
        return mLatitude;
    }

    public float getLongitude() {
        return mLongitude;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getLocalUri() {
        return mLocalUri;
    }

    public String getLocalFilePath() {
        return TextUtils.isEmpty(mLocalUri) ? "" : Uri.parse(mLocalUri).getPath();
    }

    public long getSize() {
        return mSize;
    }

    public String getThumb200Url() {
        return mThumb200Url;
    }

    public String getThumb200LocalUri() {
        return mThumb200LocalUri;
    }

    public String getThumb500wUrl() {
        return mThumb500wUrl;
    }

    public String getThumb500wLocalUri() {
        return mThumb500wLocalUri;
    }

    public String getThumb960wUrl() {
        return mThumb960wUrl;
    }

    public String getThumb960wLocalUri() {
        return mThumb960wLocalUri;
    }

    public void setId(long id) {
        mId = id;
    }

    public void setCreatedAt(long createdAt) {
        mCreatedAt = createdAt;
    }

    public void setUpdatedAt(long updatedAt) {
        mUpdatedAt = updatedAt;
    }

    public void setItemId(long itemId) {
        mItemId = itemId;
    }

    public void setType(int type) {
        mType = type;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setData(String data) {
        mData = data;
    }

    public void setIsMain(boolean isMain) {
        mIsMain = isMain;
    }

    public void setLocalUri(String localUri) {
        mLocalUri = localUri;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public void setThumb200LocalUri(String thumb200LocalUri) {
        mThumb200LocalUri = thumb200LocalUri;
    }

    public void setThumb500wLocalUri(String thumbLocalUri) {
        mThumb500wLocalUri = thumbLocalUri;
    }

    public int getDownloadPercent() {
        return mDownloadPercent;
    }

    public void setDownloadPercent(int downloadPercent) {
        mDownloadPercent = downloadPercent;
    }

    public boolean isDownloading() {
        return mDownloading;
    }

    public void setDownloading(boolean downloading) {
        mDownloading = downloading;
    }

    /**
     * The cursor must be positioned on a row that holds every named column. getColumnIndex returns
     * -1 for a missing column and does not fall back to another one. Column indexes are looked up
     * again on each call.
     */
    public void read (Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndex("_id"));
        mCreatedAt = cursor.getLong(cursor.getColumnIndex("created_at"));
        mUpdatedAt = cursor.getLong(cursor.getColumnIndex("updated_at"));
        mSync = cursor.getLong(cursor.getColumnIndex("sync"));
        mServerId = cursor.getLong(cursor.getColumnIndex("attach_server_id"));
        mItemId = cursor.getLong(cursor.getColumnIndex("attach_item_id"));
        mOwnerId = cursor.getLong(cursor.getColumnIndex("attach_owner_id"));
        mType = cursor.getInt(cursor.getColumnIndex("attach_type"));
        mName = cursor.getString(cursor.getColumnIndex("attach_name"));
        mData = cursor.getString(cursor.getColumnIndex("attach_data"));
        // Only a stored value of exactly 1 is true; 0, 2 or any other value gives false.
        mIsMain = cursor.getInt(cursor.getColumnIndex("attach_is_main")) == 1;
        mLatitude = cursor.getFloat(cursor.getColumnIndex("attach_latitude"));
        mLongitude = cursor.getFloat(cursor.getColumnIndex("attach_longitude"));
        mUrl = cursor.getString(cursor.getColumnIndex("attach_url"));
        mLocalUri = cursor.getString(cursor.getColumnIndex("attach_local_uri"));
        mSize = cursor.getLong(cursor.getColumnIndex("attach_size"));
        mColor = cursor.getString(cursor.getColumnIndex("attach_color"));

        mThumb200Url = cursor.getString(cursor.getColumnIndex("thumb_200_attach_url"));
        mThumb200LocalUri = cursor.getString(cursor.getColumnIndex("thumb_200_attach_local_uri"));
        mThumb200Size = cursor.getLong(cursor.getColumnIndex("thumb_200_attach_size"));
        mThumb500wUrl = cursor.getString(cursor.getColumnIndex("thumb_500w_attach_url"));
        mThumb500wLocalUri = cursor.getString(cursor.getColumnIndex("thumb_500w_attach_local_uri"));
        mThumb500wSize = cursor.getLong(cursor.getColumnIndex("thumb_500w_attach_size"));
        mThumb960wUrl = cursor.getString(cursor.getColumnIndex("thumb_960w_attach_url"));
        mThumb960wLocalUri = cursor.getString(cursor.getColumnIndex("thumb_960w_attach_local_uri"));
        mThumb960wSize = cursor.getLong(cursor.getColumnIndex("thumb_960w_attach_size"));
    }


    // Attachment types that are backed by a file
    public boolean hasFile() {
        // These nine type codes return true; any other code returns false, including 9, which
        // isReminder checks.
        switch (mType) {
            case 5:
            case 6:
            case 7:
            case 8:
            case 16:
            case 17:
            case 18:
            case 19:
            case 27:
                return true;
            default:
                return false;
        }
    }

    public boolean isReminder () {
        return mType == 9;
    }

    public boolean isNew() {
        // Covers both the default id 0 and negative ids.
        return mId <= 0;
    }

    public boolean isWithPreview() {
        // Codes 5 and 6 are also in hasFile, so any type that isWithPreview accepts also has a
        // file.
        return mType == 6 || mType == 5;
    }

    public <T extends AttachmentModel.AttachmentData> T data(Class<T> cls) throws JsonParseException {
        // The JSON is parsed again on every call, with no caching. For malformed JSON Gson throws
        // a JsonParseException subtype, and for a null mData it returns null.
        return GsonInstance.get().fromJson(mData, cls);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Parcel constructor field by field. A field inserted in only
     * one place shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mId);
        dest.writeLong(this.mCreatedAt);
        dest.writeLong(this.mUpdatedAt);
        dest.writeLong(this.mSync);
        dest.writeLong(this.mServerId);
        dest.writeLong(this.mItemId);
        dest.writeLong(this.mOwnerId);
        dest.writeInt(this.mType);
        dest.writeString(this.mName);
        dest.writeString(this.mData);
        dest.writeInt(this.mDownloadPercent);
        // Booleans are written as bytes 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte(this.mDownloading ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsMain ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.mLatitude);
        dest.writeFloat(this.mLongitude);
        dest.writeString(this.mUrl);
        dest.writeString(this.mLocalUri);
        dest.writeLong(this.mSize);
        dest.writeString(this.mColor);
        dest.writeString(this.mThumb200Url);
        dest.writeString(this.mThumb200LocalUri);
        dest.writeLong(this.mThumb200Size);
        dest.writeString(this.mThumb500wUrl);
        dest.writeString(this.mThumb500wLocalUri);
        dest.writeLong(this.mThumb500wSize);
        dest.writeString(this.mThumb960wUrl);
        dest.writeString(this.mThumb960wLocalUri);
        dest.writeLong(this.mThumb960wSize);
    }

    protected AttachModel(Parcel in) {
        this.mId = in.readLong();
        this.mCreatedAt = in.readLong();
        this.mUpdatedAt = in.readLong();
        this.mSync = in.readLong();
        this.mServerId = in.readLong();
        this.mItemId = in.readLong();
        this.mOwnerId = in.readLong();
        this.mType = in.readInt();
        this.mName = in.readString();
        this.mData = in.readString();
        this.mDownloadPercent = in.readInt();
        this.mDownloading = in.readByte() != 0;
        this.mIsMain = in.readByte() != 0;
        this.mLatitude = in.readFloat();
        this.mLongitude = in.readFloat();
        this.mUrl = in.readString();
        this.mLocalUri = in.readString();
        this.mSize = in.readLong();
        this.mColor = in.readString();
        this.mThumb200Url = in.readString();
        this.mThumb200LocalUri = in.readString();
        this.mThumb200Size = in.readLong();
        this.mThumb500wUrl = in.readString();
        this.mThumb500wLocalUri = in.readString();
        this.mThumb500wSize = in.readLong();
        this.mThumb960wUrl = in.readString();
        this.mThumb960wLocalUri = in.readString();
        this.mThumb960wSize = in.readLong();
    }
}
