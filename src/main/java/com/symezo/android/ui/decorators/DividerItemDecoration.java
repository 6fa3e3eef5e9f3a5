/*
 * getItemOffsets reserves room under each divided row and onDraw paints the drawable into that
 * room. Both rely on isDivided, so space and drawing always cover the same rows.
 */
package com.symezo.android.ui.decorators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the given drawable as a divider between the rows of a vertical list. The drawable's
 * intrinsic height is the divider's height; an inset drawable gives an inset divider. No divider
 * follows the last row.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
	private final Drawable mDivider;

	public DividerItemDecoration(Context context, @DrawableRes int dividerRes) {
		mDivider = ContextCompat.getDrawable(context, dividerRes);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		if (isDivided(view, parent, state)) {
			// The reserved room equals the drawable's intrinsic height, the same value onDraw uses
			// for the divider's bottom edge.
			outRect.bottom = mDivider.getIntrinsicHeight();
		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		// The divider spans the list's width inside its horizontal padding, not the child's own
		// width.
		final int left = parent.getPaddingLeft();
		final int right = parent.getWidth() - parent.getPaddingRight();

		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);
			if (!isDivided(child, parent, state)) {
				continue;
			}
			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			// Adding bottomMargin puts the divider under the row's margin. Adding translationY
			// keeps it attached to a row that is moving in an animation.
			final int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
			final int bottom = top + mDivider.getIntrinsicHeight();
			mDivider.setBounds(left, top, right, bottom);
			mDivider.draw(c);
		}
	}

	private boolean isDivided(View view, RecyclerView parent, RecyclerView.State state) {
		final int position = parent.getChildAdapterPosition(view);
		// With 5 items, positions 0 to 3 get a divider and position 4 does not. Views without an
		// adapter position, such as rows being removed, get none.
		return position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1;
	}
}
