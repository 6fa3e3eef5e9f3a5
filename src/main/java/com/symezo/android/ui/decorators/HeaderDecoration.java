/*
 * Draws section headers in a RecyclerView with a LinearLayoutManager. It reserves space above the
 * first item of each section and paints header views there, optionally keeping the current
 * section's header pinned at the top. The adapter supplies header ids, view types and holders.
 * getItemOffsets creates, measures and caches headers by view type and id, while mHeadersPos maps
 * positions to ids. onDraw paints the cached headers and onDrawOver the pinned one. Any adapter
 * change clears the caches so they are rebuilt on the next layout.
 */
package com.symezo.android.ui.decorators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.symezo.android.ui.adapters.BaseRecyclerViewAdapter;

import java.util.Map;
import java.util.TreeMap;

/**
 * Adds headers for recycler view
 */
public class HeaderDecoration extends RecyclerView.ItemDecoration {
	/**
	 * Header holders grouped first by view type, then by header id; getRecycledHeader creates each
	 * inner array on first use.
	 */
	protected SparseArrayCompat<SparseArray<RecyclerView.ViewHolder>> mHeaders = new SparseArrayCompat<>();
	/**
	 * Adapter position of each section's first item mapped to its header id. Sorting lets
	 * lowerEntry find the nearest earlier section start.
	 */
	protected TreeMap<Integer, Integer> mHeadersPos = new TreeMap<>();
	protected Context mContext;
	protected HeaderAdapter mAdapter;
	protected boolean mStickyHeaders = true;
	protected boolean mReverseLayout = false;
	protected RecyclerView.ViewHolder mStickyHeader;
	/**
	 * mStickyId holds the header id currently pinned. Its default 0 matches the reset in
	 * onDataChanged and means no header is pinned.
	 */
	protected int mStickyId, mStickyHeaderOffset = -1;
	/**
	 * View type of the pinned holder; when it changes, a new holder is created instead of
	 * rebinding the old one.
	 */
	private int mStickyViewType;

	protected HeaderDecoration(HeaderAdapter headerAdapter, boolean reverseLayout, Context context) {
		// Holds the application context rather than the context passed in.
		mContext = context.getApplicationContext();
		mAdapter = headerAdapter;
		mReverseLayout = reverseLayout;
	}

	/**
	 * Sets up this {@link HeaderDecoration} for the provided
	 * {@link RecyclerView} and sets the adapter to it.
	 * Headers are updated on data changes.
	 * <p/>
	 * Headers are docked to top by default.
	 * If you want them to move with content, use
	 * {@link #apply(RecyclerView, HeaderAdapter, boolean)}.
	 *
	 * @param recyclerView  RecyclerView to apply on
	 * @param headerAdapter HeaderAdapter, where you create
	 *                      and bind your headers
	 */
	public static void apply(RecyclerView recyclerView, HeaderAdapter headerAdapter) {
		apply(recyclerView, headerAdapter, true);
	}

