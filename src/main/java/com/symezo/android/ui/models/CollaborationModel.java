/*
 * Holds one collaboration record between an owner and a recipient, filled from a database row by
 * read or restored from a Parcel, and derives display strings from it. The recipient is either a
 * person, described by email and first and last name, or a role given through setRole, which read
 * never sets. When a role is present, getDisplayName and getRecipientEmail return the role name
 * instead of personal details. writeToParcel and the Parcel constructor must keep the same field
 * order, including the adapter position inherited from AdapterModel.
 */
package com.symezo.android.ui.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.symezo.android.utils.Strings;

public class CollaborationModel extends AdapterModel implements Parcelable {

	private long mId;
    private int mCollaborateStatus;
	private long mRecipientId;
	private long mRecipientServerId;
	private long mOwnerId;
	private long mGroupId;
	private String mRecipientEmail;
	private String mOwnerEmail;
	private String mRecipientFirstName;
	private String mRecipientLastName;
	private String mOwnerName;
	private String mRecipientAvatar;
	private String mOwnerAvatar;
	private long mExpiresAt;
	private String mComment;
	private int mPermission;
	private String mCompanyName;
	/**
	 * Null for a person recipient; isRole and the role getters test it.
	 */
	private RoleViewModel mRole;

    public CollaborationModel() {
    }

	public long getId() {
		return mId;
	}

	public void setId(long id) {
		mId = id;
	}

	/**
	 * For a role, returns its name. For a person, returns the joined first and last name, or the
	 * email when that join is empty.
	 */
	public String getDisplayName() {
		String name;

		if (isRole()) {
			name = mRole.getName();
		} else {
			name = getRecipientName();

			if (TextUtils.isEmpty(name)) {
				name = mRecipientEmail;
			}
		}

		return name;
	}

	/**
	 * Null parts are skipped and the result is trimmed. A first name with a null last name gives
	 * just the first name with no trailing space, and both null give an empty string.
	 */
	public String getRecipientName() {
		String recipientName;
		StringBuilder recipientTempName = new StringBuilder();

		if (mRecipientFirstName != null) {
			recipientTempName.append(mRecipientFirstName).append(" ");
		}

		if (mRecipientLastName != null) {
			recipientTempName.append(mRecipientLastName);
		}
		recipientName = recipientTempName.toString().trim();

		return recipientName;
	}

	/**
	 * An owner name that is empty after Strings.trim falls back to the email; otherwise the name
	 * is returned as stored, untrimmed.
	 */
	public String getDisplayOwner() {
		String name;

		if (TextUtils.isEmpty(Strings.trim(mOwnerName))) {
			name = mOwnerEmail;
		} else {
			name = mOwnerName;
		}

		return name;
	}

	public int getCollaborateStatus() {
        return mCollaborateStatus;
    }

	public long getRecipientId() {
		return mRecipientId;
	}

	public void setRecipientId(long id) {
		mRecipientId = id;
	}

	public long getRecipientServerId() {
		return mRecipientServerId;
	}

	public void setRecipientServerId(long mRecipientServerId) {
		this.mRecipientServerId = mRecipientServerId;
	}

	public long getOwnerId() {
		return mOwnerId;
	}

	public void setOwnerId(long mOwnerId) {
		this.mOwnerId = mOwnerId;
	}

	public long getGroupId() {
		return mGroupId;
	}

	/**
	 * With a role set, this returns the role name rather than the stored email.
	 */
	public String getRecipientEmail() {
		return isRole() ? mRole.getName() : mRecipientEmail;
	}

	public void setRecipientEmail(String mRecipientEmail) {
		this.mRecipientEmail = mRecipientEmail;
	}

	public void setOwnerEmail(String mOwnerEmail) {
		this.mOwnerEmail = mOwnerEmail;
	}

	public String getRecipientFirstName() {
		return mRecipientFirstName;
	}

	public void setRecipientFirstName(String mRecipientFirstName) {
		this.mRecipientFirstName = mRecipientFirstName;
	}

	public String getRecipientLastName() {
		return mRecipientLastName;
	}

	public void setRecipientLastName(String mRecipientLastName) {
		this.mRecipientLastName = mRecipientLastName;
	}

	public void setOwnerName(String mOwnerName) {
		this.mOwnerName = mOwnerName;
	}

	public String getRecipientAvatar() {
		return mRecipientAvatar;
	}

	public void setRecipientAvatar(String mRecipientAvatar) {
		this.mRecipientAvatar = mRecipientAvatar;
	}

	public String getOwnerAvatar() {
		return mOwnerAvatar;
	}

	public void setOwnerAvatar(String mOwnerAvatar) {
		this.mOwnerAvatar = mOwnerAvatar;
	}

