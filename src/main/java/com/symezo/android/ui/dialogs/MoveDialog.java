/*
 * A dialog that lets the user walk the list hierarchy and pick a destination list for an item.
 * mCurrentId holds the list being viewed. Opening a list row steps into it, and the up row steps
 * to its parent. Each step restarts loader 0, whose query reads mCurrentId at load time. After
 * each step the confirm button is enabled only when mCurrentId is nonzero. On confirm the chosen
 * id is sent to mSubscriber, followed by completion; cancel only completes.
 */
package com.symezo.android.ui.dialogs;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.db.rows.ItemRow;
import com.symezo.android.ui.adapters.ListItemAdapter;
import com.symezo.android.ui.models.ListItemModel;
import com.symezo.android.ui.models.TipModel;
import com.symezo.android.ui.views.ContextMenuView;
import com.symezo.android.ui.views.TipView;
import com.symezo.android.utils.Views;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import rx.Subscriber;

public class MoveDialog extends BaseDialogFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String TAG = MoveDialog.class.getSimpleName();

    public ProgressBar progressView;

    public RecyclerView recyclerView;

    public View upView;

    public ImageView upIcon;

    private ListItemAdapter mAdapter;
    /**
     * 0 stands for no parent list here, so up and confirm are disabled at that level.
     */
    private long mCurrentId = 0L;
    /**
     * The item being moved, which is excluded from the listed destinations.
     */
    private long mItemId = 0L;
    private ListItemAdapter.ViewHolder upHolder;
    private Subscriber<? super Long> mSubscriber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        View contentView = LayoutInflater.from(getActivity())
                .inflate(R.layout.dialog_move, rootView, false);
        // Index 1 places the content among the base dialog's own children. Injection follows so
        // the content's views can be found.
        rootView.addView(contentView, 1);
        ButterKnife.inject(this, rootView);

        upIcon.setColorFilter(Views.resolveColor(getActivity(), android.R.attr.textColorSecondary));
        // Both argument ids default to 0, which queries the lists whose parent id is 0.
        mCurrentId = getArguments().getLong("LIST_ID_EXTRA", 0);
        mItemId = getArguments().getLong("ITEM_ID_EXTRA", 0);
        // The up row is driven through a list-item holder bound to the static upView.
        upHolder = new ListItemAdapter.ViewHolder(upView);
        mAdapter = new ListItemAdapter(getActivity(), R.layout.item_list, 1, false);
        mAdapter.setShowListsFirst(AppManager.getPreferenceManager()
                .isListsFirst());
        mAdapter.setShowSectionTitles(AppManager.getPreferenceManager()
                .isListsShowSectionTitles());
        mAdapter.setViewListener(makeViewListener());
        mAdapter.setDisableContextMenu(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(mAdapter);
        // Confirm starts disabled until the user navigates at least once, even when a list id was
        // passed in.
        okView.setEnabled(false);

        // INVISIBLE rather than GONE keeps the space of the preview and context slots, so the
        // centered "..." label sits in the same layout as a real row.
        upHolder.preview.setVisibility(View.INVISIBLE);
        upHolder.contextView.setVisibility(View.INVISIBLE);
        upHolder.nameView.setText("...");
        upHolder.nameView.setGravity(Gravity.CENTER);
        upHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the current list's row to find its parent. For example, from list 12 whose
                // parent is 5, mCurrentId becomes 5. From a list whose parent is 0 it becomes 0,
                // which disables up and confirm.
                Cursor cursor = AppManager.getInstance()
                        .getUIDataProvider()
                        .getItemByLocalId(mCurrentId);
                ItemRow row = (ItemRow) AppManager.getInstance()
                        .getReaderFactory()
                        .reader(ItemRow.class)
                        .first(cursor);
                mCurrentId = row.getParentId();
                okView.setEnabled(mCurrentId != 0L);
                upHolder.itemView.setEnabled(mCurrentId != 0L);
                getLoaderManager().restartLoader(0, null, MoveDialog.this);
            }
        });
        upHolder.itemView.setEnabled(mCurrentId != 0L);
        return rootView;
    }

    private ListItemAdapter.ViewListener makeViewListener() {
        return new ListItemAdapter.ViewListener() {
            @Override
            public void onModelClick(ListItemModel model) {
                // Stepping into a list makes it the candidate destination and reloads its child
                // lists.
                mCurrentId = model.id;
                okView.setEnabled(mCurrentId != 0L);
                upHolder.itemView.setEnabled(mCurrentId != 0L);
                getLoaderManager().restartLoader(0, null, MoveDialog.this);
            }

            @Override
            public void onContextClick(ContextMenuView contentView, ListItemModel model) {

            }

            @Override
            public void onAcceptCollaboration(ListItemModel model) {

            }

            @Override
            public void onRejectCollaboration(ListItemModel model) {

            }

            @Override
            public void onShowTip(TipView tip) {

            }

            @Override
            public void onCloseTip(TipModel model) {

            }
        };
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Runs on the loader's background thread. It queries lists only, including done ones, that are
     * children of mCurrentId, leaving out the moved item, with sort 0 appended.
     */
    protected Cursor getCursor(int id, Bundle args) {
        return AppManager.getInstance()
                .getUIDataProvider()
                .makeListBuilder()
                .withoutIds(Arrays.asList(String.valueOf(mItemId)))
                .showDone(true)
                .onlyLists(true)
                .parentId(mCurrentId)
                .appendSort(0)
                .build();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        return new MoveDialog.MyCursorLoader(this, i, bundle);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Each load hides the spinner, swaps the new cursor into the adapter and fades the list
        // in.
        switch (loader.getId()) {
            case 0:
                Views.gone(progressView);
                mAdapter.swapCursor(cursor);
                Views.fadeIn(recyclerView);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case 0:
                break;
        }
    }

    @Override
    public String getTitleText() {
        return getString(R.string.move_popup_title);
    }

    @Override
    public String getPositiveText() {
        return getString(R.string.move_item);
    }

    @Override
    public void onPositive() {
        // Emits the chosen list id, then completes; nothing is sent if no subscriber was set.
        if (mSubscriber != null) {
            mSubscriber.onNext(mCurrentId);
            mSubscriber.onCompleted();
        }
    }

    @Override
    public void onNegative() {
        // Cancelling completes the stream without emitting an id.
        if (mSubscriber != null) {
            mSubscriber.onCompleted();
        }
    }

    public static class MyCursorLoader extends CursorLoader {
        private Bundle mArgs;
        private int mLoader;
        /**
         * Held weakly, so a running load doesn't keep a closed dialog alive.
         */
        private WeakReference<MoveDialog> mListFragment;
        private ContentObserver mObserver;

        public MyCursorLoader(MoveDialog listFragment, int id, Bundle args) {
            super(listFragment.getContext());
            mArgs = args;
            mLoader = id;
            mListFragment = new WeakReference<>(listFragment);
            // ForceLoadContentObserver triggers a fresh load when the registered cursor's data
            // changes.
            mObserver = new ForceLoadContentObserver();
        }

        @Override
        protected void onForceLoad() {
            super.onForceLoad();
        }

        @Override
        public Cursor loadInBackground() {
            MoveDialog listFragment = mListFragment.get();
            // Returns null instead of querying when the dialog has been collected or is no longer
            // attached.
            if (listFragment != null && listFragment.isAdded()) {
                Cursor c = listFragment.getCursor(mLoader, mArgs);
                if (c != null) {
                    // Fills the cursor window while still on the background thread
                    c.getCount();
                    c.registerContentObserver(mObserver);
                }
                return c;
            } else {
                return null;
            }
        }
    }
}