	/**
	 * Sets up this {@link HeaderDecoration} for the provided
	 * {@link RecyclerView} and sets the adapter to it.
	 * Headers are updated on data changes.
	 *
	 * @param recyclerView  RecyclerView to apply on
	 * @param headerAdapter HeaderAdapter, where you create
	 *                      and bind your headers
	 * @param stickyHeaders false if you want headers to move with content
	 */
	public static void apply(RecyclerView recyclerView, HeaderAdapter headerAdapter, boolean stickyHeaders) {
		// Only linear layouts are handled. For any other layout manager the call does nothing, not
		// even setting the adapter.
		if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
			LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
			// Reverse layout is read once here, so changing it later on the layout manager is not
			// seen.
			final HeaderDecoration headerDecoration = new HeaderDecoration(headerAdapter, layoutManager.getReverseLayout(), recyclerView.getContext());
			headerDecoration.mStickyHeaders = stickyHeaders;
			recyclerView.setAdapter(headerAdapter);
			recyclerView.addItemDecoration(headerDecoration);

			// Every kind of change clears the cached headers, because cached positions and ids may
			// no longer line up with the data.
			headerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
				@Override
				public void onChanged() {
					headerDecoration.onDataChanged();
				}

				@Override
				public void onItemRangeChanged(int positionStart, int itemCount) {
					headerDecoration.onDataChanged();
				}

				@Override
				public void onItemRangeInserted(int positionStart, int itemCount) {
					headerDecoration.onDataChanged();
				}

				@Override
				public void onItemRangeRemoved(int positionStart, int itemCount) {
					headerDecoration.onDataChanged();
				}

				@Override
				public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
					headerDecoration.onDataChanged();
				}
			});
		}
	}

	@Override
	public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
		super.onDraw(canvas, parent, state);

		// With sticky headers the first visible child is skipped, because onDrawOver paints its
		// section header as the pinned one.
		int i = mStickyHeaders ? 1 : 0;
		int childCount = parent.getChildCount();
		for (; i < childCount; i++) {
			View child = parent.getChildAt(i);
			int pos = parent.getChildAdapterPosition(child);
			Integer id = mHeadersPos.get(pos);
			if (id != null) {
				// Only headers cached by getItemOffsets are drawn; a position without a cached
				// holder is skipped.
				View header = getView(pos, id);
				if (header != null) {
					// Places the header in the gap getItemOffsets reserved, which equals its
					// measured height. Example: a child top of 200 and a header height of 48 draw
					// the header from 152 to 200.
					int top = parent.getChildAt(i).getTop() - header.getHeight();
					canvas.save();
					canvas.translate(0, top);
					header.draw(canvas);
					canvas.restore();
				}
			}
		}
	}

	@Override
	public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {

		// Skipped while predictive animations run, since child positions then do not match the
		// final layout.
		if (parent.getChildCount() == 0 || state.willRunPredictiveAnimations())
			return;

		if (mStickyHeaders) {

			updateStickyHeader(parent);

			if (mStickyHeader != null) {
				int stickyHeight = mStickyHeader.itemView.getHeight(), offset = 0;
				// Push-up effect: once the first child is partly off screen, the second child's
				// header pushes the pinned header up. That header is recognised by the child's top
				// differing from its decorated top. Example: sticky height 40 and second child top
				// 60, which is under 80, give offset 60 - 80 = -20, so the pinned header ends
				// where the next one begins.
				if (parent.getChildAt(0).getTop() < 0 && parent.getChildCount() > 1) {
					View prevHeader = parent.getChildAt(1);
					int prevHeaderTop = prevHeader.getTop();
					if (prevHeaderTop != parent.getLayoutManager().getDecoratedTop(prevHeader) && prevHeaderTop < stickyHeight * 2) {
						offset = prevHeaderTop - stickyHeight * 2;
					}
				}
				canvas.save();
				canvas.translate(0, offset);
				mStickyHeader.itemView.draw(canvas);
				canvas.restore();
			}
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int pos = parent.getChildAdapterPosition(view);
		// Offsets are cleared first, so an item that starts no section gets none.
		outRect.top = outRect.bottom = outRect.left = outRect.right = 0;

		// Nothing is reserved during pre-layout or when there are no children, since
		// getRecycledHeader reads the first and last visible children.
		if (parent.getChildCount() == 0 || state.isPreLayout()) {
			return;
		}
		if (hasNewHeader(pos)) {
			// Creates and caches the header (save true) so onDraw can find it; the reserved top
			// equals its measured height.
			RecyclerView.ViewHolder header = createHeader(parent, pos, true, false);
			outRect.top = header.itemView.getHeight();
		}
	}

	protected void updateStickyHeader(RecyclerView parent) {
		if (parent.getChildCount() == 0 || mHeadersPos.isEmpty()) {
			return;
		}

		View firstVisible = parent.getChildAt(0);
		int firstVisiblePos = parent.getChildAdapterPosition(firstVisible);
		Integer id;

		// The pinned header is that of the first visible item's section: either that item starts a
		// section, or lowerEntry gives the closest earlier cached start. Example: with sections at
		// 0, 10 and 25 and first visible position 17, the entry for 10 is used.
		if (mHeadersPos.containsKey(firstVisiblePos)) {
			id = mHeadersPos.get(firstVisiblePos);
		} else {
			Map.Entry<Integer, Integer> nextHeadEntry = mHeadersPos.lowerEntry(firstVisiblePos);

			// No cached section start precedes it, so the current pinned header stays.
			if (nextHeadEntry == null) {
				return;
			} else {
				id = nextHeadEntry.getValue();
			}
		}

		// Still the same section, so the existing pinned holder is left as it is.
		if (id == null || id == mStickyId) {
			return;
		}

		mStickyId = id;
		// The pinned holder is never stored in the caches. A holder of the same view type is
		// rebound to the new position; otherwise a new one is created.
		if (mStickyHeader == null || mStickyViewType != getViewType(firstVisiblePos)) {
			mStickyViewType = getViewType(firstVisiblePos);
			mStickyHeader = createHeader(parent, firstVisiblePos, false, true);
		} else {
			mAdapter.onBindStickyHeaderViewHolder(mStickyHeader, firstVisiblePos);
		}
	}

	protected RecyclerView.ViewHolder getViewHolder(int pos, int id) {
		// Looks up by pos's view type and the given id; returns null when either level is missing.
		SparseArray<RecyclerView.ViewHolder> ids = mHeaders.get(getViewType(pos));
		return ids == null ? null : ids.get(id);
	}

	protected View getView(int pos, int id) {
		RecyclerView.ViewHolder holder = getViewHolder(pos, id);
		return holder == null ? null : holder.itemView;
	}

	protected int getViewType(int pos) {
		return mAdapter.getHeaderViewType(pos);
	}

	/**
	 * getRecycledHeader runs first and creates the view type's array when absent, which saveHeader
	 * relies on. Measuring comes after binding, so the size reflects the bound content.
	 */
	protected RecyclerView.ViewHolder createHeader(RecyclerView parent, int pos, boolean save, boolean isSticky) {

		final int viewType = getViewType(pos);
		RecyclerView.ViewHolder holder = getRecycledHeader(parent, viewType);
		if (holder == null) {
			holder = mAdapter.onCreateHeaderViewHolder(parent, pos);
		}
		if (save) {
			saveHeader(holder, viewType, pos);
		}
		if (isSticky) {
			mAdapter.onBindStickyHeaderViewHolder(holder, pos);
		} else {
			mAdapter.onBindHeaderViewHolder(holder, pos);
		}
		measureView(parent, holder.itemView);
		return holder;
	}

	protected void measureView(RecyclerView parent, View view) {
		int widthMeasureSpec, heightMeasureSpec;
		// A header without layout params gets the parent's defaults, because the measure specs
		// below read its width and height.
		if (view.getLayoutParams() == null) {
			view.setLayoutParams(parent.generateLayoutParams(null));
		}
		// Width is fixed to the parent's width less horizontal padding. Height is unspecified, so
		// the header takes the height it asks for.
		widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
		heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
		int childWidth = ViewGroup.getChildMeasureSpec(widthMeasureSpec,
				parent.getPaddingLeft() + parent.getPaddingRight(), view.getLayoutParams().width);
		int childHeight = ViewGroup.getChildMeasureSpec(heightMeasureSpec,
				parent.getPaddingTop() + parent.getPaddingBottom(), view.getLayoutParams().height);

		view.measure(childWidth, childHeight);
		// Laid out at 0,0 only to give it a size; drawing places it by translating the canvas.
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	}

	protected void saveHeader(RecyclerView.ViewHolder holder, int viewType, int pos) {
		SparseArray<RecyclerView.ViewHolder> ids = mHeaders.get(viewType);
		final int id = mAdapter.getHeaderId(pos);
		// Replaces any holder already saved under the same id for this view type.
		ids.put(id, holder);
		mHeadersPos.put(pos, id);
	}

	private RecyclerView.ViewHolder getRecycledHeader(RecyclerView parent, int viewType) {

		RecyclerView.ViewHolder holder = null;
		int childSize = parent.getChildCount();
		// Reads child 0 and the last child; getItemOffsets calls this only when there is at least
		// one child.
		int firstVisPos = parent.getChildAdapterPosition(parent.getChildAt(0));
		int lastVisPos = parent.getChildAdapterPosition(parent.getChildAt(childSize - 1));

		SparseArray<RecyclerView.ViewHolder> ids = mHeaders.get(viewType);
		if (ids == null) {
			// First header of this view type: an empty array is created and null is returned, so a
			// new holder is made.
			mHeaders.put(viewType, new SparseArray<RecyclerView.ViewHolder>(2 * childSize + 1));
		} else {

			// reuse the first header scrolled above the screen, otherwise the last one below it
			Map.Entry<Integer, Integer> entry = mHeadersPos.firstEntry();
			// If the lowest cached position is not above the screen, the highest is tried. If that
			// is not below the screen either, no header is taken.
			if (entry.getKey() >= firstVisPos) {
				entry = mHeadersPos.lastEntry();
				if (entry.getKey() <= lastVisPos) {
					return holder;
				}
			}
			// The pinned header is never taken. The holder is null when the chosen id was saved
			// under another view type, and a new one is then created.
			if (entry.getValue() != mStickyId) {
				holder = ids.get(entry.getValue());
				ids.remove(entry.getValue());
			}
		}
		return holder;
	}

	protected boolean hasNewHeader(int pos) {
		boolean hasNewHeader;
		int headerId = mAdapter.getHeaderId(pos);

		// A section starts where the id is non-zero and differs from the item before it, or the
		// item after it in reverse layout. Example: ids 0,5,5,7 in normal order start sections at
		// positions 1 and 3; position 0 gets none because its id is 0.
		if (!mReverseLayout) {
			if (pos > 0) {
				hasNewHeader = headerId != 0 && headerId != mAdapter.getHeaderId(pos - 1);
			} else {
				hasNewHeader = headerId != 0;
			}
		} else if (pos < mAdapter.getItemCount() - 1) {
			hasNewHeader = headerId != 0 && headerId != mAdapter.getHeaderId(pos + 1);
		} else {
			hasNewHeader = headerId != 0;
		}

		return hasNewHeader;
	}

	protected void onDataChanged() {
		// Drops every cached holder and the pinned one; mStickyId returns to 0, so the next
		// updateStickyHeader sees any section as new.
		mHeaders.clear();
		mHeadersPos.clear();
		mStickyHeader = null;
		mStickyId = 0;
	}

	public static abstract class HeaderAdapter<VH extends RecyclerView.ViewHolder> extends BaseRecyclerViewAdapter<VH> {

		/**
		 * Id of the section pos belongs to; 0 means the item has no header.
		 */
		public abstract int getHeaderId(int pos);

		/**
		 * Override if you have a custom layout for header
		 */
		public int getHeaderViewType(int pos) {
			// All headers share one view type by default, so any cached holder can be reused for
			// another section.
			return 0;
		}

		public abstract RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int pos);

		public abstract void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int pos);

		/**
		 * Binds the pinned holder, which is separate from the holders drawn between items.
		 */
		public abstract void onBindStickyHeaderViewHolder(RecyclerView.ViewHolder holder, int pos);
	}
}