	public void setExpiresAt(long mExpiresAt) {
		this.mExpiresAt = mExpiresAt;
	}

	public long getExpiresAt() {
		return mExpiresAt;
	}

	public String getComment() {
		return mComment;
	}

	public String getCompanyName() {
		return mCompanyName;
	}

	@Override
	public void read(Cursor cursor) {
		mId = cursor.getLong(cursor.getColumnIndex("_id"));
		mCollaborateStatus = cursor.getInt(cursor.getColumnIndex("collaborate_status"));
		mRecipientId = cursor.getLong(cursor.getColumnIndex("collaborate_recipient_id"));
		mRecipientServerId = cursor.getLong(cursor.getColumnIndex("collaborate_recipient_server_id"));
		mRecipientEmail = cursor.getString(cursor.getColumnIndex("coll_list_recipient_email"));
		mRecipientFirstName = cursor.getString(cursor.getColumnIndex("coll_list_recipient_first_name"));
		mRecipientLastName = cursor.getString(cursor.getColumnIndex("coll_list_recipient_last_name"));
		mRecipientAvatar = cursor.getString(cursor.getColumnIndex("coll_list_recipient_avatar"));
		mOwnerId = cursor.getLong(cursor.getColumnIndex("collaborate_owner_id"));
		mGroupId = cursor.getLong(cursor.getColumnIndex("collaborate_group_id"));
		mOwnerEmail = cursor.getString(cursor.getColumnIndex("coll_list_owner_email"));
		mOwnerName = cursor.getString(cursor.getColumnIndex("coll_list_owner_name"));
		mOwnerAvatar = cursor.getString(cursor.getColumnIndex("coll_list_owner_avatar"));
		mExpiresAt = cursor.getLong(cursor.getColumnIndex("coll_expires_at"));
		mComment = cursor.getString(cursor.getColumnIndex("coll_comment"));
		mPermission = cursor.getInt(cursor.getColumnIndex("coll_permission"));
		mCompanyName = cursor.getString(cursor.getColumnIndex("collaborate_company_name"));
	}

	public int getPermission() {
		return mPermission;
	}

	public void setRole(RoleViewModel role) {
		mRole = role;
	}

	public boolean isRole() {
		return mRole != null;
	}

	/**
	 * Returns 0 when no role is set.
	 */
	public long getRoleServerId() {
		return mRole != null ? mRole.getServerId() : 0;
	}

	public String getRoleName() {
		return mRole != null ? mRole.getName() : null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order here must match the Parcel constructor; the role goes last and may be null.
		dest.writeLong(this.mId);
		dest.writeInt(this.mCollaborateStatus);
		dest.writeLong(this.mRecipientId);
		dest.writeLong(this.mRecipientServerId);
		dest.writeLong(this.mOwnerId);
		dest.writeLong(this.mGroupId);
		dest.writeString(this.mRecipientEmail);
		dest.writeString(this.mOwnerEmail);
		dest.writeString(this.mRecipientFirstName);
		dest.writeString(this.mRecipientLastName);
		dest.writeString(this.mOwnerName);
		dest.writeString(this.mRecipientAvatar);
		dest.writeString(this.mOwnerAvatar);
		dest.writeLong(this.mExpiresAt);
		dest.writeString(this.mComment);
		dest.writeInt(this.mPermission);
		dest.writeString(this.mCompanyName);
		dest.writeInt(this.position);
		dest.writeParcelable(this.mRole, flags);
	}

	protected CollaborationModel(Parcel in) {
		this.mId = in.readLong();
		this.mCollaborateStatus = in.readInt();
		this.mRecipientId = in.readLong();
		this.mRecipientServerId = in.readLong();
		this.mOwnerId = in.readLong();
		this.mGroupId = in.readLong();
		this.mRecipientEmail = in.readString();
		this.mOwnerEmail = in.readString();
		this.mRecipientFirstName = in.readString();
		this.mRecipientLastName = in.readString();
		this.mOwnerName = in.readString();
		this.mRecipientAvatar = in.readString();
		this.mOwnerAvatar = in.readString();
		this.mExpiresAt = in.readLong();
		this.mComment = in.readString();
		this.mPermission = in.readInt();
		this.mCompanyName = in.readString();
		this.position = in.readInt();
		this.mRole = in.readParcelable(RoleViewModel.class.getClassLoader());
	}

	public static final Creator<CollaborationModel> CREATOR = new Creator<CollaborationModel>() {
		public CollaborationModel createFromParcel(Parcel source) {
			return new CollaborationModel(source);
		}

		public CollaborationModel[] newArray(int size) {
			return new CollaborationModel[size];
		}
	};
}
