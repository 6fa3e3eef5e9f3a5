/*
 * Holds one attachment record and converts it both ways: to a ContentValues map for writing and
 * from a Cursor row for reading, on top of the columns SyncRow handles. Besides the main file it
 * tracks three thumbnail variants, each with a remote URL, a local URI and a size. The
 * isNeedToUpload checks compare URL and local URI per file, and allFilesIsUploaded combines all
 * four. A calendar-sync bit field is kept alongside.
 */
package com.symezo.android.db.rows;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.symezo.android.db.rows.base.SyncRow;
import com.symezo.android.utils.Strings;

public class AttachmentRow extends SyncRow {

    /**
     * Written and read back as a string, unlike the numeric columns around it.
     */
    private String mColor;
    /**
     * Bit field; only its lowest bit is read, by isCalendarSyncLocal.
     */
    private long mCalendarSync;

    public AttachmentRow() {
        // Starts with no bits set, so isCalendarSyncLocal is false until setCalendarSync or read
        // changes it.
        mCalendarSync = 0;
    }

    @Override
    public ContentValues asContentValues() {
        // Starts from the SyncRow values so the base columns are written too; each put below adds
        // one attachment column.
        ContentValues cv = super.asContentValues();
        cv.put("attach_server_id", mServerId);
        cv.put("attach_item_id", mItemId);
        cv.put("attach_owner_id", mOwnerId);
        cv.put("attach_type", mType);
        cv.put("attach_name", mName);
        cv.put("attach_data", mData);
        // Derived column with no field of its own: the name passed through Strings.trim, then
        // lower-cased. read never loads it back.
        cv.put("attach_search", Strings.trim(mName).toLowerCase());
        // A boolean put here is read back as true only when the stored int equals 1.
        cv.put("attach_is_main", mIsMain);
        cv.put("attach_latitude", mLatitude);
        cv.put("attach_longitude", mLongitude);
        cv.put("attach_url", mUrl);
        cv.put("attach_local_uri", mLocalUri);
        cv.put("attach_size", mSize);
        cv.put("attach_color", mColor);
        cv.put("thumb_200_attach_url", mThumb200Url);
        cv.put("thumb_200_attach_local_uri", mThumb200LocalUri);
        cv.put("thumb_200_attach_size", mThumb200Size);
        cv.put("thumb_500w_attach_url", mThumb500wUrl);
        cv.put("thumb_500w_attach_local_uri", mThumb500wLocalUri);
        cv.put("thumb_500w_attach_size", mThumb500wSize);
        cv.put("thumb_960w_attach_url", mThumb960wUrl);
        cv.put("thumb_960w_attach_local_uri", mThumb960wLocalUri);
        cv.put("thumb_960w_attach_size", mThumb960wSize);
        // Written as a whole long; the lowest bit is the part isCalendarSyncLocal tests.
        cv.put("calendar_sync", mCalendarSync);
        return cv;
    }

    @Override
    public AttachmentRow read(Cursor c) {
        // Loads the base columns first, then each column asContentValues writes except
        // attach_search. Every column named below must be in the cursor's projection, because each
        // is looked up by name.
        super.read(c);
        mServerId = c.getLong(c.getColumnIndex("attach_server_id"));
        mItemId = c.getLong(c.getColumnIndex("attach_item_id"));
        mOwnerId = c.getLong(c.getColumnIndex("attach_owner_id"));
        mType = c.getInt(c.getColumnIndex("attach_type"));
        mName = c.getString(c.getColumnIndex("attach_name"));
        mData = c.getString(c.getColumnIndex("attach_data"));
        // Any stored value other than 1, including 0, gives false.
        mIsMain = c.getInt(c.getColumnIndex("attach_is_main")) == 1;
        mLatitude = c.getFloat(c.getColumnIndex("attach_latitude"));
        mLongitude = c.getFloat(c.getColumnIndex("attach_longitude"));
        mUrl = c.getString(c.getColumnIndex("attach_url"));
        mLocalUri = c.getString(c.getColumnIndex("attach_local_uri"));
        mSize = c.getLong(c.getColumnIndex("attach_size"));
        mColor = c.getString(c.getColumnIndex("attach_color"));
        mThumb200Url = c.getString(c.getColumnIndex("thumb_200_attach_url"));
        mThumb200LocalUri = c.getString(c.getColumnIndex("thumb_200_attach_local_uri"));
        mThumb200Size = c.getLong(c.getColumnIndex("thumb_200_attach_size"));
        mThumb500wUrl = c.getString(c.getColumnIndex("thumb_500w_attach_url"));
        mThumb500wLocalUri = c.getString(c.getColumnIndex("thumb_500w_attach_local_uri"));
        mThumb500wSize = c.getLong(c.getColumnIndex("thumb_500w_attach_size"));
        mThumb960wUrl = c.getString(c.getColumnIndex("thumb_960w_attach_url"));
        mThumb960wLocalUri = c.getString(c.getColumnIndex("thumb_960w_attach_local_uri"));
        mThumb960wSize = c.getLong(c.getColumnIndex("thumb_960w_attach_size"));
        mCalendarSync = c.getLong(c.getColumnIndex("calendar_sync"));
        // Returns this row itself, so a call can be chained on a new AttachmentRow.
        return this;
    }

