/*
 * Base RecyclerView adapter that keeps a list of models built from cursor rows, supplies section
 * headers to HeaderDecoration and filters the list by text. swapCursor fills mModels in one of two
 * ways: it hands the cursor to a list that itself implements CursorSwapable, or it reads each row
 * into a fresh model from newAdapterModel. The filter first snapshots mModels into mOriginalValues
 * and then replaces mModels with its results, so a non-null mOriginalValues means a filter has
 * run. Subclasses supply newAdapterModel, the item view holders and the header text.
 */
package com.symezo.android.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.ui.adapters.interfaces.CursorSwapable;
import com.symezo.android.ui.adapters.interfaces.OnChildClickListener;
import com.symezo.android.ui.decorators.HeaderDecoration;
import com.symezo.android.ui.models.AdapterModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class DecoratedRecyclerAdapter<I extends AdapterModel, VH extends RecyclerView.ViewHolder>
        extends HeaderDecoration.HeaderAdapter<VH> implements Filterable, CursorSwapable
{
    public static final String TAG = DecoratedRecyclerAdapter.class.getSimpleName();

    protected Context mContext;
    /**
     * The list on screen. swapCursor and filter results replace it wholesale rather than changing
     * it in place.
     */
    protected List<I> mModels = new ArrayList<>();
    /**
     * Unfiltered snapshot that stays null until the first filter run. swapCursor refreshes it only
     * when it is non-null.
     */
    protected List<I> mOriginalValues;
    private Filter mFilter;
    /**
     * Guards taking and reading the snapshot on the filter's worker thread against swapCursor
     * rebuilding the lists.
     */
    private final Object LOCK = new Object();

    protected int mHeaderLayoutRes = 2130968738;
    protected boolean mDisableContextMenu;

    /**
     * The default listener does nothing, so the field holds a listener until setOnClickListener
     * replaces it.
     */
    protected OnChildClickListener<I> mOnClickListener = new OnChildClickListener<I>()
    {
        @Override
        public void onClick(View view, I adapterModel, int viewType)
        {
        }
    };
    protected int mItemLayoutRes;

    protected int mInitCursorReadCount = 1000;

    protected class AdapterFilter extends Filter
    {
        @Override
        protected FilterResults performFiltering(CharSequence prefix)
        {
            FilterResults results = new FilterResults();

            // Takes the unfiltered snapshot once, on the first filter run. A list that is itself
            // CursorSwapable is shared rather than copied.
            if (mOriginalValues == null)
            {
            	synchronized (LOCK)
                {
                	if (mModels instanceof CursorSwapable)
                		mOriginalValues = mModels;
                	else
                		mOriginalValues = new ArrayList<>(mModels);
                }
            }

            // Null or empty text returns the whole snapshot. The snapshot is copied unless it is
            // CursorSwapable.
            if (prefix == null || prefix.length() == 0)
            {
                List<I> list;
                synchronized (LOCK)
                {
                    if (mOriginalValues instanceof CursorSwapable)
                        list = mOriginalValues;
                    else
                        list = new ArrayList<>(mOriginalValues);
                }

                results.values = list;
                results.count = list.size();
            }
            else
            {
                // Both sides are lowercased, so matching ignores case. The text searched is each
                // model's toString.
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<I> values;
                synchronized (LOCK)
                {
                    // Copies under the lock, then scans the copy outside it, so swapCursor is not
                    // held up during the scan.
                    values = new ArrayList<>(mOriginalValues);
                }

                final int count = values.size();
                final ArrayList<I> newValues = new ArrayList<I>();

                for (int i = 0; i < count; i++)
                {
                    final I value = values.get(i);
                    final String valueText = value.toString().toLowerCase();

                    // First match against the whole, non-splitted value
                    if (valueText.contains(prefixString)) newValues.add(value);
                    else
                    {
                        final String[] words = valueText.split(" ");
                        final int wordCount = words.length;

                        // Start at index 0, in case valueText starts with space(s)
                        for (int k = 0; k < wordCount; k++)
                        {
                            if (words[k].startsWith(prefixString))
                            {
                                newValues.add(value);
                                break;
                            }
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            // Filter calls this on the UI thread. It swaps in the result list without touching the
            // snapshot.
            mModels = (List<I>) results.values;
            notifyDataSetChanged();
        }
    }

    protected DecoratedRecyclerAdapter(Context context)
    {
        super();
        mContext = context;
    }

    protected DecoratedRecyclerAdapter(Context context, int itemLayoutRes)
    {
        super();
        mContext = context;
        mItemLayoutRes = itemLayoutRes;
    }

    public int getItemLayoutRes(int viewType)
    {
        return mItemLayoutRes;
    }

    protected int getHeaderLayoutRes(int viewType)
    {
        return mHeaderLayoutRes;
    }

    public boolean isDisableContextMenu()
    {
        return mDisableContextMenu;
    }

    public void setDisableContextMenu(boolean disableContextMenu)
    {
        mDisableContextMenu = disableContextMenu;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType)
    {
        // The header layout can differ per viewType through getHeaderLayoutRes.
        return new HeaderViewHolder(LayoutInflater.from(mContext).inflate(getHeaderLayoutRes(viewType), parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        HeaderViewHolder holder = ((HeaderViewHolder) viewHolder);
        holder.textView.setText(getHeaderText(position));
    }

    @Override
    public void onBindStickyHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        // The sticky header reuses the normal binding, so both show the same text.
        onBindHeaderViewHolder(viewHolder, position);
    }

    @Override
    public int getHeaderId(int position)
    {
        // The header id is the hash of the header text, so neighbouring rows with equal text share
        // one header. The default text is the position, which gives each row its own header.
        return getHeaderText(position).hashCode();
    }

    protected String getHeaderText(int position)
    {
        return String.valueOf(position);
    }


    @Override
    public int getItemCount()
    {
        return mModels.size();
    }

    public Filter getFilter()
    {
        if (mFilter == null) mFilter = new AdapterFilter();
        return mFilter;
    }

    public List<I> getModels()
    {
        // Read-only view of whichever list is current at call time. A later swap or filter assigns
        // a new list and leaves this view on the old one.
        return Collections.unmodifiableList(mModels);
    }

    public void addModels(List<I> models)
    {
        if (models == null || models.isEmpty()) return;
        else
        {
            mModels.addAll(models);
            // The inserted range starts at the old size: 10 items plus 3 new ones gives
            // notifyItemRangeInserted(10, 3).
            notifyItemRangeInserted(getItemCount() - models.size(), models.size());
        }
    }

    public boolean isEmpty()
    {
        return mModels.isEmpty();
    }

    public void setOnClickListener(OnChildClickListener<I> onClickListener)
    {
        mOnClickListener = onClickListener;
    }

    @Override
    public void swapCursor(Cursor cursor)
    {
        if (mModels.size() > 0);

        synchronized (LOCK)
        {
            // A list that can take the cursor itself receives it directly and stays the same list
            // object.
            if (mModels instanceof CursorSwapable)
            {
                final CursorSwapable items = (CursorSwapable) mModels;
                items.swapCursor(cursor);
            }
            else
            {
                if (cursor == null || cursor.isClosed() || cursor.getCount() == 0)
                {
                    mModels = new ArrayList<>();
                    mOriginalValues = null;
                    notifyDataSetChanged();
                    return;
                }

                // Rows are read in cursor order, and each model records its cursor position. If
                // moveToFirst fails, the list stays empty.
                mModels = new ArrayList<>(cursor.getCount());

                if (cursor.moveToFirst())
                {
                    do
                    {
                        I item = newAdapterModel();
                        item.read(cursor);
                        item.position = cursor.getPosition();
                        mModels.add(item);

                    }
                    while (cursor.moveToNext());
                }

                // Refresh the snapshot only if a filter has already taken one. The new list is
                // then shown unfiltered.
                if (mOriginalValues != null)
                    mOriginalValues = new ArrayList<>(mModels);
            }
        }
        // Notification happens after the lock is released. The empty-cursor path has already
        // notified and returned.
        notifyDataSetChanged();
    }

    public I getModel(int pos)
    {
        return mModels.get(pos);
    }

    /**
     * Creates the blank model that each cursor row is read into.
     */
    protected abstract I newAdapterModel();

    /**
     * Holder for a header row. Its single text view is bound by ButterKnife.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder
    {
        public TextView textView;

        public HeaderViewHolder(View itemView)
        {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }
}
