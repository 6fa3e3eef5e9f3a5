/*
 * Shows the stored FAQ entries in a full-screen RecyclerView that is built in code rather than
 * inflated. The cursor-backed adapter must exist before initLoader runs, because onLoadFinished
 * and onLoaderReset both write to mAdapter. Each loaded cursor replaces the adapter's previous
 * one. On reset the adapter is handed null in place of the cursor being reset.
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

import com.symezo.android.AppManager;
import com.symezo.android.ui.adapters.FaqAdapter;

/**
 * The FAQ list: the entries the sync stored, each expandable to its answer. The list follows the
 * stored entries, so a sync that brings new ones refreshes it.
 */
public class FaqFragment extends BaseFragmentWithLoader {

    /**
     * Id of the only loader this fragment starts.
     */
    private static final int LOADER_FAQ = 0;

    private RecyclerView mRecyclerView;
    private FaqAdapter mAdapter;

    public static FaqFragment newInstance() {
        return new FaqFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRecyclerView = new RecyclerView(getActivity());
        mRecyclerView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return mRecyclerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAdapter = new FaqAdapter(getActivity());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);

        // The adapter is set up before this call, so a result that arrives right away already has
        // somewhere to go.
        getLoaderManager().initLoader(LOADER_FAQ, null, this);
    }

    @Override
    protected Cursor getCursor(int loader, Bundle args) {
        // The loader id and args are ignored; the query always comes from the app-wide data
        // provider.
        return AppManager.getInstance().getUIDataProvider().getFaq();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Handing over null keeps the adapter from reading a cursor that the loader is releasing.
        mAdapter.swapCursor(null);
    }
}
