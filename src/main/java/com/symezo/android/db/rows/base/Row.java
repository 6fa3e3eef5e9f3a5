package com.symezo.android.db.rows.base;

import android.content.ContentValues;

/**
 * Base interface for "Operation with DB"
 */
public interface Row {

    /**
     * Returns this row's column values, keyed by column name, ready for insert or update.
     */
    ContentValues asContentValues();
}
