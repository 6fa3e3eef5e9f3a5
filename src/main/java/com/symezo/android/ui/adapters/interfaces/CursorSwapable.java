/*
 * Declares a single swapCursor operation that takes a new Cursor for the implementer.
 */
package com.symezo.android.ui.adapters.interfaces;

import android.database.Cursor;

public interface CursorSwapable {

	void swapCursor(Cursor cursor);

}
