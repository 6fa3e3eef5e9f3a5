/*
 * Pairs one company id with one profile id and maps the pair to and from its two columns, after
 * the BaseRow columns. The two-argument constructor runs the no-argument one first, so base setup
 * happens before the ids are set.
 */
package com.symezo.android.db.rows;

import android.content.ContentValues;
import android.database.Cursor;

import com.symezo.android.db.rows.base.BaseRow;

public class CompanyProfileRow extends BaseRow {

    private long mCompanyId;
    private long mProfileId;

    public CompanyProfileRow() {
        super();
    }

    public CompanyProfileRow(long companyId, long profileId) {
        this();
        this.mCompanyId = companyId;
        this.mProfileId = profileId;
    }

    @Override
    public ContentValues asContentValues() {
        ContentValues cv = super.asContentValues();
        cv.put("company_profiles_company_id", mCompanyId);
        cv.put("company_profiles_profile_id", mProfileId);
        return cv;
    }

    @Override
    public BaseRow read(Cursor c) {
        super.read(c);
        mCompanyId = c.getLong(c.getColumnIndex("company_profiles_company_id"));
        mProfileId = c.getLong(c.getColumnIndex("company_profiles_profile_id"));
        // Returns this, typed as BaseRow.
        return this;
    }

}
