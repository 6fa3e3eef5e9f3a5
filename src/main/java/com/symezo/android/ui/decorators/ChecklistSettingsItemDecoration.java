package com.symezo.android.ui.decorators;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Separates the sections of the checklist settings list: every row gets the given gap above it,
 * and the last row the same gap below it, so the sections stand apart evenly.
 */
public class ChecklistSettingsItemDecoration extends RecyclerView.ItemDecoration {
	private final int mSpacing;

	public ChecklistSettingsItemDecoration(int spacing) {
		mSpacing = spacing;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		final int position = parent.getChildAdapterPosition(view);
		if (position == RecyclerView.NO_POSITION) {
			return;
		}
		outRect.top = mSpacing;
		if (position == state.getItemCount() - 1) {
			outRect.bottom = mSpacing;
		}
	}
}
