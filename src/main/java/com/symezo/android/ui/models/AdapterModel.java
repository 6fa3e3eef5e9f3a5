/*
 * Base for list models that hold a position and fill themselves from a Cursor row.
 */
package com.symezo.android.ui.models;

import android.database.Cursor;

public abstract class AdapterModel {
    public int position;
    public abstract void read (Cursor cursor);
}
