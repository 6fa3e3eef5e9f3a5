/*
 * Adapter for an item's checklist: position 0 shows the item content, positions 1 to n show the n
 * check items, and position n+1 shows a row for adding a new check item. mCheckItems is a local
 * copy of the model's check list that every position mapping reads, so it has to match the model
 * before the RecyclerView is notified. onModelChanged handles model events on the main thread,
 * sets requestFocus flags on the item to focus, and picks between targeted and full notifications;
 * other events and view types go to the base adapter.
 */
package com.symezo.android.ui.adapters;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symezo.android.ui.adapters.viewholders.BaseVH;
import com.symezo.android.ui.adapters.viewholders.CheckItemVH;
import com.symezo.android.ui.adapters.viewholders.ContentVH;
import com.symezo.android.ui.adapters.viewholders.NewCheckItemVH;
import com.symezo.android.ui.interfaces.ItemAdapterListener;
import com.symezo.android.ui.models.CheckItemModel;
import com.symezo.android.ui.models.ItemViewModel;
import com.symezo.android.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class CheckListAdapter extends BaseAttachmentAdapter<ItemViewModel, ItemAdapterListener> {
    private final static int VIEW_TYPE_CONTENT       = 0;
    private final static int VIEW_TYPE_CHECK         = 1;
    private final static int VIEW_TYPE_NEW_CHECK_ITEM = 2;

    /**
     * Local copy of the model's check list; it changes only through updateCheckItems and the
     * removal branch of onModelChanged.
     */
    private final List<CheckItemModel> mCheckItems = new ArrayList<>();

    public CheckListAdapter(ItemViewModel attachmentsModel) {
        super(attachmentsModel);

        // mCheckItems is initialized only after the superclass constructor returns, so it is
        // filled here.
        updateCheckItems();
    }

    @Override
    public BaseVH onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        BaseVH vh;
        switch (viewType) {
            case VIEW_TYPE_CONTENT:
                vh = new ContentVH(wrapWithFrameLayout(layoutInflater.inflate(2130968774, parent, false)));
                break;
            case VIEW_TYPE_CHECK:
                vh = new CheckItemExtendedVH(wrapWithFrameLayout(layoutInflater.inflate(2130968772, parent, false)));
                break;
            case VIEW_TYPE_NEW_CHECK_ITEM:
                vh = new NewCheckItemExtendedVH(wrapWithFrameLayout(layoutInflater.inflate(2130968782, parent, false)));
                break;
            default:
                vh = super.onCreateViewHolder(parent, viewType);
                break;
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(BaseVH holder, int position) {
        switch (getItemViewType(position)) {
            case VIEW_TYPE_CONTENT:
                ((ContentVH) holder).bind(mItemModel, mItemAdapterListener);
                applyBackground(holder, position);
                break;
            case VIEW_TYPE_CHECK:
                ((CheckItemExtendedVH) holder).bind(mCheckItems.get(getTypedPosition(position)),
                        mItemModel, mCheckItems, mItemAdapterListener);
                applyBackground(holder, position);
                break;
            case VIEW_TYPE_NEW_CHECK_ITEM:
                ((NewCheckItemExtendedVH) holder).bind(mItemModel, mCheckItems, mItemAdapterListener);
                applyBackground(holder, position);
                break;
            default:
                super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 check items, 0 is the content row, 1 to 3 are check rows, and 4 is the new-item
        // row.
        return position == 0 ?
                VIEW_TYPE_CONTENT : position - 1 < mCheckItems.size() ?
                VIEW_TYPE_CHECK : VIEW_TYPE_NEW_CHECK_ITEM;
    }

    @Override
    public int getItemCount() {
        // One content row and one new-item row always surround the check items, so an empty list
        // still shows 2 rows.
        return mCheckItems.size() + 2;
    }

    @Override
    public void onModelChanged(int what, Object object) {
        // Events from other threads are logged and dropped, without touching the list or notifying
        // the view.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Timber.e("Model observer notified changed not in main thread");
            return;
        }

        switch (what) {
            case 9:
                // The list is reloaded first so that the item's index, and every position derived
                // from it, match the model.
                CheckItemModel checkItem = (CheckItemModel) object;

                updateCheckItems();

                int indexToScrollTo = mCheckItems.indexOf(checkItem);
                // Clears every requestFocus flag, so at most the item found here carries it.
                for (CheckItemModel check : mCheckItems) {
                    check.requestFocus = false;
                }
                if (indexToScrollTo >= 0) {
                    mCheckItems.get(indexToScrollTo).requestFocus = true;
                    int adapterPos = getUnTypedPosition(VIEW_TYPE_CHECK, indexToScrollTo);

                    // The reloaded list has the new row at adapterPos. Every check row is rebound
                    // so rows that lost the focus flag are redrawn too.
                    notifyItemInserted(adapterPos);
                    notifyItemRangeChanged(getUnTypedPosition(VIEW_TYPE_CHECK, 0), mCheckItems.size());

                    if (mItemAdapterListener != null) {
                        mItemAdapterListener.onCheckItemAdded(adapterPos);
                    }
                } else {
                    // The item is not in the reloaded list, so no single position can be named.
                    notifyDataSetChanged();
                }
                break;
            case 10:
                CheckItemModel removedItem = (CheckItemModel) object;
                // This branch removes the item from the local copy only, without reloading from
                // the model.
                int index = mCheckItems.indexOf(removedItem);
                if (index >= 0) {
                    mCheckItems.remove(index);

                    // Focus moves to the item before the removed one; removing index 0 gives -1,
                    // so no item is flagged.
                    int idx = index - 1;
                    if (idx >= 0 && idx < mCheckItems.size()) {
                        mCheckItems.get(idx).requestFocus = true;
                    }

                    if (mItemAdapterListener != null) {
                        mItemAdapterListener.onCheckItemRemoved();
                    }
                    notifyDataSetChanged();
                }
                break;
            case 11:
                updateCheckItems();
                // With no check items there is no range to rebind, so all rows are refreshed.
                if (mCheckItems.isEmpty()) {
                    notifyDataSetChanged();
                } else {
                    notifyItemRangeChanged(getUnTypedPosition(VIEW_TYPE_CHECK, 0), mCheckItems.size());
                }
                break;
            default:
                super.onModelChanged(what, object);
                break;
        }
    }

    @Override
    protected View wrapWithFrameLayout(View view) {
        return view;
    }

    public CheckItemModel getCheckItemModel(int position) {
        // Returns null when the mapped index is not below the list size, e.g. for the new-item row
        // while the list is empty.
        int checkItemIndex = getTypedPosition(position);
        return checkItemIndex < mCheckItems.size() ? mCheckItems.get(checkItemIndex) : null;
    }

    public boolean isTypeCheck(int viewType) {
        return viewType == VIEW_TYPE_CHECK;
    }

    /**
     * Nothing is removed from mCheckItems here; the listener receives the check item at this
     * adapter position.
     */
    public void deleteItem(int position) {
        if (mItemAdapterListener != null) {
            mItemAdapterListener.onRemoveCheckItem(mCheckItems.get(getTypedPosition(position)));
        }
    }

    public void undoDeleteItem() {
        // deleteItem left the list unchanged, so redrawing every row shows the item again.
        notifyDataSetChanged();
    }

    public int getTypedPosition(int position) {
        // Maps an adapter position to an index within its row type: with 3 items, position 2 gives
        // 1, and position 4, the new-item row, gives 0.
        position = position == 0 ? 0 :
                ((position - 1) < mCheckItems.size() ? position - 1 : position - 1 - mCheckItems.size());
        return position;
    }

    private void updateCheckItems() {
        mCheckItems.clear();
        mCheckItems.addAll(mItemModel.getCheckList());
    }

    /**
     * Inverse of getTypedPosition: check index 2 becomes adapter position 3, and index 0 of the
     * new-item row becomes 1 + n.
     */
    private int getUnTypedPosition(int viewType, int position) {
        if (viewType != VIEW_TYPE_CONTENT) {
            position++;
            if (viewType != VIEW_TYPE_CHECK) {
                position = position + mCheckItems.size();
            }
        }
        return position;
    }

    private void applyBackground(RecyclerView.ViewHolder holder, int pos) {
        // Backgrounds are set only on tablets; on other devices a row keeps whatever background it
        // already had.
        if (SystemUtils.isTablet()) {
            switch (getItemViewType(pos)) {
                case VIEW_TYPE_CONTENT:
                    holder.itemView.setBackgroundResource(2130837601);
                    break;
                case VIEW_TYPE_CHECK:
                    holder.itemView.setBackgroundResource(2130837600);
                    break;
                case VIEW_TYPE_NEW_CHECK_ITEM:
                    holder.itemView.setBackgroundResource(2130837599);
                    break;
                default:
                    holder.itemView.setBackgroundDrawable(null);
            }
        }
    }

    private static class NewCheckItemExtendedVH extends NewCheckItemVH {
        NewCheckItemExtendedVH(View v) {
            super(v);
        }

        @Override
        protected View getItemViewFromHolder() {
            return itemView;
        }
    }

    /**
     * Both drag checks answer false for check rows in this adapter.
     */
    private static class CheckItemExtendedVH extends CheckItemVH {

        CheckItemExtendedVH(View v) {
            super(v);
        }

        @Override
        protected boolean isDragVisible() {
            return false;
        }

        @Override
        public boolean isDragEnabledForClickedView() {
            return false;
        }

        @Override
        protected View getItemViewFromHolder() {
            return itemView;
        }
    }
}
