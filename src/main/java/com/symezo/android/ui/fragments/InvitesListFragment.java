/*
 * Lists the invites read from the UI data provider, with a reinvite action on each row. The
 * adapter and header decoration are set up in onCreateView, and the loader started in
 * onViewCreated delivers the cursor. onLoadFinished swaps that cursor in, fades the list in and
 * hides the progress view.
 */
package com.symezo.android.ui.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.managers.InviteManager;
import com.symezo.android.ui.adapters.InvitesAdapter;
import com.symezo.android.ui.decorators.HeaderDecoration;
import com.symezo.android.utils.MyObservers;
import com.symezo.android.utils.Views;

public class InvitesListFragment extends BaseFragmentWithLoader {
    public static final String TAG = InvitesListFragment.class.getSimpleName();
    public RecyclerView recyclerView;
    public View progressView;
    /**
     * Created in onCreateView, so a new adapter replaces it each time the view is recreated.
     */
    private InvitesAdapter mAdapter;

    public static InvitesListFragment newInstance() {
        return new InvitesListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invites_list, container, false);
        ButterKnife.inject(this, view);

        mAdapter = new InvitesAdapter(getActivity());
        // Each reinvite sends a request for the row's email and ignores its outcome; the list is
        // not reloaded here.
        mAdapter.setViewListener(makeViewListener());

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Applied before any data is loaded, unlike the contacts list, which applies it after each
        // load.
        HeaderDecoration.apply(recyclerView, mAdapter);

        return view;
    }

    private InvitesAdapter.ViewListener makeViewListener() {
        return new InvitesAdapter.ViewListener() {
            @Override
            public void onReinvite(InvitesAdapter.InviteModel model) {
                InviteManager.reinvite(model.email).subscribe(MyObservers.empty());
            }
        };
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected Cursor getCursor(int id, Bundle args) {
        // Ignores id and args; each load returns the full invites cursor.
        return AppManager.getInstance().getUIDataProvider().getInvites();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
        Views.fadeIn(recyclerView);
        Views.gone(progressView);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
