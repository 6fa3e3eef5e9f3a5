/*
 * Maps a row's "text" column to and from the database, adding it to the content values and cursor
 * fields that the base row already handles.
 */
package com.symezo.android.db.rows;

import android.content.ContentValues;
import android.database.Cursor;

import com.symezo.android.db.rows.base.BaseRow;

public class FaqTextRow extends BaseRow {
    protected String mText;

    public void setText(final String text) {
        this.mText = text;
    }

    @Override
    public ContentValues asContentValues() {
        ContentValues cv = super.asContentValues();
        cv.put("text", mText);
        return cv;
    }

    /**
     * Reads the base fields first, then the text, and returns itself so calls can be chained.
     */
    @Override
    public FaqTextRow read(Cursor cursor) {
        super.read(cursor);
        setText(cursor.getString(cursor.getColumnIndex("text")));
        return this;
    }
}
