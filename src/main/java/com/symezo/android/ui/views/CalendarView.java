/*
 * Abstract grid of toggleable values on a RecyclerView. Subclasses supply the cell count, the
 * column count and each value's label, and the adapter binds position p to value p + 1. A shared
 * set of activated values drives each cell's activated state. A tap adds or removes the cell's
 * value, refuses to deactivate the last remaining one, and reports changes to the listener. A
 * decoration reserves and draws a line above every cell and a line to the right of each cell
 * outside the last column.
 */
package com.symezo.android.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symezo.android.AppManager;
import com.symezo.android.R;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public abstract class CalendarView extends RecyclerView {

    /**
     * Holds 1-based values (position + 1), updated both by taps and by setActivatedValues.
     */
    private Set<Integer> mActivatedValues = new HashSet<>();

    private OnCalendarViewListener mListener;

    private int mCount;
    private int mSpanCount;

    public CalendarView(Context context) {
        super(context);
        init();
    }

    public void setListener(OnCalendarViewListener listener) {
        mListener = listener;
    }

    /**
     * Replaces the whole set, then rebinds every cell so the activated states match it.
     */
    protected void setActivatedValues(Collection<Integer> values) {
        mActivatedValues.clear();
        mActivatedValues.addAll(values);

        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Returns the live set itself, so a caller's changes affect the grid directly.
     */
    protected Collection<Integer> getActivatedValues() {
        return mActivatedValues;
    }

    private void init() {
        // Read once here; later changes to what subclasses return do not reach the adapter or the
        // decoration.
        mCount = getCount();
        mSpanCount = getSpanCount();

        setLayoutManager(new GridLayoutManager(getContext(), mSpanCount));
        setHasFixedSize(true);
        setAdapter(new CalendarAdapter());
        addItemDecoration(new GridItemDecoration());
    }

    protected abstract int getCount();

    protected abstract int getSpanCount();

    protected abstract String getValueName(int value);

    class CalendarAdapter extends RecyclerView.Adapter<CalendarAdapter.DayVH> {

        @Override
        public DayVH onCreateViewHolder(ViewGroup parent, int viewType) {
            SquareTextView square = new SquareTextView(getContext());
            square.setBackgroundResource(R.drawable.bg_item_calendar_ripple);
            square.setGravity(Gravity.CENTER);
            square.setTextAppearance(getContext(), R.style.TextViewColorSecondaryCaption);

            return new DayVH(square);
        }

        @Override
        public void onBindViewHolder(DayVH holder, int position) {
            // Positions are 0-based and values 1-based: position 0 shows value 1, and a count of
            // 31 shows values 1 to 31.
            holder.bind(position + 1);
        }

        @Override
        public int getItemCount() {
            return mCount;
        }

        class DayVH extends RecyclerView.ViewHolder {

            DayVH(View itemView) {
                super(itemView);
            }

            void bind(final int value) {
                ((TextView) itemView).setText(getValueName(value));

                // Recycled views take their state from the set, not from their previous binding.
                itemView.setActivated(mActivatedValues.contains(value));

                // A fresh listener is set on each bind, so a recycled view acts on the value it
                // currently shows.
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!itemView.isActivated()) {
                            // This branch only runs for an inactive cell, so the cell becomes
                            // activated.
                            itemView.setActivated(itemView.isActivated() ? false : true);
                            mActivatedValues.add(value);
                        } else {
                            // keep at least one value activated
                            boolean onlyThisActivated = mActivatedValues.size() == 1 && mActivatedValues.contains(value);

                            // Returning here also skips the listener, so tapping the last active
                            // value reports nothing.
                            if (onlyThisActivated) {
                                return;
                            }
                            itemView.setActivated(itemView.isActivated() ? false : true);
                            mActivatedValues.remove(value);
                        }

                        if (mListener != null) {
                            // Reports the cell's new state after the set has been updated.
                            mListener.onValueStateChanged(value, itemView.isActivated());
                        }
                    }
                });
            }
        }
    }

    class GridItemDecoration extends RecyclerView.ItemDecoration {

        private final Drawable DIVIDER_H = AppManager.getDrawable(R.drawable.line_horizontal);
        private final Drawable DIVIDER_V = AppManager.getDrawable(R.drawable.line_vertical);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // Every cell gets a gap above it; onDraw paints the horizontal line into that gap.
            outRect.top = DIVIDER_H.getIntrinsicHeight();
            // Cells in the last column get no right gap, so rows don't end with an extra line.
            outRect.right = drawRightDivider(view, parent) ? DIVIDER_V.getIntrinsicWidth() : 0;
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);

            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);

                //horizontal
                DIVIDER_H.setBounds(child.getLeft(),
                        child.getTop() - DIVIDER_H.getIntrinsicHeight(),
                        child.getRight(),
                        child.getTop());
                DIVIDER_H.draw(c);

                //vertical
                if (drawRightDivider(child, parent)) {
                    // The vertical line starts at the top of the horizontal gap, so the two lines
                    // meet at the corner.
                    DIVIDER_V.setBounds(child.getRight(),
                            child.getTop() - DIVIDER_H.getIntrinsicHeight(),
                            child.getRight() + DIVIDER_V.getIntrinsicWidth(),
                            child.getBottom());
                    DIVIDER_V.draw(c);
                }
            }
        }

        private boolean drawRightDivider(View child, RecyclerView parent) {
            // With a span of 7, positions 6, 13 and 20 give (p + 1) % 7 == 0, so the last column
            // gets no right line.
            return (parent.getChildAdapterPosition(child) + 1) % mSpanCount != 0;
        }
    }

    public interface OnCalendarViewListener {
        void onValueStateChanged(int value, boolean state);
    }
}
