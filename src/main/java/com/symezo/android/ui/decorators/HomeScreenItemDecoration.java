/*
 * Adds the same horizontal padding on both sides of each item in a HomeScreenListItemAdapter list,
 * plus top padding above group items. Items in other adapters keep the default offsets.
 */
package com.symezo.android.ui.decorators;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.symezo.android.AppManager;
import com.symezo.android.ui.adapters.HomeScreenListItemAdapter;

public class HomeScreenItemDecoration extends RecyclerView.ItemDecoration {
	/**
	 * Both paddings are read from resources once, when the decoration is created.
	 */
	private int mPaddingHorizontal = AppManager.getDimensionPixelSize(2131362013);
	private int mPaddingVertical = AppManager.getDimensionPixelSize(2131362009);

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);

		if (parent.getAdapter() instanceof HomeScreenListItemAdapter) {
			final HomeScreenListItemAdapter adapter = (HomeScreenListItemAdapter) parent.getAdapter();
			final int position = parent.getChildAdapterPosition(view);
			// A position of -1 (view not bound to the adapter) gets no top padding and does not
			// reach isGroup.
			final int top = position >= 0 && adapter.isGroup(position) ? mPaddingVertical : 0;
			outRect.set(mPaddingHorizontal, top, mPaddingHorizontal, 0);
		}

	}
}
