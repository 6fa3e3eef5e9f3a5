/*
 * Lets RecyclerView rows be swiped left, paints an accent-colored strip with a fading delete icon
 * in the space the row uncovers, and then asks for confirmation before deleting. ItemTouchHelper
 * calls getMovementFlags to decide whether a row may move, onChildDraw on each frame of the swipe,
 * and onSwiped once the swipe completes. onSwiped opens a SwipeDialog and passes its answer to the
 * listener, either deleteItem with the row's position or undoDeleteItem. The activity and the
 * listener are held only weakly, and a missing listener is replaced by a no-op one.
 */
package com.symezo.android.ui.helpers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.ui.adapters.viewholders.BaseVH;
import com.symezo.android.ui.dialogs.SwipeDialog;

import java.lang.ref.WeakReference;

import rx.Observer;

public class SwipeToDeleteItemTouchHelper extends ItemTouchHelper.Callback {

    public interface SwipeToDeleteItemTouchHelperListener {
        void deleteItem(int position);
        void undoDeleteItem();
    }

    /**
     * Returned by getListener after the real listener has been collected, so the dialog callbacks
     * can call it without a null check.
     */
    private static final SwipeToDeleteItemTouchHelperListener EMPTY_LISTENER = new SwipeToDeleteItemTouchHelperListener() {
        @Override
        public void deleteItem(int position) {

        }

        @Override
        public void undoDeleteItem() {

        }
    };

    /**
     * Weak references allow the activity and listener to be garbage collected; getActivity can
     * then return null and getListener falls back to EMPTY_LISTENER.
     */
    private WeakReference<FragmentActivity> mActivityWeakReference;
    private WeakReference<SwipeToDeleteItemTouchHelperListener> mListenerReference;
    private Paint mPaint;
    private Drawable mDelete;
    private int mPadding;

    public SwipeToDeleteItemTouchHelper(FragmentActivity activity, SwipeToDeleteItemTouchHelperListener listener) {
        mActivityWeakReference = new WeakReference<>(activity);
        mListenerReference = new WeakReference<>(listener);
        mPaint = new Paint();
        mDelete = AppManager.getDrawable(R.drawable.ic_delete_white_24dp);
        // The bounds are set once at the origin and never change; drawIcon moves the canvas
        // instead of moving the drawable.
        mDelete.setBounds(0, 0, mDelete.getIntrinsicWidth(), mDelete.getIntrinsicHeight());
        // This is the gap between the row edge and the icon. The fade formula in drawIcon also
        // subtracts it.
        mPadding = AppManager.getRes().getDimensionPixelSize(R.dimen.common_double_margin);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Only BaseVH holders that report swipe enabled get a movement flag, and that flag is LEFT
        // only. Any other holder gets 0 and cannot move.
        if (viewHolder instanceof BaseVH) {
            BaseVH vh = (BaseVH) viewHolder;

            if (vh.isSwipeEnabledForClickedView()) {
                return makeMovementFlags(0, ItemTouchHelper.LEFT);
            }
        }

        return 0;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Reordering is not supported, so onMove never reports a move.
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // The superclass applies the translation to the row, and the strip and icon are drawn on
        // the same canvas in the area the row uncovers.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        // Nothing is painted while the row is at rest or during a drag, only during a swipe with a
        // nonzero offset.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX != 0) {

            Drawable d = mDelete;
            mPaint.setColor(AppManager.getColor(R.color.accent));

            int top = viewHolder.itemView.getTop();
            int bottom = viewHolder.itemView.getBottom();
            int right = viewHolder.itemView.getRight();
            // This centers the icon vertically. For example, top 100, bottom 196 and an icon
            // height of 24 give 100 + (96 - 24) / 2 = 136.
            int midVertical = top + ((bottom - top - d.getIntrinsicHeight()) / 2);

            if (dX > 0) {

                // translate right
                c.drawRect(0, top, dX, bottom, mPaint);

                // The icon appears only after the uncovered width exceeds the padding plus the
                // icon width, so it is never clipped by the row.
                if (dX - mPadding > d.getIntrinsicWidth()) {

                    int imgL = mPadding;
                    int maxAlphaDx = d.getIntrinsicWidth();
                    drawIcon(c, d, imgL, midVertical, dX, maxAlphaDx);
                }

            } else {

                // translate left
                c.drawRect(right + dX, top, right, bottom, mPaint);

                // dX is negative here, so -dX is the uncovered width measured from the right edge.
                if (-dX - mPadding > d.getIntrinsicWidth()) {

                    // The icon sits mPadding in from the right edge. For example, right 1080,
                    // padding 32 and icon width 48 give x = 1000.
                    int imgL = right - mPadding - d.getIntrinsicWidth();
                    int maxAlphaDx = d.getIntrinsicWidth();
                    drawIcon(c, d, imgL, midVertical, -dX, maxAlphaDx);
                }
            }
        }
    }

    // Draws the icon at (x, y), fading it in as the swipe distance grows past the padding
    private void drawIcon(Canvas c, Drawable d, int x, int y, float distance, int maxAlphaDx) {
        // save and restore keep the translate from affecting anything drawn on this canvas
        // afterwards.
        c.save();
        c.translate(x, y);
        // Alpha rises from 0 to 255 over one icon width past the show threshold. With padding 32
        // and icon width 48, a distance of 80 gives 0, 104 gives 127, and 128 or more gives 255.
        d.setAlpha((int) Math.min(255.0F, 255.0F * ((distance - mPadding - maxAlphaDx) / maxAlphaDx)));
        d.draw(c);
        c.restore();
    }

    @Override
    public void onSwiped(final RecyclerView.ViewHolder viewHolder, final int direction) {
        // The position is captured before the dialog opens, because the answer arrives later and
        // uses this value.
        final int position = viewHolder.getAdapterPosition();

        FragmentActivity activity = getActivity();
        // If the activity has already been collected, no dialog is shown and neither listener
        // method is called.
        if (activity != null) {
            SwipeDialog.swipe(activity, AppManager.getString(R.string.do_you_want_to_delete), AppManager.getString(R.string.swipe_dialog_warning)).subscribe(new Observer<Integer>() {

                // This records that a confirm or cancel has already been received, so a later
                // dismissal does not undo a second time.
                private boolean isHandled = false;

                @Override
                public void onCompleted() {

                }

                // Errors are ignored, so neither delete nor undo is sent.
                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(Integer flag) {
                    // 1 = confirm, 0 = cancel, -1 = dismissed
                    if (flag == 1) {
                        // The listener is looked up when the answer arrives, not when the swipe
                        // happens, so a listener collected in between gets the no-op fallback.
                        getListener().deleteItem(position);
                        isHandled = true;
                    } else if (flag == 0) {
                        getListener().undoDeleteItem();
                        isHandled = true;
                    } else if (!isHandled && flag == -1) {
                        getListener().undoDeleteItem();
                    }

                }
            });
        }
    }

    private FragmentActivity getActivity() {
        return mActivityWeakReference.get();
    }

    private SwipeToDeleteItemTouchHelperListener getListener() {
        SwipeToDeleteItemTouchHelperListener listener = mListenerReference.get();
        return listener != null ? listener : EMPTY_LISTENER;
    }
}
