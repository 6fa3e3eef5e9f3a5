/*
 * Holds one comment on an item: local and server ids for the comment, the item, the user and the
 * owner, plus the owner's name, email and avatar, the text and a creation timestamp. A new comment
 * is built from an ItemViewModel and its text, taking user and owner details from the current
 * profile in the ProfileListsModel singleton. Stored comments are filled by read from a cursor row
 * or restored from a Parcel. The comment's own ids stay 0 until setId or read supplies them.
 */
package com.symezo.android.ui.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.joda.time.DateTime;

public class ItemCommentViewModel implements Parcelable {
    private long mId;
    private long mServerId;
    private long mItemId;
    private long mItemServerId;
    private long mUserId;
    private long mUserServerId;
    private long mOwnerId;
    private long mOwnerServerId;
    private String mOwnerFirstName;
    private String mOwnerLastName;
    private String mOwnerEmail;
    private String mOwnerAvatar;
    private String mComment;
    private long mCreatedAt;

    /**
     * User and owner fields both take the current profile, so a freshly written comment belongs to
     * its writer. The creation time is Joda's DateTime.now() in epoch milliseconds.
     */
    public ItemCommentViewModel(ItemViewModel item, String comment) {
        mItemId = item.getId();
        mItemServerId = item.getServerId();
        mUserId = ProfileListsModel.getInstance().getProfileId();
        mUserServerId = ProfileListsModel.getInstance().getProfileServerId();
        mOwnerId = ProfileListsModel.getInstance().getProfileId();
        mOwnerServerId = ProfileListsModel.getInstance().getProfileServerId();
        mOwnerFirstName = ProfileListsModel.getInstance().getName();
        mOwnerLastName = ProfileListsModel.getInstance().getLastName();
        mOwnerEmail = ProfileListsModel.getInstance().getProfileEmail();
        mOwnerAvatar = ProfileListsModel.getInstance().getProfileAvatar();
        mComment = comment;
        mCreatedAt = DateTime.now().getMillis();
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public long getServerId() {
        return mServerId;
    }

    public long getItemId() {
        return mItemId;
    }

    public long getItemServerId() {
        return mItemServerId;
    }

    public long getUserId() {
        return mUserId;
    }

    public long getUserServerId() {
        return mUserServerId;
    }

    public long getOwnerId() {
        return mOwnerId;
    }

    public long getOwnerServerId() {
        return mOwnerServerId;
    }

    /**
     * Uses "first last" only when both parts are non-empty. A first name with an empty last name
     * falls back to the owner email, which may itself be null.
     */
    public String getOwnerName() {
        return !TextUtils.isEmpty(mOwnerFirstName) && !TextUtils.isEmpty(mOwnerLastName)
                ? mOwnerFirstName + " " + mOwnerLastName
                : mOwnerEmail;
    }

    public String getOwnerAvatar() {
        return mOwnerAvatar;
    }

    public String getComment() {
        return mComment;
    }

    public long getCreatedAt() {
        return mCreatedAt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes eight longs, then five strings, then the creation time. The Parcel constructor must
     * read them in exactly this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mId);
        dest.writeLong(this.mServerId);
        dest.writeLong(this.mItemId);
        dest.writeLong(this.mItemServerId);
        dest.writeLong(this.mUserId);
        dest.writeLong(this.mUserServerId);
        dest.writeLong(this.mOwnerId);
        dest.writeLong(this.mOwnerServerId);
        dest.writeString(this.mOwnerFirstName);
        dest.writeString(this.mOwnerLastName);
        dest.writeString(this.mOwnerEmail);
        dest.writeString(this.mOwnerAvatar);
        dest.writeString(this.mComment);
        dest.writeLong(this.mCreatedAt);
    }

    /**
     * Leaves every field at 0 or null, for callers that fill the model through read.
     */
    public ItemCommentViewModel() {
    }

    protected ItemCommentViewModel(Parcel in) {
        this.mId = in.readLong();
        this.mServerId = in.readLong();
        this.mItemId = in.readLong();
        this.mItemServerId = in.readLong();
        this.mUserId = in.readLong();
        this.mUserServerId = in.readLong();
        this.mOwnerId = in.readLong();
        this.mOwnerServerId = in.readLong();
        this.mOwnerFirstName = in.readString();
        this.mOwnerLastName = in.readString();
        this.mOwnerEmail = in.readString();
        this.mOwnerAvatar = in.readString();
        this.mComment = in.readString();
        this.mCreatedAt = in.readLong();
    }

    public static final Parcelable.Creator<ItemCommentViewModel> CREATOR = new Parcelable.Creator<ItemCommentViewModel>() {
        @Override
        public ItemCommentViewModel createFromParcel(Parcel source) {
            return new ItemCommentViewModel(source);
        }

        @Override
        public ItemCommentViewModel[] newArray(int size) {
            return new ItemCommentViewModel[size];
        }
    };

    /**
     * Reads the current cursor row by column name. mCreatedAt comes from the unprefixed created_at
     * column, and the rest, apart from _id, use the item_comment_ prefix.
     */
    public void read(Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndex("_id"));
        mServerId = cursor.getLong(cursor.getColumnIndex("item_comment_server_id"));
        mItemId = cursor.getLong(cursor.getColumnIndex("item_comment_item_id"));
        mItemServerId = cursor.getLong(cursor.getColumnIndex("item_comment_item_server_id"));
        mUserId = cursor.getLong(cursor.getColumnIndex("item_comment_user_id"));
        mUserServerId = cursor.getLong(cursor.getColumnIndex("item_comment_user_server_id"));
        mOwnerId = cursor.getLong(cursor.getColumnIndex("item_comment_owner_id"));
        mOwnerServerId = cursor.getLong(cursor.getColumnIndex("item_comment_owner_server_id"));
        mOwnerFirstName = cursor.getString(cursor.getColumnIndex("item_comment_owner_first_name"));
        mOwnerLastName = cursor.getString(cursor.getColumnIndex("item_comment_owner_last_name"));
        mOwnerEmail = cursor.getString(cursor.getColumnIndex("item_comment_owner_email"));
        mOwnerAvatar = cursor.getString(cursor.getColumnIndex("item_comment_owner_avatar"));
        mComment = cursor.getString(cursor.getColumnIndex("item_comment_comment"));
        mCreatedAt = cursor.getLong(cursor.getColumnIndex("created_at"));
    }

    /**
     * A comment counts as the user's own when its owner id is 0 or negative, or when it matches
     * the current profile id. So owner 0 is mine, owner 7 with profile 7 is mine, and owner 7 with
     * profile 3 is not.
     */
    public boolean isMy() {
        return mOwnerId <= 0 || mOwnerId == ProfileListsModel.getInstance().getProfileId();
    }
}
