/*
 * Shows a full-height bottom sheet listing one item's collaborators, with a header image passed in
 * as a bitmap. newInstance packs the item id, owner id and bitmap into the arguments. onSetupView
 * reads them, wires the list and starts loader 0, whose cursor comes from
 * getCollaboratorsListByItemLocalId. On each delivery that cursor is parsed into models for the
 * adapter. The adapter reports removals to an inner ShareController subclass, which asks
 * ItemManager to delete the collaboration.
 */
package com.symezo.android.ui.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.symezo.android.AppManager;
import com.symezo.android.db.Contract;
import com.symezo.android.managers.ItemManager;
import com.symezo.android.ui.activities.BaseActivity;
import com.symezo.android.ui.adapters.ShareAdapter;
import com.symezo.android.ui.adapters.share.AlreadyInvitedAdapter;
import com.symezo.android.ui.adapters.share.ViewListener;
import com.symezo.android.ui.controllers.ShareController;
import com.symezo.android.ui.models.CollaborationModel;
import com.symezo.android.ui.models.InviteModel;
import com.symezo.android.utils.CursorUtils;
import com.symezo.android.utils.MyObservers;

import java.util.List;

public class AlreadyInvitedBottomSheetDialogFragment extends BaseBottomSheetDialogFragmentWithLoader {

    public static final String TAG = AlreadyInvitedBottomSheetDialogFragment.class.getName();

    public ImageView headerView;

    public RecyclerView recyclerView;

    /**
     * Local id of the item whose collaborators are listed; it is also passed when a collaboration
     * is removed.
     */
    private long mItemId;

    /**
     * Owner id, handed to the adapter when the adapter is first created.
     */
    private long mOwnerId;

    private AlreadyInvitedAdapter mAdapter;

    /**
     * Kept across detach and re-attach; when it already exists, onAttach only swaps its activity.
     */
    private FragmentShareController mController;

    /**
     * The bitmap travels inside the arguments bundle as a Parcelable, next to the two ids.
     */
    public static AlreadyInvitedBottomSheetDialogFragment newInstance(long itemId, long ownerId, Bitmap bitmap) {
        Bundle bundle = new Bundle();
        bundle.putLong("KEY_ITEM_ID", itemId);
        bundle.putLong("KEY_OWNER_ID", ownerId);
        bundle.putParcelable("KEY_BITMAP", bitmap);
        AlreadyInvitedBottomSheetDialogFragment f = new AlreadyInvitedBottomSheetDialogFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host must be a BaseActivity; any other activity fails this cast.
        BaseActivity baseActivity = (BaseActivity)activity;

        if (mController == null) {
            mController = new FragmentShareController(baseActivity);
        } else {
            mController.setActivity(baseActivity);
        }
    }

    @Override
    public void onSetupView(View view) {
        super.onSetupView(view);
        ButterKnife.inject(this, view);

        Bundle args = getArguments();
        // The arguments are expected to come from newInstance; an absent key reads as 0.
        mItemId = args.getLong("KEY_ITEM_ID");
        mOwnerId = args.getLong("KEY_OWNER_ID");
        Bitmap bitmap = args.getParcelable("KEY_BITMAP");

        headerView.setImageBitmap(bitmap);

        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(llm);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The header is activated once the first item is no longer fully visible
                int index = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                // findFirstCompletelyVisibleItemPosition returns -1 (NO_POSITION) when no item is
                // fully visible, for example on an empty list. In that case the header stays
                // inactive, and it is also inactive at position 0.
                headerView.setActivated(index > 0);
            }
        });

        ((View) view.getParent()).setBackgroundColor(Color.TRANSPARENT);
        // Loader id 0 is the only id getCursor accepts. Null args are fine because getCursor reads
        // mItemId instead.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public int getLayoutRes() {
        return 2130968677;
    }

    @Override
    public int getPeekHeight() {
        return -1;
    }

    @Override
    protected int getState() {
        return BottomSheetBehavior.STATE_EXPANDED;
    }

    @Override
    protected Cursor getCursor(int loader, Bundle args) {
        Cursor cursor;
        switch (loader) {
            case 0 :
                cursor = AppManager.getInstance().getUIDataProvider().getCollaboratorsListByItemLocalId(mItemId);
                // Registering the collaborations content URI means a change notified on that URI
                // reaches the loader's observer and triggers a fresh query.
                cursor.setNotificationUri(getContext().getContentResolver(), Contract.Collaborations.CONTENT_URI);
                break;
            default:
                throw new IllegalArgumentException();
        }
        return cursor;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 0 :
                // The adapter is built only on the first delivery. Later deliveries just replace
                // its collaborator list.
                if (mAdapter == null) {
                    mAdapter = new AlreadyInvitedAdapter(mOwnerId);
                    mAdapter.setViewListener(mController);
                    recyclerView.setAdapter(mAdapter);
                }
                // Parses the cursor rows into CollaborationModel instances for the adapter.
                mAdapter.setCollaborators(CursorUtils.<CollaborationModel>parseModels(CollaborationModel.class, data));
                break;
            default:
                // Deliveries for unknown loader ids are discarded by destroying that loader.
                getLoaderManager().destroyLoader(loader.getId());
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Passes null as ShareController's second argument. Of the adapter callbacks, only
     * onRemoveCollaborator does anything in this sheet.
     */
    private class FragmentShareController extends ShareController implements ShareAdapter.ViewListener, ViewListener {

        FragmentShareController(BaseActivity context) {
            super(context, null);
        }

        @Override
        public void onSelectAddresses(List<InviteModel> emails) {

        }

        @Override
        public void onSelectPermission(int permission) {

        }

        @Override
        public void onSelectExpiresAt(long expiresAt) {

        }

        @Override
        public void onAddComment(String comment) {

        }

        @Override
        public void onRemoveCollaborator(CollaborationModel model) {
            // The observable is subscribed with an empty observer and the list is not touched
            // here. It refreshes only if the collaborations URI is notified.
            ItemManager.removeCollaboration(model.getId(), mItemId).subscribe(MyObservers.empty());
        }

        @Override
        public void onOpenContacts() {

        }
    }
}
