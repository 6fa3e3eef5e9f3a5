/*
 * Shows one item's history as a paged list. Three loaders run in a chain: first the item, for its
 * server id, creation time and owner; then the owner's profile; then up to PAGE_SIZE stored
 * history rows. Each loader is destroyed once its result is used. When the history arrives, a
 * RtaHistoryController is created. If the item has a server id, that controller pages further
 * entries from the list and reports back through onFirstPageRtaHistoryItems, onNewRtaHistoryItems
 * or onError. The adapter's created entry is shown whenever a batch holds fewer than PAGE_SIZE
 * entries.
 */
package com.symezo.android.ui.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.ui.activities.BaseActivity;
import com.symezo.android.ui.adapters.RtaHistoryAdapter;
import com.symezo.android.ui.controllers.RtaHistoryController;
import com.symezo.android.ui.controllers.UiStateController;
import com.symezo.android.ui.models.ItemViewModel;
import com.symezo.android.ui.models.RtaHistoryItemViewModel;

import java.util.List;

public class RtaHistoryFragment extends BaseFragmentWithLoader implements RtaHistoryController.OnNewRtaHistoryItemsListener {

    private static final int LOADER_ITEM = 0;
    private static final int LOADER_PROFILE = 1;
    private static final int LOADER_HISTORY = 2;
    private static final String KEY_ITEM_ID = "KEY_ITEM_ID";
    private static final String KEY_OWNER_ID = "KEY_OWNER_ID";
    /**
     * Used both as the database query limit and as the full-page threshold: a batch of fewer than
     * 20 entries is treated as the last one.
     */
    private static final int PAGE_SIZE = 20;

    @InjectView(R.id.loading_progress_view)
    View mProgressView;
    @InjectView(R.id.empty)
    View mEmptyView;
    @InjectView(R.id.list)
    RecyclerView mRecyclerView;

    private RtaHistoryAdapter mAdapter;
    private long mItemId;
    private long mItemServerId;
    private RtaHistoryController mRtaHistoryController;
    private UiStateController mUiStateController;

    public static RtaHistoryFragment newInstance(long itemId) {
        Bundle args = new Bundle();
        args.putLong(KEY_ITEM_ID, itemId);

        RtaHistoryFragment fragment = new RtaHistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires arguments set by newInstance. A missing id reads as 0, which leads to the empty
        // state in onViewCreated.
        mItemId = getArguments().getLong(KEY_ITEM_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        ButterKnife.inject(RtaHistoryFragment.this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAdapter = new RtaHistoryAdapter(getActivity());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mUiStateController = new UiStateController.Builder()
                .withContentUi(mRecyclerView)
                .withEmptyUi(mEmptyView)
                .withLoadingUi(mProgressView)
                .build();

        mUiStateController.setUiStateLoading();

        // Only a positive id starts the loader chain; an id of 0 or less skips loading and shows
        // the empty state.
        if (mItemId > 0) {
            // load data
            getLoaderManager().initLoader(LOADER_ITEM, null, this);
        } else {
            mUiStateController.setUiStateEmpty();
        }
    }

    @Override
    protected Cursor getCursor(int loader, Bundle args) {
        Cursor cursor = null;
        switch (loader) {
            case LOADER_ITEM:
                cursor = AppManager.getInstance().getUIDataProvider().getItemByLocalId(mItemId);
                break;
            case LOADER_PROFILE:
                // args exists here only because the LOADER_ITEM branch passes the owner id when it
                // starts this loader.
                cursor = AppManager.getInstance().getUIDataProvider().getProfileByLocalIdAsCursor(args.getLong(KEY_OWNER_ID));
                break;
            case LOADER_HISTORY:
                cursor = AppManager.getInstance().getUIDataProvider().getRtaHistory(mItemId, PAGE_SIZE);
                break;
        }
        return cursor;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case LOADER_ITEM:
                ItemViewModel item = new ItemViewModel().readItem(data);
                mItemServerId = item.getServerId();
                mAdapter.setCreatedAt(item.getCreatedAt());

                Bundle args = new Bundle();
                args.putLong(KEY_OWNER_ID, item.getOwnerId());
                getLoaderManager().initLoader(LOADER_PROFILE, args, this);
                break;

            case LOADER_PROFILE:
                mAdapter.readProfile(data);
                getLoaderManager().initLoader(LOADER_HISTORY, null, this);
                break;

            case LOADER_HISTORY:
                mAdapter.swapCursor(data);
                mRtaHistoryController = new RtaHistoryController((BaseActivity) getActivity(), mItemId, mItemServerId);

                List<RtaHistoryItemViewModel> models = mAdapter.getModels();
                // With no stored rows and no server id, nothing can be fetched, so only the
                // created entry is shown. With a server id, the loading state stays until the
                // controller delivers a page or calls onError.
                if (models.isEmpty()) {
                    // if is empty first time
                    if (mItemServerId <= 0) {
                        // if does not have link, show first item
                        mAdapter.showCreated(true);
                        mUiStateController.setUiStateContent();
                    }
                } else {
                    // some models load from DB
                    if (models.size() < PAGE_SIZE) {
                        //if no one page, add created item
                        mAdapter.showCreated(true);
                    }
                    mUiStateController.setUiStateContent();
                }

                // if does not have link, can not load next page
                if (mItemServerId > 0) {
                    // Pagination starts at offset 0 here. onFirstPageRtaHistoryItems later
                    // restarts it at the number of models held.
                    mRtaHistoryController.setupPagination(mRecyclerView, this, 0);
                }
                break;
        }

        getLoaderManager().destroyLoader(loader.getId());
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Nothing
    }

    @Override
    public void onError(Throwable e) {
        // Whatever fails, the created entry is shown and the list leaves the loading state.
        mAdapter.showCreated(true);
        mUiStateController.setUiStateContent();
    }

    @Override
    public void onFirstPageRtaHistoryItems(List<RtaHistoryItemViewModel> models) {
        mAdapter.updateModels(models);

        // The models are read back from the adapter after the update. For example, 20 models hide
        // the created entry and resume paging from offset 20, while 12 models show it and set up
        // no further paging.
        models = mAdapter.getModels();
        if (models.size() < PAGE_SIZE) {
            mAdapter.showCreated(true);
        } else {
            mAdapter.showCreated(false);
            mRtaHistoryController.setupPagination(mRecyclerView, this, models.size());
        }
        mUiStateController.setUiStateContent();
    }

    @Override
    public void onNewRtaHistoryItems(List<RtaHistoryItemViewModel> models) {
        mAdapter.addModels(models);
        // Each later page is appended; a short page, such as 5 entries, ends the list with the
        // created entry.
        mAdapter.showCreated(models.size() < PAGE_SIZE);
    }
}
