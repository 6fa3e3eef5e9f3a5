/*
 * Holds a company's server id, name and list ids, maps them to and from storage after the BaseRow
 * columns, and defines value equality over them.
 */
package com.symezo.android.db.rows;

import android.content.ContentValues;
import android.database.Cursor;

import com.symezo.android.db.rows.base.BaseRow;

public class CompanyRow extends BaseRow {

	private long mServerId;
	private String mName;
	private long mListId;
	private long mListServerId;

	public CompanyRow() {
		super();
	}

	public long getServerId() {
		return mServerId;
	}

	public void setServerId(long serverId) {
		this.mServerId = serverId;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public long getListId() {
		return mListId;
	}

	public void setListId(long listId) {
		this.mListId = listId;
	}

	public long getListServerId() {
		return mListServerId;
	}

	public void setListServerId(long listServerId) {
		this.mListServerId = listServerId;
	}

	@Override
	public ContentValues asContentValues() {
		ContentValues cv = super.asContentValues();
		cv.put("company_server_id", mServerId);
		cv.put("company_name", mName);
		cv.put("company_list_id", mListId);
		cv.put("company_list_server_id", mListServerId);
		return cv;
	}

	@Override
	public BaseRow read(Cursor c) {
		super.read(c);
		mServerId = c.getLong(c.getColumnIndex("company_server_id"));
		mName = c.getString(c.getColumnIndex("company_name"));
		mListId = c.getLong(c.getColumnIndex("company_list_id"));
		mListServerId = c.getLong(c.getColumnIndex("company_list_server_id"));
		return this;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Requires exactly the same class, so a subclass instance never equals a CompanyRow.
		if ((o == null) || (getClass() != o.getClass()) || (!super.equals(o)))
			return false;

		CompanyRow that = (CompanyRow) o;

		// Runs only after super.equals has passed, then compares the inherited mId and every
		// field. Names are compared null-safely, so two null names match.
		return (mId == that.mId)
				&& (mServerId == that.mServerId)
				&& ((mName != null) ? mName.equals(that.mName) : that.mName == null)
				&& (mListId == that.mListId)
				&& (mListServerId == that.mListServerId);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Each long is folded to an int by xoring its high and low halves: a mServerId of (1L <<
		// 32) | 5 gives 1 ^ 5 = 4. The fields hashed are the same ones equals compares, so equal
		// rows get equal hashes.
		result = 31 * result + (int) (mId ^ (mId >>> 32));
		result = 31 * result + (int) (mServerId ^ (mServerId >>> 32));
		result = 31 * result + ((mName != null) ? mName.hashCode() : 0);
		result = 31 * result + (int) (mListId ^ (mListId >>> 32));
		result = 31 * result + (int) (mListServerId ^ (mListServerId >>> 32));
		return result;
	}

}
