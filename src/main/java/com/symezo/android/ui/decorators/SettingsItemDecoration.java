package com.symezo.android.ui.decorators;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.symezo.android.ui.adapters.BaseSettingsAdapter;

/**
 * Spaces and divides the rows of a settings list as its {@link BaseSettingsAdapter} says: each row
 * gets the adapter's top gap for its position, and rows for which the adapter shows a divider get
 * the theme's list divider drawn along their top edge. Other adapters get neither.
 */
public class SettingsItemDecoration extends RecyclerView.ItemDecoration {
	private Drawable mDivider;

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		final int position = parent.getChildAdapterPosition(view);
		if (position == RecyclerView.NO_POSITION || !(parent.getAdapter() instanceof BaseSettingsAdapter)) {
			return;
		}
		final BaseSettingsAdapter adapter = (BaseSettingsAdapter) parent.getAdapter();
		int top = adapter.getTopDecorationHeight(position);
		if (adapter.showDivider(position)) {
			top += getDividerHeight(parent);
		}
		outRect.top = top;
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		if (!(parent.getAdapter() instanceof BaseSettingsAdapter)) {
			return;
		}
		final BaseSettingsAdapter adapter = (BaseSettingsAdapter) parent.getAdapter();
		final Drawable divider = getDivider(parent);
		if (divider == null) {
			return;
		}
		final int left = parent.getPaddingLeft();
		final int right = parent.getWidth() - parent.getPaddingRight();
		final int height = getDividerHeight(parent);

		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);
			final int position = parent.getChildAdapterPosition(child);
			if (position == RecyclerView.NO_POSITION || !adapter.showDivider(position)) {
				continue;
			}
			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			final int bottom = child.getTop() - params.topMargin + Math.round(child.getTranslationY());
			divider.setBounds(left, bottom - height, right, bottom);
			divider.draw(c);
		}
	}

	/**
	 * The theme's list divider, read once from the list's context.
	 */
	private Drawable getDivider(RecyclerView parent) {
		if (mDivider == null) {
			TypedArray array = parent.getContext().obtainStyledAttributes(new int[]{android.R.attr.listDivider});
			mDivider = array.getDrawable(0);
			array.recycle();
		}
		return mDivider;
	}

	/**
	 * The divider's own height, at least one pixel (a plain colour has no height of its own).
	 */
	private int getDividerHeight(RecyclerView parent) {
		Drawable divider = getDivider(parent);
		return divider == null ? 0 : Math.max(1, divider.getIntrinsicHeight());
	}
}
