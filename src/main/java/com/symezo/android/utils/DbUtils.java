package com.symezo.android.utils;

import android.database.Cursor;

public class DbUtils {

    /**
     * Closes the cursor, when there is one and it is still open.
     */
    public static void releaseCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
