/*
 * Shows an item's check list in a RecyclerView, where the user can reorder entries by dragging,
 * delete them by swiping with a confirmation dialog, and hand the edited model back through
 * ResultListener on navigation. The ItemViewModel comes from saved state or arguments. If its id
 * is positive, two loaders fill it from the data provider, and the adapter is attached only once
 * both reads are done. A nested ItemController subclass receives adapter events and edits the
 * shared model, while ItemTouchListener turns gestures into moves and deletions on the adapter.
 * The controller is created in onAttach and created again in onViewCreated after onDestroyView has
 * cleared it.
 */
package com.symezo.android.ui.fragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.commons.Constants;
import com.symezo.android.ui.activities.BaseActivity;
import com.symezo.android.ui.adapters.CheckListAdapter;
import com.symezo.android.ui.adapters.viewholders.BaseVH;
import com.symezo.android.ui.controllers.ItemController;
import com.symezo.android.ui.dialogs.SwipeDialog;
import com.symezo.android.ui.models.CheckItemModel;
import com.symezo.android.ui.models.ItemViewModel;
import com.symezo.android.utils.SystemUtils;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.Observer;

public class CheckListFragment extends BaseFragmentWithLoader {

    public final static String TAG = CheckListFragment.class.getSimpleName();

    /**
     * The model is stored under "KEY_MODEL", the same key that onCreate reads and
     * onSaveInstanceState writes.
     */
    public static CheckListFragment newInstance(ItemViewModel model) {
        CheckListFragment fragment = new CheckListFragment();
        Bundle args = new Bundle();
        args.putParcelable("KEY_MODEL", model);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set by ButterKnife.inject in onViewCreated and set back to null by the view injector's
     * reset.
     */
    RecyclerView mRecyclerView;

    private CheckListAdapter mAdapter;
    private CheckListFragmentItemController mItemController;

    /**
     * Shared by reference with the adapter and the controller. It is replaced in onCreate when a
     * bundle exists, so both must take it after onCreate.
     */
    private ItemViewModel mModel = new ItemViewModel();

    /**
     * Starts as an empty reference, so getResultListener returns null instead of failing when the
     * host is not a ResultListener. Being weak, it does not keep the host alive.
     */
    private WeakReference<ResultListener> mResultListener = new WeakReference<>(null);

    //---------------------------------------------------------------------------------------------
    // Fragment lifecycle
    //---------------------------------------------------------------------------------------------

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created here rather than in onCreate, because onCreate already calls setModel on it.
        mItemController = new CheckListFragmentItemController((BaseActivity) getActivity(), this);
        // Only hosts that implement ResultListener get the model back.
        if (context instanceof ResultListener) mResultListener = new WeakReference<>((ResultListener) context);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The controller is dropped together with the view. onViewCreated builds a new one if the
        // view is created again.
        mItemController.onFragmentDestroyed();
        mItemController = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over arguments, so edits made before recreation are kept.
        Bundle b = savedInstanceState != null ? savedInstanceState : getArguments();
        if (b != null) mModel = b.getParcelable("KEY_MODEL");
        mItemController.setModel(mModel);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("KEY_MODEL", mModel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_check_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);
        // Non-null on the first pass, since onAttach set it. It is null when the view is recreated
        // after onDestroyView.
        if (mItemController == null) {
            mItemController = new CheckListFragmentItemController((BaseActivity) getActivity(), this);
            mItemController.setModel(mModel);
        }

        toolbarView.setTitle(getString(2131296781));
        toolbarView.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation only passes the model to the result listener; this controller's
                // onBackPressed does nothing else.
                mItemController.onBackPressed();
            }
        });

        // The adapter reads the shared mModel, so the controller's edits to the model appear on
        // the next refresh.
        mAdapter = new CheckListAdapter(mModel);
        mAdapter.setItemAdapterListener(mItemController);
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // ItemTouchListener uses mAdapter and mItemController, so both must already be set at this
        // point.
        ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchListener());
        touchHelper.attachToRecyclerView(mRecyclerView);

        // A positive id means a stored item must be loaded first. Otherwise the in-memory model is
        // shown at once.
        if (mModel.getId() > 0) initLoaders(); else updateView();
    }

    //---------------------------------------------------------------------------------------------
    // Loader
    //---------------------------------------------------------------------------------------------

    // Loader 0 reads the item, loader 1 reads its check list
    @Override
    protected Cursor getCursor(int loader, Bundle args) {
        switch (loader) {
            case 0 : return AppManager.getInstance().getUIDataProvider().getItemByLocalId(mModel.getId());
            case 1 :
                // Reads the rows whose parent is this item, using the CHECK_LIST projection.
                return AppManager.getInstance().getUIDataProvider()
                        .makeListBuilder()
                        .projection(Constants.Item.Projections.CHECK_LIST)
                        .parentId(mModel.getId())
                        .appendSort(3)
                        .build();
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 0 :
                // Each loader fills one half of the model and sets the matching read flag that is
                // checked below.
                mModel.readItem(data);
                break;
            case 1 :
                mModel.readCheckList(data);
                break;
        }
        // Each loader is destroyed after its single delivery, so no further results arrive for it.
        getLoaderManager().destroyLoader(loader.getId());
        // The view is refreshed only after both reads, whatever order they finish in. For example,
        // if the item arrives first nothing happens, and updateView runs when the check list
        // arrives.
        if (mModel.isItemRead() && mModel.isCheckListRead()) updateView();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    //---------------------------------------------------------------------------------------------
    // Result listener
    //---------------------------------------------------------------------------------------------

    public interface ResultListener {
        void onResult(ItemViewModel model);
    }

    public ResultListener getResultListener() { return mResultListener.get(); }

    private void updateView() {
        // The first call attaches the adapter; later calls only refresh it.
        if (mRecyclerView.getAdapter() == null) mRecyclerView.setAdapter(mAdapter);
        else mAdapter.notifyDataSetChanged();
    }

    private void initLoaders() {
        // Ids 0 and 1 match the cases in getCursor and onLoadFinished, and this fragment receives
        // the callbacks.
        getLoaderManager().initLoader(0, null, this);
        getLoaderManager().initLoader(1, null, this);
    }

    //---------------------------------------------------------------------------------------------
    // ItemController
    //---------------------------------------------------------------------------------------------

    private class CheckListFragmentItemController extends ItemController {

        CheckListFragmentItemController(BaseActivity activity, BaseFragment fragment) {
            super(activity, fragment);
        }

        public void onBackPressed() {
            // getFragment is checked before the cast to reach getResultListener.
            if (getFragment() instanceof CheckListFragment) {
                CheckListFragment.ResultListener l = ((CheckListFragment) getFragment()).getResultListener();
                // The listener is null when the host is not a ResultListener or has already been
                // collected.
                if (l != null) l.onResult(getModel());
            }
        }

        @Override
        public void onCheckItemBackDeleted(CheckItemModel checkItem) {
            // An empty entry is removed on back-delete only while another entry remains. With a
            // size of 1, the last entry is kept.
            if (TextUtils.isEmpty(checkItem.getText()) && getModel().getCheckList().size() > 1)
                getModel().removeCheck(checkItem);
        }

        @Override
        public void onCheckItemFocusLost(CheckItemModel checkItem) {
            super.onCheckItemFocusLost(checkItem);
            // An entry still empty when it loses focus is removed after the base handling runs,
            // with no check on list size.
            if (TextUtils.isEmpty(checkItem.getText())) onRemoveCheckItem(checkItem);
        }

        @Override
        public void onCheckItemAdded(int pos) {
            super.onCheckItemAdded(pos);
            // Scrolls so the newly added entry is shown.
            scrollToItem(pos);
        }

        @Override
        public void onCheckChangedClick(CheckItemModel checkItem, boolean isDone) {
            getModel().checkChange(checkItem, isDone);
        }

        /**
         * Scrolls only when the position is outside the fully visible range. Above the first
         * visible row, it offsets by the status bar height when the status bar is translucent, so
         * the row does not sit under it. Below the last visible row, it does a plain scroll.
         */
        private void scrollToItem(int position) {
            LinearLayoutManager lm = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            if (lm.findFirstCompletelyVisibleItemPosition() > position) {
                if (SystemUtils.isStatusTranslucent(getActivity()))
                    lm.scrollToPositionWithOffset(position, SystemUtils.getStatusBarHeight());
                else lm.scrollToPosition(position);
            }
            else if (lm.findLastCompletelyVisibleItemPosition() < position)
                mRecyclerView.scrollToPosition(position);
        }
    }

    //---------------------------------------------------------------------------------------------
    // Item Touch helper callback
    //---------------------------------------------------------------------------------------------

    private class ItemTouchListener extends  ItemTouchHelper.Callback {

        private Paint mPaint = new Paint();

        /**
         * Icon drawn behind a row while it is swiped, with mPadding as its gap from the row edge.
         */
        private Drawable mDelete = AppManager.getDrawable(2130837775);
        private int mPadding;

        ItemTouchListener() {
            // Bounds start at the origin, so after the canvas is translated the icon draws at (x,
            // y).
            mDelete.setBounds(0, 0, mDelete.getIntrinsicWidth(), mDelete.getIntrinsicHeight());
            mPadding = AppManager.getRes().getDimensionPixelSize(2131362030);
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Only BaseVH rows can move, and only when the touched view allows drag or swipe.
            // Returning 0 disables both.
            if (viewHolder instanceof BaseVH) {
                BaseVH holder = (BaseVH) viewHolder;
                if (holder.isDragEnabledForClickedView() || holder.isSwipeEnabledForClickedView())
                    return holder.getMovementFlags();
                else return 0;
            } else return 0;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return true;
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // The moved row is drawn by super first; the coloured strip and icon are drawn after
            // it.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            // Draws only during a swipe while the row is actually offset.
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX != 0) {
                Drawable delete = mDelete;
                mPaint.setColor(AppManager.getColor(2131689480));

                int top = viewHolder.itemView.getTop();
                int bottom = viewHolder.itemView.getBottom();
                int viewRight = viewHolder.itemView.getRight();
                int rowHeight = bottom - top;
                int iconHeight = delete.getIntrinsicHeight();
                // Centres the icon vertically. For example, a row height of 100 and an icon height
                // of 40 give y = top + 30.
                int y = top + (rowHeight - iconHeight)/2;

                if (dX > 0) {
                    // A right swipe fills the uncovered strip from the left edge to dX.
                    c.drawRect(0, top, dX, bottom, mPaint);
                    // The icon appears only once the strip is wider than the padding plus the icon
                    // width.
                    if (dX - mPadding > delete.getIntrinsicWidth()) {
                        int x = mPadding;
                        int width = delete.getIntrinsicWidth();
                        // Alpha rises from 0 to 255 as the strip grows by one more icon width.
                        // With padding 16, width 24 and dX 52, the ratio is 12/24 = 0.5, giving
                        // alpha 127. From dX 64 on, alpha is capped at 255.
                        float alpha = Math.min(255f, 255 * ((dX - mPadding - width) / width));
                        // save and restore keep the translation from affecting later drawing on
                        // this canvas.
                        c.save();
                        c.translate(x, y);
                        delete.setAlpha((int) alpha);
                        delete.draw(c);
                        c.restore();
                    }
                } else {
                    // For a left swipe dX is negative, so the strip runs from viewRight + dX to
                    // the right edge.
                    c.drawRect(viewRight + dX, top, viewRight, bottom, mPaint);
                    if (-dX - mPadding > delete.getIntrinsicWidth()) {
                        // Places the icon mPadding away from the right edge.
                        int x = viewRight - mPadding - delete.getIntrinsicWidth();
                        int width = delete.getIntrinsicWidth();
                        float alpha = Math.min(255f, 255 * ((-dX - mPadding - width) / width));
                        c.save();
                        c.translate(x, y);
                        delete.setAlpha((int) alpha);
                        delete.draw(c);
                        c.restore();
                    }
                }
            }
        }

        @Override
        public boolean onMove(RecyclerView recyclerView,
                              RecyclerView.ViewHolder viewHolder,
                              RecyclerView.ViewHolder target) {

            // Rows can only be reordered within the same view type, and only among check rows.
            int from = mAdapter.getItemViewType(viewHolder.getAdapterPosition());
            int to = mAdapter.getItemViewType(target.getAdapterPosition());
            if (from != to || !mAdapter.isTypeCheck(from)) return false;
            CheckItemModel draggedItem = mAdapter.getCheckItemModel(viewHolder.getAdapterPosition());
            CheckItemModel targetItem = mAdapter.getCheckItemModel(target.getAdapterPosition());
            // A done entry and an undone entry never swap places with each other.
            if (draggedItem != null && targetItem != null && draggedItem.isDone() != targetItem.isDone()) return false;

            // Adapter positions are converted to positions within the type before the controller
            // gets them. Returning true tells ItemTouchHelper the move took place.
            int fromPos = mAdapter.getTypedPosition(viewHolder.getAdapterPosition());
            int toPos = mAdapter.getTypedPosition(target.getAdapterPosition());
            mItemController.onCheckMoved(fromPos, toPos);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // The position is captured now because the dialog answers later.
            final int position = viewHolder.getAdapterPosition();

            // The dialog's emitted results decide whether the swiped row is deleted or restored.
            Observable<Integer> observable = SwipeDialog.swipe(getActivity(), AppManager.getString(2131296498), AppManager.getString(2131296486));

            observable.subscribe(new Observer<Integer>() {

                // Set once a 1 or 0 has been handled, so a later -1 does not undo a second time.
                private boolean isHandled = false;

                @Override
                public void onCompleted() {}

                @Override
                public void onError(Throwable e) {}

                // 1 deletes the item, 0 undoes the swipe, -1 undoes it if no choice was handled yet
                @Override
                public void onNext(Integer result) {
                    if (result == 1) {
                        mAdapter.deleteItem(position);
                        isHandled = true;
                    } else if (result == 0) {
                        mAdapter.undoDeleteItem();
                        isHandled = true;
                    } else if (!isHandled && result == -1) {
                        mAdapter.undoDeleteItem();
                    }
                }
            });
        }
    }
}
