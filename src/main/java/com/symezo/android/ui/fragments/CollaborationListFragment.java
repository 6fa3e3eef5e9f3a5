/*
 * Shows who collaborates on one item: a header with the owner's avatar and e-mail, and a list of
 * collaborators. The list is fed by a single loader whose cursor goes straight into a
 * CollaboratorsAdapter. The owner's profile is read once on an IO thread and applied to the header
 * on the main thread, and that subscription is dropped with the view. Removing a collaborator goes
 * through the private FragmentShareController, which only asks ItemManager to remove the
 * collaboration; any list update comes through the loader.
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
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.db.Contract;
import com.symezo.android.db.rows.ProfileRow;
import com.symezo.android.managers.ItemManager;
import com.symezo.android.ui.activities.BaseActivity;
import com.symezo.android.ui.adapters.CollaboratorsAdapter;
import com.symezo.android.ui.controllers.ShareController;
import com.symezo.android.ui.models.CollaborationModel;
import com.symezo.android.ui.views.RoundView;
import com.symezo.android.utils.Images;
import com.symezo.android.utils.MyObservers;
import com.symezo.android.utils.Views;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CollaborationListFragment extends BaseFragmentWithLoader {

    public static final String TAG = CollaborationListFragment.class.getSimpleName();

    private long mItemId;
    private long mItemOwnerId;

    public RecyclerView collaboratorsList;

    public View progressView;

    public RoundView avatarView;

    public TextView nameView;

    private CollaboratorsAdapter mAdapter;

    private Subscription mOwnerSubscription;

    /**
     * Both ids go into the arguments bundle and are read back in onCreate. The owner id is the
     * local profile id used for the header lookup and by the adapter.
     */
    public static CollaborationListFragment newInstance(long itemId, long itemOwnerId) {
        CollaborationListFragment fragment = new CollaborationListFragment();
        fragment.getArguments().putLong("com.symezo.android.Extra.ITEM_ID_EXTRA", itemId);
        fragment.getArguments().putLong("com.symezo.android.Extra.ITEM_OWNER_ID", itemOwnerId);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mItemId = getArguments().getLong("com.symezo.android.Extra.ITEM_ID_EXTRA");
        mItemOwnerId = getArguments().getLong("com.symezo.android.Extra.ITEM_OWNER_ID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_collaboration_list, container, false);
        // Binds the views before anything touches them. The adapter is attached here, before
        // onViewCreated starts the loader, so onLoadFinished always has an adapter to swap into.
        ButterKnife.inject(this, rootView);
        mAdapter = new CollaboratorsAdapter(getActivity(), mItemOwnerId);
        mAdapter.setViewListener(makeViewListener());
        collaboratorsList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        collaboratorsList.setAdapter(mAdapter);

        // load the owner's profile off the main thread
        mOwnerSubscription = Observable.create(new Observable.OnSubscribe<ProfileRow>() {
            @Override
            public void call(Subscriber<? super ProfileRow> subscriber) {
                // Emits exactly one row and then completes; the query runs on Schedulers.io() and
                // the views are set on the main thread.
                subscriber.onNext(AppManager.getInstance().getUIDataProvider().getProfileByLocalId(mItemOwnerId));
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ProfileRow>() {
                    @Override
                    public void call(ProfileRow profileRow) {
                        // Fills the header with the owner's avatar, and with the owner's e-mail
                        // placed inside the template string.
                        Images.displayAvatar(avatarView, profileRow.getAvatar());
                        nameView.setText(getString(R.string.share_item_owner_email_template, profileRow.getEmail()));
                    }
                });


        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing here keeps a late profile result from reaching avatarView and nameView
        // after the view is destroyed.
        if (mOwnerSubscription != null) {
            mOwnerSubscription.unsubscribe();
            mOwnerSubscription = null;
        }
        super.onDestroyView();
    }

    /**
     * Each call builds a new controller bound to the current activity; it runs once per
     * onCreateView.
     */
    private CollaboratorsAdapter.ViewListener makeViewListener() {
        return new FragmentShareController((BaseActivity) getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Only loader id 0 is used; getCursor ignores the id it receives.
        getLoaderManager().initLoader(0, null, this);
    }

    // ======================================================
    // LOADING DATA
    // ======================================================

    @Override
    protected Cursor getCursor(int loader, Bundle bundle) {
        // Same collaborator query as the share screen, registered on the collaborations URI so
        // changes notified there can reload the list.
        Cursor cursor = AppManager.getInstance().getUIDataProvider().getCollaboratorsListByItemLocalId(mItemId);
        cursor.setNotificationUri(getContext().getContentResolver(), Contract.Collaborations.CONTENT_URI);
        return cursor;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The adapter takes the new cursor. The list fades in and the progress view is hidden on
        // every load, not only the first.
        mAdapter.swapCursor(cursor);

        Views.fadeIn(collaboratorsList);
        Views.gone(progressView);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Handles only collaborator removal. It removes by the collaboration's id and this fragment's
     * item id, and discards the result.
     */
    private class FragmentShareController extends ShareController implements CollaboratorsAdapter.ViewListener {

        public FragmentShareController(BaseActivity activity) {
            super(activity, CollaborationListFragment.this);
        }

        @Override
        public void onRemoveCollaborator(CollaborationModel collaborator) {
            ItemManager.removeCollaboration(collaborator.getId(), mItemId)
                    .subscribe(MyObservers.empty());
        }
    }
}
