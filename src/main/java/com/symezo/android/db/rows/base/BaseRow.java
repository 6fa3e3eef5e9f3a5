/*
 * Base row holding the SQLite _id; subclasses such as SyncRow extend asContentValues and read,
 * calling these first to write or load the id.
 */
package com.symezo.android.db.rows.base;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * BaseRow for all rows
 */
public abstract class BaseRow implements Row {

    /* SQLite SYSTEMS */
    @SuppressWarnings("UnusedDeclaration")
    protected long mId;
    /* END OF SQLite SYSTEMS */

    public long getId() {
        return mId;
    }

    public void setId(final long id) {
        this.mId = id;
    }

    public ContentValues asContentValues() {
        final ContentValues cv = new ContentValues();
        // An id of zero or below is left out, so unsaved rows carry no _id.
        if (mId > 0) cv.put("_id", mId);
        return cv;
    }

    public BaseRow read(final Cursor cursor) {
        setId(cursor.getLong(cursor.getColumnIndex("_id")));
        return this;
    }

    @Override
    public String toString() {
        return "mId=" + mId;
    }
}
