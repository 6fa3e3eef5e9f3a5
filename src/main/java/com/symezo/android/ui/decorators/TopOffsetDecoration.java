package com.symezo.android.ui.decorators;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Pushes the first row of a list down by a fixed offset, so it starts below an overlaying toolbar.
 */
public class TopOffsetDecoration extends RecyclerView.ItemDecoration {
	private final int mOffset;

	public TopOffsetDecoration(int offset) {
		mOffset = offset;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		if (parent.getChildAdapterPosition(view) == 0) {
			outRect.top = mOffset;
		}
	}
}