    /**
     * Fields mirror the columns; each thumbnail group (200, 500w, 960w) has a remote URL, a local
     * URI and a size.
     */
    private long mServerId;
    private long mItemId;
    private long mOwnerId;
    private int mType;
    private String mName;
    private String mData;
    private boolean mIsMain;
    private float mLatitude;
    private float mLongitude;
    private String mUrl;
    private String mLocalUri;
    private long mSize;
    private String mThumb200Url;
    private String mThumb200LocalUri;
    private long mThumb200Size;
    private String mThumb500wUrl;
    private String mThumb500wLocalUri;
    private long mThumb500wSize;
    private String mThumb960wUrl;
    private String mThumb960wLocalUri;
    private long mThumb960wSize;

    public long getServerId() {
        return mServerId;
    }

    public void setServerId(long serverId) {
        mServerId = serverId;
    }

    public long getItemId() {
        return mItemId;
    }

    public void setItemId(long itemId) {
        mItemId = itemId;
    }

    public long getOwnerId() {
        return mOwnerId;
    }

    public void setOwnerId(long ownerId) {
        mOwnerId = ownerId;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getData() {
        return mData;
    }

    public void setData(String data) {
        mData = data;
    }

    public boolean isMain() {
        return mIsMain;
    }

    public void setMain(boolean main) {
        mIsMain = main;
    }

    public float getLatitude() {
        return mLatitude;
    }

    public void setLatitude(float latitude) {
        mLatitude = latitude;
    }

    public float getLongitude() {
        return mLongitude;
    }

    public void setLongitude(float longitude) {
        mLongitude = longitude;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getLocalUri() {
        return mLocalUri;
    }

    public void setLocalUri(String localUri) {
        mLocalUri = localUri;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }

    /**
     * Same effect as setMain.
     */
    public void setIsMain(boolean b) {
        mIsMain = b;
    }

    public String getThumb200Url() {
        return mThumb200Url;
    }

    public void setThumb200Url(String thumb200Url) {
        mThumb200Url = thumb200Url;
    }

    public String getThumb200LocalUri() {
        return mThumb200LocalUri;
    }

    public void setThumb200LocalUri(String thumb200LocalUri) {
        mThumb200LocalUri = thumb200LocalUri;
    }

    public void setThumb200Size(long thumb200Size) {
        mThumb200Size = thumb200Size;
    }

    public String getThumb500wUrl() {
        return mThumb500wUrl;
    }

    public void setThumb500wUrl(String thumb500wUrl) {
        mThumb500wUrl = thumb500wUrl;
    }

    public String getThumb500wLocalUri() {
        return mThumb500wLocalUri;
    }

    public void setThumb500wLocalUri(String thumb500wLocalUri) {
        mThumb500wLocalUri = thumb500wLocalUri;
    }

    public void setThumb500wSize(long thumb500wSize) {
        mThumb500wSize = thumb500wSize;
    }

    public String getThumb960wUrl() {
        return mThumb960wUrl;
    }

    public void setThumb960wUrl(String thumb960wUrl) {
        mThumb960wUrl = thumb960wUrl;
    }

    public String getThumb960wLocalUri() {
        return mThumb960wLocalUri;
    }

    public void setThumb960wLocalUri(String thumb960wLocalUri) {
        mThumb960wLocalUri = thumb960wLocalUri;
    }

    public void setThumb960wSize(long thumb960wSize) {
        mThumb960wSize = thumb960wSize;
    }

    /**
     * True when there is a local file but no remote URL yet. An empty url with localUri set gives
     * true; once url is set it gives false, whatever localUri holds. TextUtils.isEmpty treats null
     * and empty alike.
     */
    public boolean isNeedToUpload() {
        return TextUtils.isEmpty(getUrl()) && !TextUtils.isEmpty(getLocalUri());
    }

    public boolean isNeedToUploadThumb200() {
        return TextUtils.isEmpty(getThumb200Url()) && !TextUtils.isEmpty(getThumb200LocalUri());
    }

    public boolean isNeedToUploadThumb500w() {
        return TextUtils.isEmpty(getThumb500wUrl()) && !TextUtils.isEmpty(getThumb500wLocalUri());
    }

    public boolean isNeedToUploadThumb960w() {
        return TextUtils.isEmpty(getThumb960wUrl()) && !TextUtils.isEmpty(getThumb960wLocalUri());
    }

    /**
     * True only when none of the four files is pending. A variant with neither URL nor local URI
     * counts as done, so a row with no thumbnails can still return true.
     */
    public boolean allFilesIsUploaded() {
        return !isNeedToUpload() && !isNeedToUploadThumb200() && !isNeedToUploadThumb500w() && !isNeedToUploadThumb960w();
    }

    public void setCalendarSync(long sync) {
        mCalendarSync = sync;
    }

    // the lowest bit marks a locally made calendar sync
    public boolean isCalendarSyncLocal() {
        // Masking with 1 leaves 0 or 1, so the test also holds for negative values: 3 gives true,
        // 2 gives false.
        return (mCalendarSync & 1L) > 0;
    }
}
