/*
 * Lists roles and lets the user pick an assignee per role, writing the choice onto every item that
 * role covers. One RolesListViewModel is shared by the fragment, its adapter and an inner
 * controller; it starts from the argument list, its role server IDs drive the loader's query, and
 * onLoadFinished reads the rows back into it. A row click reaches the controller, which loads the
 * company's profile IDs on an IO thread, opens the assign bottom sheet on the main thread, then
 * updates or clears the assignment on each item and requests a sync. The model is saved and
 * restored across re-creation.
 */
package com.symezo.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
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
import com.symezo.android.db.Contract;
import com.symezo.android.db.rows.CompanyProfileRow;
import com.symezo.android.managers.ItemManager;
import com.symezo.android.ui.adapters.AssignRolesAdapter;
import com.symezo.android.ui.controllers.BaseController;
import com.symezo.android.ui.decorators.TopOffsetItemDecoration;
import com.symezo.android.ui.fragments.AssignBottomSheetDialogFragment;
import com.symezo.android.ui.fragments.BaseFragmentWithLoader;
import com.symezo.android.ui.models.AssignRoleViewModel;
import com.symezo.android.ui.models.AttachModel;
import com.symezo.android.ui.models.CollaborationModel;
import com.symezo.android.ui.models.ProfileListsModel;
import com.symezo.android.ui.models.RoleViewModel;
import com.symezo.android.ui.models.RolesListViewModel;
import com.symezo.android.utils.MyObservers;
import com.symezo.android.utils.attachments.AttachmentHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AssignRolesFragment extends BaseFragmentWithLoader {

    @InjectView(R.id.rv_roles) RecyclerView mRecyclerView;

    /**
     * Shared with the adapter and controller; on restore it is replaced by the saved copy, so both
     * of them have to be re-pointed at the new instance.
     */
    private RolesListViewModel mModel = new RolesListViewModel();

    private AssignRolesController mController;

    /**
     * Built against the field-initialised model; the restore path swaps in a new adapter because
     * this one would keep rendering the discarded model.
     */
    private AssignRolesAdapter mAdapter = new AssignRolesAdapter(mModel);

    /**
     * The list travels in the fragment arguments under KEY_DATA; onViewCreated reads it only on
     * first creation.
     */
    public static AssignRolesFragment newInstance(ArrayList<AssignRoleViewModel> assignRoleViewModels) {
        final AssignRolesFragment fragment = new AssignRolesFragment();

        final Bundle args = new Bundle();
        args.putParcelableArrayList("KEY_DATA", assignRoleViewModels);
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(2130968676, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.inject(this, view);

        // A new controller is made for each view and released again in onDestroyView, so it does
        // not outlive the view it serves.
        mController = new AssignRolesController((BaseActivity) getActivity());
        mController.setModel(mModel);

        toolbarView.setTitle(2131296778);
        toolbarView.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });

        // Row clicks reach the controller's onAssignClick through this listener.
        mAdapter.setListener(mController);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(null); // no need for animator
        mRecyclerView.addItemDecoration(new TopOffsetItemDecoration());
        mRecyclerView.setAdapter(mAdapter);

        if (savedInstanceState == null) {
            List<AssignRoleViewModel> assignRoleViewModels = getArguments().getParcelableArrayList("KEY_DATA");

            // Seeding the model first matters: getCursor takes its role server IDs from it once
            // the loader starts on the next line.
            mModel.setAssignRoles(assignRoleViewModels);

            // Loader 0 runs getCursor and hands the cursor to onLoadFinished; the restore branch
            // below does not call initLoader and uses the saved model instead.
            getLoaderManager().initLoader(0, null, this);

            // Subscribed on an IO thread with an observer from MyObservers.empty(); this fragment
            // does not read what the observable emits.
            ItemManager.getRolesObservable()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(MyObservers.empty());
        } else {
            // The saved model replaces the field, then the controller, a rebuilt adapter and the
            // RecyclerView are pointed at it, so clicks and drawing work on the same instance.
            mModel = savedInstanceState.getParcelable("KEY_MODEL");
            mController.setModel(mModel);
            mAdapter = new AssignRolesAdapter(mModel);
            mAdapter.setListener(mController);
            mRecyclerView.setAdapter(mAdapter);

            mAdapter.notifyDataSetChanged();

            updateView();
        }
    }

    private void updateView() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saving the whole parcelable model is what lets onViewCreated skip the argument list and
        // the loader on re-creation.
        outState.putParcelable("KEY_MODEL", mModel);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Lets the base controller release what it holds before the fragment drops its reference.
        mController.onFragmentDestroyed();

        mController = null;
    }

    @Override
    protected Cursor getCursor(int loader, Bundle args) {
        // Server IDs become strings for the provider query, and the set drops repeats: IDs 5, 5
        // and 7 give {"5", "7"}. An empty model gives an empty set.
        Collection<String> stringServerIds = new HashSet<>();

        for (long roleServerId : mModel.getRolesServerIds()) {
            stringServerIds.add(String.valueOf(roleServerId));
        }

        return AppManager.getInstance().getUIDataProvider().getRoles(stringServerIds);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The cursor's role rows are read into the shared model that the adapter renders.
        mModel.readRoles(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Bridges adapter clicks to the assign sheet; as an inner class it reaches the fragment's
     * adapter and fragment manager directly.
     */
    private class AssignRolesController extends BaseController implements AssignRolesAdapter.AssignRolesAdapterListener {

        AssignRolesController(@NonNull final BaseActivity activity) {
            super(activity);
        }

        @Override
        public RolesListViewModel getModel() {
            // Narrows the base controller's model to the RolesListViewModel set in onViewCreated.
            return (RolesListViewModel) super.getModel();
        }

        @Override
        public void onBroadcastReceived(Context context, Intent intent) {
        }

        @Override
        public void resetController() {
        }

        @Override
        public void onAssignClick(final int position) {
            // This body runs on the IO thread chosen by subscribeOn further down, which keeps the
            // provider query off the main thread; it emits one array of profile IDs and completes.
            Observable.create(new Observable.OnSubscribe<Long[]>() {

                @Override
                public void call(final Subscriber<? super Long[]> subscriber) {
                    // Company-profile rows are looked up for the current company ID, and only the
                    // key set of the result map is kept, to be parsed into IDs below.
                    Set<String> companyCloudsIds = AppManager.getInstance().getUIDataProvider().get(
                            CompanyProfileRow.class,
                            Collections.singleton(String.valueOf(ProfileListsModel.getInstance().getCompanyId())),
                            "company_profiles_company_id",
                            "company_profiles_profile_id"
                    ).keySet();

                    // Sized to the key count so each key fills one slot: keys "12" and "40" give
                    // [12, 40] in the set's iteration order. A non-numeric key makes
                    // Long.parseLong throw, which ends the chain with an error before the sheet
                    // opens.
                    Long[] profilesIds = new Long[companyCloudsIds.size()];

                    int i = 0;

                    for (String item : companyCloudsIds) {
                        profilesIds[i++] = Long.parseLong(item);
                    }

                    subscriber.onNext(profilesIds);
                    subscriber.onCompleted();
                }
            })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Action1<Long[]>() {
                        @Override
                        public void call(final Long[] profilesIds) {
                            // The position is resolved only now, after the lookup; if it no longer
                            // maps to a role, or that role has no assignment entry, the click is
                            // dropped without showing a sheet.
                            final RoleViewModel role = getModel().getRole(position);

                            if (role == null) {
                                return;
                            }

                            final AssignRoleViewModel assignRole = getModel().getAssignRole(role.getServerId());

                            if (assignRole == null) {
                                return;
                            }

                            // The sheet receives the company profile IDs as a primitive array and
                            // the current assignee's email, taken from the role's existing assign
                            // attachment.
                            AssignBottomSheetDialogFragment assignBottomSheetDialogFragment =
                                    AssignBottomSheetDialogFragment.newInstance(
                                            0L, ArrayUtils.toPrimitive(profilesIds),
                                            AttachmentHelper.getAssignEmail(assignRole.getAssign()), false, true);

                            assignBottomSheetDialogFragment.setListener(
                                    new AssignBottomSheetDialogFragment.AssignResultListener() {
                                        @Override
                                        public void onResult(@Nullable CollaborationModel collaborationModel) {
                                            // A non-null result becomes the role's new assign
                                            // attachment and is written to every item the role
                                            // lists; a null result clears the assignment instead.
                                            if (collaborationModel != null) {
                                                final AttachModel assign = AttachmentHelper.makeAssign(collaborationModel);

                                                assignRole.setAssign(assign);

                                                // flatMap starts one update per item, and toList
                                                // emits once after all of them complete, so the
                                                // change notification and sync request fire a single
                                                // time; if any update errors, toList emits nothing
                                                // and neither runs.
                                                Observable.from(assignRole.getItemsIds())
                                                        .flatMap(new Func1<Long, Observable<Void>>() {
                                                            @Override
                                                            public Observable<Void> call(Long itemId) {
                                                                return ItemManager.updateAssignObservable(assignRole.getOwnerId(), itemId, assignRole.getAssign());
                                                            }
                                                        })
                                                        .toList()
                                                        .doOnNext(new Action1<List<Void>>() {
                                                            @Override
                                                            public void call(List<Void> voids) {
                                                                AppManager.getInstance().getUIDataProvider().notifyChange(Contract.Items.CONTENT_URI);
                                                                AppManager.getInstance().getAccount().requestSync(false, true);
                                                            }
                                                        })
                                                        .subscribe(MyObservers.<List<Void>>empty());
                                            } else {
                                                assignRole.setAssign(null);

                                                // Same fan-out as above, but each item goes through
                                                // removeAttachmentObservable instead of an assign
                                                // update.
                                                Observable.from(assignRole.getItemsIds())
                                                        .flatMap(new Func1<Long, Observable<Void>>() {
                                                            @Override
                                                            public Observable<Void> call(Long itemId) {
                                                                return ItemManager.removeAttachmentObservable(itemId, 21);
                                                            }
                                                        })
                                                        .toList()
                                                        .doOnNext(new Action1<List<Void>>() {
                                                            @Override
                                                            public void call(List<Void> voids) {
                                                                AppManager.getInstance().getUIDataProvider().notifyChange(Contract.Items.CONTENT_URI);
                                                                AppManager.getInstance().getAccount().requestSync(false, true);
                                                            }
                                                        })
                                                        .subscribe(MyObservers.<List<Void>>empty());
                                            }

                                            // Runs as soon as the model changes, without waiting
                                            // for the item writes, so the row redraws from the
                                            // model at once.
                                            mAdapter.notifyItemChanged(position);
                                        }
                                    });

                            assignBottomSheetDialogFragment.show(AssignRolesFragment.this.getFragmentManager(), AssignBottomSheetDialogFragment.TAG);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(MyObservers.<Long[]>empty());
        }
    }
}
