/*
 * Shows the device contacts in a checkable list and hands the checked ones back to the host
 * activity. The contacts cursor comes through the loader started in onViewCreated and is swapped
 * into the adapter, which reports each check change so the invite menu item can be enabled or
 * dimmed. Checked emails survive recreation through the saved-state bundle, which needs the
 * adapter from onCreateView to exist before onViewStateRestored runs. Pressing invite passes the
 * adapter's invited models to the activity only if it implements ResultListener.
 */
package com.symezo.android.ui.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.symezo.android.R;
import com.symezo.android.ui.adapters.ContactsListAdapter;
import com.symezo.android.ui.decorators.HeaderDecoration;
import com.symezo.android.ui.models.InviteModel;
import com.symezo.android.utils.ContentResolverUtils;
import com.symezo.android.utils.Views;

import java.lang.ref.WeakReference;
import java.util.List;

public class ContactsListFragment extends BaseFragmentWithLoader {
    public static final String TAG = ContactsListFragment.class.getSimpleName();
    public RecyclerView recyclerView;
    public View progressView;
    private ContactsListAdapter mAdapter;
    private MenuItem mInviteItem;
    /**
     * Ignores the checked flag and the email, and recomputes the menu state from the adapter's
     * whole checked set.
     */
    private ContactsListAdapter.OnCheckListener mCheckListener = new ContactsListAdapter.OnCheckListener() {
        @Override
        public void onCheckedChange(boolean checked, String email) {
            setInviteEnabled();
        }
    };
    /**
     * Starts out holding null, so if the activity does not implement ResultListener the invite
     * action does nothing. It is weak so the fragment does not keep the activity alive.
     */
    private WeakReference<ResultListener> mResultListener = new WeakReference<>(null);
    private String mFilter = "";

    public static ContactsListFragment newInstance() {
        return new ContactsListFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof ResultListener) {
            mResultListener = new WeakReference<>((ResultListener) activity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts_list, container, false);
        ButterKnife.inject(this, view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mAdapter = new ContactsListAdapter(getActivity());
        mAdapter.setCheckListener(mCheckListener);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getLoaderManager().initLoader(0, null, this);

        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the checked emails under the key that onViewStateRestored reads back.
        outState.putStringArray("CHECKED_EMAILS_EXTRA", mAdapter.getCheckedModels());
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            mAdapter.setCheckedEmails(savedInstanceState.getStringArray("CHECKED_EMAILS_EXTRA"));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears whatever items the menu already holds, so only this fragment's items are shown.
        menu.clear();
        inflater.inflate(R.menu.menu_contacts_list, menu);
        mInviteItem = menu.findItem(R.id.action_invite);
        // Applies the current checked state right away, because check changes made before the menu
        // existed were skipped by the null check in setInviteEnabled.
        setInviteEnabled();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_invite:
                final ResultListener listener = mResultListener.get();
                if (listener != null) {
                    listener.onResult(mAdapter.getInvitedModels());
                }
                break;
        }

        // An invite click still falls through to super, and super's result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected Cursor getCursor(int id, Bundle args) {
        // Ignores id and args; every load queries the contacts.
        return ContentResolverUtils.getContacts();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
        Views.gone(progressView);
        HeaderDecoration.apply(recyclerView, mAdapter);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    private void setInviteEnabled() {
        if (mInviteItem != null) {
            final boolean isEnabled = mAdapter != null && mAdapter.getCheckedModels().length > 0;
            // Dim the invite icon while no contact is checked
            Drawable icon = mInviteItem.getIcon();
            // Mutates first so the alpha change stays on this item's drawable instead of a shared
            // drawable state. An alpha of 128 draws the icon at about half opacity.
            icon.mutate();
            icon.setAlpha(isEnabled ? 255 : 128);
            mInviteItem.setEnabled(isEnabled);
        }
    }

    public interface ResultListener {
        void onResult(List<InviteModel> invites);
    }
}
