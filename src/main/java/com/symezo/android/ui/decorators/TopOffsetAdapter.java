package com.symezo.android.ui.decorators;

/**
 * Supplies a top offset for each item view position.
 */
public interface TopOffsetAdapter {
	/**
	 * Get top offset for item view
	 *
	 * @param position
	 * 		item position
	 * @return offset
	 */
	int getTopOffset(int position);
}
