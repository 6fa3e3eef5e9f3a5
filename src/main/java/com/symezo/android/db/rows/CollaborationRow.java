/*
 * Holds one collaboration record linking an item, an owner, a recipient and a group, with a
 * status, expiry time, comment, permission and company name. It maps the record to and from
 * storage on top of the SyncRow columns. asContentValues and read use the same column names, some
 * prefixed collaborate_ and some coll_, so adding a field means changing both.
 */
package com.symezo.android.db.rows;

import android.content.ContentValues;
import android.database.Cursor;

import com.symezo.android.db.rows.base.SyncRow;

public class CollaborationRow extends SyncRow {

	private long mItemId;
	private long mRecipientId;
	private long mOwnerId;
	private long mGroupId;
	private int mCollaborateStatus;
	/**
	 * Read and written as a plain long, like the ids; no unit conversion is applied here.
	 */
	private long mExpiresAt;
	private String mComment;
	private int mPermission;
    private String mCompanyName;

	@Override
	public ContentValues asContentValues() {
		// SyncRow values come first, so the base columns are saved together with the collaboration
		// columns.
		ContentValues cv = super.asContentValues();
        cv.put("collaborate_item_id", mItemId);
		cv.put("collaborate_recipient_id", mRecipientId);
		cv.put("collaborate_owner_id", mOwnerId);
        cv.put("collaborate_group_id", mGroupId);
		cv.put("collaborate_status", mCollaborateStatus);
		cv.put("coll_expires_at", mExpiresAt);
		cv.put("coll_comment", mComment);
		cv.put("coll_permission", mPermission);
        cv.put("collaborate_company_name", mCompanyName);
		return cv;
	}

	@Override
	public CollaborationRow read(Cursor c) {
		// Loads base columns before the collaboration ones; the cursor must contain every column
		// named below.
		super.read(c);
        mItemId = c.getLong(c.getColumnIndex("collaborate_item_id"));
		mRecipientId = c.getLong(c.getColumnIndex("collaborate_recipient_id"));
		mOwnerId = c.getLong(c.getColumnIndex("collaborate_owner_id"));
        mGroupId = c.getLong(c.getColumnIndex("collaborate_group_id"));
		mCollaborateStatus = c.getInt(c.getColumnIndex("collaborate_status"));
		mExpiresAt = c.getLong(c.getColumnIndex("coll_expires_at"));
		mComment = c.getString(c.getColumnIndex("coll_comment"));
		mPermission = c.getInt(c.getColumnIndex("coll_permission"));
        mCompanyName = c.getString(c.getColumnIndex("collaborate_company_name"));
		// Returns this so the call can be chained.
		return this;
	}

	public long getItemId() {
		return mItemId;
	}

	public void setItemId(long itemId) {
		mItemId = itemId;
	}

	public long getRecipientId() {
		return mRecipientId;
	}

	public void setRecipientId(long recipientId) {
		mRecipientId = recipientId;
	}

	public long getOwnerId() {
		return mOwnerId;
	}

	public void setOwnerId(long ownerId) {
		mOwnerId = ownerId;
	}

    public long getGroupId() {
        return mGroupId;
    }

    public void setGroupId(long groupId) {
        mGroupId = groupId;
    }

	/**
	 * Status and company name have setters only here; they reach storage through asContentValues.
	 */
	public void setCollaborateStatus(int status) {
		mCollaborateStatus = status;
	}

	public void setExpiresAt(long time) {
		mExpiresAt = time;
	}

	public long getExpiresAt() {
		return mExpiresAt;
	}

	public String getComment() {
		return mComment;
	}

	public void setComment(String comment) {
		mComment = comment;
	}

	public int getPermission() {
		return mPermission;
	}

	public void setPermission(int permission) {
		mPermission = permission;
	}

    public void setCompanyName(String companyName) {
        mCompanyName = companyName;
    }
}
