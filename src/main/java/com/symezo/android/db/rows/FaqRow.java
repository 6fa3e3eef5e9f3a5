/*
 * Maps an FAQ entry's title, text and video strings between a server FaqModel, a ContentValues for
 * writing and a Cursor row for reading. Both persistence methods let the base class go first, then
 * handle the "title", "text" and "video" columns.
 */
package com.symezo.android.db.rows;

import android.content.ContentValues;
import android.database.Cursor;

import com.symezo.android.api.models.FaqModel;
import com.symezo.android.db.rows.base.BaseRow;

public class FaqRow extends BaseRow {

    protected String mTitle;
    protected String mText;
    protected String mVideo;

    public FaqRow() {
    }

    public FaqRow(String title, String text, String video) {
        mTitle = title;
        mText = text;
        mVideo = video;
    }

    /**
     * Copies the model's three getters into a new row, so a null model throws
     * NullPointerException.
     */
    public static FaqRow fromServerModel(FaqModel model) {
        return new FaqRow(model.getTitle(), model.getText(), model.getVideo());
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setVideo(String video) {
        mVideo = video;
    }

    @Override
    public ContentValues asContentValues() {
        ContentValues cv = super.asContentValues();
        cv.put("title", mTitle);
        cv.put("text", mText);
        cv.put("video", mVideo);
        return cv;
    }

    @Override
    public FaqRow read(Cursor cursor) {
        // Base columns load first, and the cursor must sit on a row whose projection holds all
        // three column names.
        super.read(cursor);
        setTitle(cursor.getString(cursor.getColumnIndex("title")));
        setText(cursor.getString(cursor.getColumnIndex("text")));
        setVideo(cursor.getString(cursor.getColumnIndex("video")));
        return this;
    }
}
