package com.symezo.android.ui.decorators;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gives each row the top offset its adapter asks for. The list's adapter must implement
 * {@link TopOffsetAdapter}; rows of any other adapter get no offset.
 */
public class TopOffsetItemDecoration extends RecyclerView.ItemDecoration {

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		final int position = parent.getChildAdapterPosition(view);
		if (position != RecyclerView.NO_POSITION && parent.getAdapter() instanceof TopOffsetAdapter) {
			outRect.top = ((TopOffsetAdapter) parent.getAdapter()).getTopOffset(position);
		}
	}
}
