package com.symezo.android.ui.decorators;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves a fixed room below the last row of a list, so it can be scrolled clear of whatever
 * overlays the list's bottom edge.
 */
public class BottomOffsetDecoration extends RecyclerView.ItemDecoration {
	private final int mOffset;

	public BottomOffsetDecoration(int offset) {
		mOffset = offset;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		final int position = parent.getChildAdapterPosition(view);
		if (position != RecyclerView.NO_POSITION && position == state.getItemCount() - 1) {
			outRect.bottom = mOffset;
		}
	}
}
