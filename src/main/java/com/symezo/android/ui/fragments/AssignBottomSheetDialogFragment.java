/*
 * Shows an expanded bottom sheet in which the user picks an assignee for an item; the choice goes
 * to an AssignResultListener and the sheet dismisses itself. onCreate restores the item id,
 * profile ids, current assignee email and flags from saved state or arguments, then configures the
 * adapter. onSetupView starts a chain of loaders: profiles (0), then collaborators (1), then roles
 * (2) for company items only. Each loader feeds the adapter in turn before HeaderDecoration is
 * applied. The result listener is not saved, so it must be set again after recreation.
 */
package com.symezo.android.ui.fragments;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.AppManager;
import com.symezo.android.managers.ItemManager;
import com.symezo.android.ui.adapters.AssignListAdapter;
import com.symezo.android.ui.decorators.HeaderDecoration;
import com.symezo.android.ui.decorators.TopOffsetItemDecoration;
import com.symezo.android.ui.models.CollaborationModel;
import com.symezo.android.utils.MyObservers;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AssignBottomSheetDialogFragment extends BaseBottomSheetDialogFragmentWithLoader{

    public static final String TAG = AssignBottomSheetDialogFragment.class.getSimpleName();

    /**
     * Package-private so the view injector in the same package can assign it.
     */
    RecyclerView mRecyclerView;

    private AssignListAdapter mAdapter;

    /**
     * Not kept in instance state; after recreation it stays null until setListener is called
     * again, and until then a pick only dismisses.
     */
    private AssignResultListener mResultListener;

    private long mItemId;

    /**
     * Local ids of the candidate profiles, queried by loader 0.
     */
    private long[] mProfilesIds;

    private String mAssignedEmail;

    private boolean mIsCompanyItem;

    private boolean mShowNoAssignee;

    public static AssignBottomSheetDialogFragment newInstance(long id, long[] profileIds, String assignedEmail,
           boolean isCompanyItem, boolean showNoAssignee) {
        AssignBottomSheetDialogFragment f = new AssignBottomSheetDialogFragment();
        Bundle args = new Bundle();
        args.putLong("KEY_ITEM_ID", id);
        args.putLongArray("KEY_PROFILES_IDS", profileIds);
        args.putString("KEY_ASSIGNED_EMAIL", assignedEmail);
        args.putBoolean("KEY_IS_COMPANY_ITEM", isCompanyItem);
        args.putBoolean("KEY_SHOW_NO_ASSIGNEE", showNoAssignee);
        f.setArguments(args);
        return f;
    }

    /**
     * Same as the full factory, with showNoAssignee set to false.
     */
    public static AssignBottomSheetDialogFragment newInstance(long id, long[] profileIds, String assignedEmail,
          boolean isCompanyItem) {
        return newInstance(id, profileIds, assignedEmail, isCompanyItem, false);
    }

    public void setListener(AssignResultListener listener) {
        mResultListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over arguments, so values written in onSaveInstanceState replace the
        // originals on recreation.
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();

        if (args != null) {
            // A missing id reads as -1.
            mItemId = args.getLong("KEY_ITEM_ID", -1);
            mProfilesIds = args.getLongArray("KEY_PROFILES_IDS");
            mAssignedEmail = args.getString("KEY_ASSIGNED_EMAIL");
            mIsCompanyItem = args.getBoolean("KEY_IS_COMPANY_ITEM");
            mShowNoAssignee = args.getBoolean("KEY_SHOW_NO_ASSIGNEE");
        }

        // The adapter is rebuilt on every onCreate; its data arrives later from the loaders.
        mAdapter = new AssignListAdapter(getActivity());
        mAdapter.setListener(new AssignListAdapter.AssignListAdapterListener() {
            @Override
            public void onAssigned(CollaborationModel item) {
                // The item argument is ignored and the adapter's own assigned model is reported.
                // The sheet closes whether or not a listener is set.
                if (mResultListener != null) {
                    mResultListener.onResult(mAdapter.getAssignedModel());
                }
                dismiss();
            }
        });
        mAdapter.setAssignedEmail(mAssignedEmail);
        mAdapter.setShowNoAssignee(mShowNoAssignee);
    }

    @Override
    public void onSetupView(View view) {
        super.onSetupView(view);
        ButterKnife.inject(this, view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(new TopOffsetItemDecoration());
        ((View)view.getParent()).setBackgroundColor(Color.TRANSPARENT);
        // Only loader 0 starts here; the later loaders are started from onLoadFinished.
        getLoaderManager().initLoader(0, null, this);

        // Requests roles on the io scheduler and observes on the main thread; nothing it emits is
        // used in this fragment.
        ItemManager.getRolesObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(MyObservers.empty());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong("KEY_ITEM_ID", mItemId);
        outState.putLongArray("KEY_PROFILES_IDS", mProfilesIds);
        // Stores the adapter's current email rather than mAssignedEmail, so a newly picked
        // assignee is restored after recreation.
        outState.putString("KEY_ASSIGNED_EMAIL", mAdapter.getAssignedEmail());
        outState.putBoolean("KEY_IS_COMPANY_ITEM", mIsCompanyItem);
        outState.putBoolean("KEY_SHOW_NO_ASSIGNEE", mShowNoAssignee);
    }

    @Override
    protected Cursor getCursor(int loader, Bundle args) {
        Cursor cursor;

        switch (loader) {
            case 0 :
                cursor = AppManager.getInstance().getUIDataProvider()
                        .getProfilesByLocalIdsAsCursor(mProfilesIds);
                break;
            case 1 :
                cursor = AppManager.getInstance().getUIDataProvider()
                        .getCollaboratorsListByItemLocalId(mItemId);
                break;
            case 2 :
                cursor = AppManager.getInstance().getUIDataProvider().getRoles();
                break;
            default:
                throw new IllegalArgumentException("Invalid loader");
        }

        return cursor;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Profiles, then collaborators, then (for company items) roles are loaded in sequence
        switch (loader.getId()) {
            case 0 :
                mAdapter.readProfiles(data);
                // The next loader starts from this callback, so each query begins only after the
                // previous results are in the adapter.
                getLoaderManager().initLoader(1, null, this);
                break;
            case 1 :
                mAdapter.readCollaborators(data);
                // Example: for a non-company item, loader 0 reads profiles and starts loader 1,
                // which reads collaborators and applies the decoration. For a company item, loader
                // 1 starts loader 2 instead, and loader 2 reads roles and applies the decoration.
                if (mIsCompanyItem) {
                    getLoaderManager().initLoader(2, null, this);
                } else {
                    HeaderDecoration.apply(mRecyclerView, mAdapter);
                }
                break;
            case 2 :
                mAdapter.readRoles(data);
                HeaderDecoration.apply(mRecyclerView, mAdapter);
                break;
            default :

        }
        // Loaders 0 and 1 are destroyed once read, so they do not redeliver. Loader 2 stays alive,
        // so a later delivery re-reads roles and reapplies the decoration. Ids outside 0 to 2 fall
        // through the empty default and are destroyed too.
        if (loader.getId() != 2) {
            getLoaderManager().destroyLoader(loader.getId());
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public int getLayoutRes() {
        return 2130968678;
    }

    @Override
    public int getPeekHeight() {
        return -1;
    }

    @Override
    protected int getState() {
        return BottomSheetBehavior.STATE_EXPANDED;
    }

    /**
     * Receives the adapter's assigned model when the user picks a row.
     */
    public interface AssignResultListener {
        void onResult(CollaborationModel model);
    }
}
