/*
 * Shows the roles as an editable list backed by a RolesListViewModel, which the adapter and the
 * inner RolesController share. Data comes from cursor loaders. When ProfileListsModel has a
 * company, the company item is loaded first and then chains into the roles load; otherwise the
 * roles load directly. The controller takes the toolbar, floating button, adapter and swipe
 * callbacks, changes the model, and saves or deletes roles through ItemManager. Each model change
 * event calls updateView to refresh the empty view, the button and the create item. On rotation
 * the model is parcelled and restored instead of reloaded.
 */
package com.symezo.android.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.db.rows.RoleRow;
import com.symezo.android.managers.ItemManager;
import com.symezo.android.ui.activities.BaseActivity;
import com.symezo.android.ui.adapters.RolesAdapter;
import com.symezo.android.ui.controllers.BaseController;
import com.symezo.android.ui.decorators.TopOffsetItemDecoration;
import com.symezo.android.ui.helpers.SwipeToDeleteItemTouchHelper;
import com.symezo.android.ui.models.ProfileListsModel;
import com.symezo.android.ui.models.RoleViewModel;
import com.symezo.android.ui.models.RolesListViewModel;
import com.symezo.android.ui.models.interfaces.ModelObserver;
import com.symezo.android.ui.models.interfaces.ObservableModel;
import com.symezo.android.utils.KeyboardUtil;
import com.symezo.android.utils.MyObservers;
import com.symezo.android.utils.Views;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class RolesFragment extends BaseFragmentWithLoader {
    /**
     * Loader ids: LOADER_ITEM is only a first step, because onLoadFinished starts LOADER_ROLES
     * once the item has been read.
     */
    private static final int LOADER_ITEM = 0;
    private static final int LOADER_ROLES = 1;
    private static final String KEY_MODEL = "KEY_MODEL";

    /**
     * The adapter is built over this exact model instance, so whenever mModel is replaced, the
     * adapter and controller have to be rebuilt or re-pointed too.
     */
    private RolesListViewModel mModel = new RolesListViewModel();
    private RolesAdapter mAdapter = new RolesAdapter(mModel);
    private RolesController mController;

    @InjectView(R.id.toolbar)
    Toolbar  mToolbar;
    @InjectView(R.id.list)
    RecyclerView mRecyclerView;
    @InjectView(R.id.empty)
    View mEmptyView;
    @InjectView(R.id.float_button)
    FloatingActionButton mFloatButton;

    public static RolesFragment newInstance() {
        return new RolesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_roles, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before any injected view field is touched below.
        ButterKnife.inject(RolesFragment.this, view);

        // The cast requires the host activity to be a BaseActivity. setModel also registers the
        // controller as an observer of the model.
        mController = new RolesController((BaseActivity) getActivity());
        mController.setModel(mModel);

        mToolbar.setTitle(R.string.roles);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });
        // The create item starts hidden; updateView shows it only once the model reports it is
        // editable.
        mToolbar.inflateMenu(R.menu.menu_create);
        MenuItem item = mToolbar.getMenu().findItem(R.id.action_create);
        if (item != null) {
            item.setVisible(false);
        }
        mToolbar.setOnMenuItemClickListener(mController);

        mAdapter.setListener(mController);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.addItemDecoration(new TopOffsetItemDecoration());
        mRecyclerView.setAdapter(mAdapter);

        // A swipe is routed to the controller's deleteItem; an undo is routed to undoDeleteItem.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new SwipeToDeleteItemTouchHelper(getActivity(), mController));
        itemTouchHelper.attachToRecyclerView(mRecyclerView);

        // Listeners
        mFloatButton.setOnClickListener(mController);

        // Only a fresh start runs a loader and subscribes to the roles observable; each emission
        // from that observable reloads the roles from the database.
        if (savedInstanceState == null) {
            getLoaderManager().initLoader(
                    ProfileListsModel.getInstance().hasCompany() ? LOADER_ITEM : LOADER_ROLES, null, this);

            bind(ItemManager.getRolesObservable())
                    .doOnNext(new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            restartLoader();
                        }
                    })
                    .subscribe(MyObservers.<Void>empty());

        } else {
            // The parcelled model replaces the field, and the adapter was created over the old
            // instance. For that reason the controller gets the new model and a new adapter is
            // built and attached.
            mModel = savedInstanceState.getParcelable(KEY_MODEL);
            mController.setModel(mModel);
            mAdapter = new RolesAdapter(mModel);
            mAdapter.setListener(mController);
            mRecyclerView.setAdapter(mAdapter);

            mAdapter.notifyDataSetChanged();

            // No loader runs on this path, so the view state is refreshed here directly rather
            // than waiting for a model event.
            updateView();
        }
    }

    /**
     * Chooses the loader the same way as the first load, but restartLoader drops any existing
     * loader with that id and queries again.
     */
    private void restartLoader() {
        getLoaderManager().restartLoader(
                ProfileListsModel.getInstance().hasCompany() ? LOADER_ITEM : LOADER_ROLES, null, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(KEY_MODEL, mModel);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mController.onFragmentDestroyed();
        mController = null;
    }

    @Override
    protected Cursor getCursor(int loader, Bundle args) {
        Cursor cursor = null;
        switch (loader) {
            case LOADER_ITEM:
                cursor = AppManager.getInstance().getUIDataProvider().getItemByLocalId(
                        ProfileListsModel.getInstance().getCompanyItemId());
                break;

            case LOADER_ROLES:
                cursor = AppManager.getInstance().getUIDataProvider().getRoles();
                break;
        }
        return cursor;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // After the item is read, the roles loader is started, so one reload runs item, then
        // roles.
        switch (loader.getId()) {
            case LOADER_ITEM:
                mModel.readItem(data);

                // Load roles from DB
                getLoaderManager().initLoader(LOADER_ROLES, null, this);
                break;

            case LOADER_ROLES:
                mModel.readRoles(data);
                break;
        }

        // Destroying each loader after its result is used means a later initLoader with the same
        // id starts a new query instead of delivering the old cursor again.
        getLoaderManager().destroyLoader(loader.getId());
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Nothing
    }

    private void updateView() {
        //noinspection ConstantConditions
        if (getActivity() == null) {
            return;
        }

        // The empty view shows for a count of zero or less; for example, 0 roles fades it in and 3
        // hides it.
        if (mModel.getRolesCount() <= 0) {
            Views.fadeIn(mEmptyView);
        } else {
            Views.gone(mEmptyView);
        }

        if (mModel.isEditable()) {
            Views.fadeIn(mFloatButton);

        } else {
            Views.gone(mFloatButton);
        }

        MenuItem item = mToolbar.getMenu().findItem(R.id.action_create);
        if (item != null) {
            item.setEnabled(mModel.isChanged());
            // mutate keeps this alpha change on this icon's own drawable state, not on other users
            // of the same drawable. A disabled item is drawn at half opacity (128 of 255).
            item.getIcon().mutate().setAlpha(item.isEnabled() ? 255 : 128);

            item.setVisible(mModel.isEditable());
        }
    }


    /**
     * Receives every user action on this screen and changes the shared model. Because it observes
     * the model, each model change event refreshes the view. It reaches the fragment's fields
     * directly as an inner class.
     */
    private class RolesController
            extends BaseController
            implements Toolbar.OnMenuItemClickListener,
            View.OnClickListener,
            RolesAdapter.RolesAdapterListener,
            SwipeToDeleteItemTouchHelper.SwipeToDeleteItemTouchHelperListener,
            ModelObserver {

        RolesController(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void setModel(ObservableModel model) {
            // Each call registers this controller on the model it is given, including the model
            // restored from the saved state.
            super.setModel(model);

            getModel().registerObserver(this);
        }

        @Override
        public RolesListViewModel getModel() {
            return (RolesListViewModel) super.getModel();
        }

        @Override
        public void onBroadcastReceived(Context context, Intent intent) {
            // Nothing
        }

        @Override
        public void resetController() {
            // Nothing
        }

        @Override
        public void onModelChanged(int event, Object arg) {
            // Every model event, whatever its type, refreshes the empty view, the button and the
            // create item.
            updateView();
        }

        @Override
        public void onModelChanged(Object arg) {
            // Nothing
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (item.getItemId() == R.id.action_create) {
                // Saves the active role without adding a new row; returns true only for the create
                // item.
                createRole(getModel().getActiveRole());
                return true;
            }
            return false;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.float_button:
                    createRoleAndAddNewRole(getModel().getActiveRole());
                    break;
            }
        }

        /**
         * The role is removed from the list model first. Only a role that is not new is also
         * deleted through ItemManager. A position with no role is ignored.
         */
        @Override
        public void deleteItem(int position) {
            RoleViewModel model = mModel.getRole(position);
            if (model != null) {
                mModel.deleteRole(position);

                if (!model.isNew()) {
                    bind(ItemManager.deleteRoleObservable(model)).subscribe(MyObservers.<RoleRow>empty());
                }
            }
        }

        @Override
        public void undoDeleteItem() {
            // Rebinds every row from the model's current contents.
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onRoleAdded(int position) {
            mRecyclerView.scrollToPosition(position);
        }

        @Override
        public void onRoleNameChanged() {
            updateView();
        }

        @Override
        public void onRoleFocusChanged(RoleViewModel model, boolean hasFocus) {
            // Only gaining focus changes the active role; losing focus leaves it as it is.
            if (hasFocus) {
                getModel().requestFocus(model);
            }
        }

        /**
         * checkRole emits the role, null, or an error. A role is stored in the list model and the
         * keyboard is hidden before it is persisted. A null emission maps to a null RoleRow, so
         * nothing is saved.
         */
        private void createRole(final RoleViewModel model) {
            checkRole(model)
                    .doOnNext(new Action1<RoleViewModel>() {
                        @Override
                        public void call(RoleViewModel roleViewModel) {
                            if (roleViewModel != null) {
                                getModel().saveRole(roleViewModel);

                                KeyboardUtil.hide(getActivity());
                            }
                        }
                    })
                    .flatMap(new Func1<RoleViewModel, Observable<RoleRow>>() {
                        @Override
                        public Observable<RoleRow> call(RoleViewModel roleViewModel) {
                            return roleViewModel == null ?
                                    Observable.<RoleRow>just(null) :
                                    saveRole(roleViewModel);
                        }
                    })
                    .subscribe(MyObservers.<RoleRow>empty());
        }

        private void createRoleAndAddNewRole(final RoleViewModel model) {
            // With no active role there is nothing to validate, so a new blank role is added
            // straight away.
            if (model == null) {
                getModel().newRole();

            } else {
                checkRole(model)
                        .doOnNext(new Action1<RoleViewModel>() {
                            @Override
                            public void call(RoleViewModel roleViewModel) {
                                // The next row is added only after the current role passed
                                // validation and was stored. An active role with no name emits
                                // null, so no extra row is created.
                                if (roleViewModel != null) {
                                    getModel().saveRole(roleViewModel);
                                    getModel().newRole();
                                }
                            }
                        })
                        .flatMap(new Func1<RoleViewModel, Observable<RoleRow>>() {
                            @Override
                            public Observable<RoleRow> call(RoleViewModel roleViewModel) {
                                return roleViewModel == null ?
                                        Observable.<RoleRow>just(null) :
                                        saveRole(roleViewModel);
                            }
                        }).subscribe(MyObservers.<RoleRow>empty());
            }
        }

        /**
         * Rules: a null role or one without a name passes as null, with no error; a named role
         * that checkName accepts passes through; one that checkName rejects becomes an
         * IllegalArgumentException whose message is shown as a toast.
         */
        private Observable<RoleViewModel> checkRole(final RoleViewModel model) {
            return bind(Observable.just(model)
                    .concatMap(new Func1<RoleViewModel, Observable<RoleViewModel>>() {
                        @Override
                        public Observable<RoleViewModel> call(RoleViewModel roleViewModel) {
                            if (roleViewModel != null && !TextUtils.isEmpty(roleViewModel.getName())) {
                                if (getModel().checkName(roleViewModel)) {
                                    return Observable.just(roleViewModel);
                                } else {
                                    return Observable.<RoleViewModel>error(new IllegalArgumentException(getString(R.string.error_role_already_exists)));
                                }
                            }
                            return Observable.<RoleViewModel>just(null);
                        }
                    }))
                    .doOnError(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            toast(throwable.getMessage());
                        }
                    });
        }

        /**
         * After ItemManager stores the role, the stored row's id, server id and name are copied
         * back into the view model, and it is saved into the list model again so the list holds
         * the persisted values. A failure shows a toast and reloads the list from the database.
         */
        private Observable<RoleRow> saveRole(final RoleViewModel model) {
            return bind(ItemManager.saveRoleObservable(model))
                    .doOnNext(new Action1<RoleRow>() {
                        @Override
                        public void call(RoleRow roleRow) {
                            model.setId(roleRow.getId());
                            model.setServerId(roleRow.getServerId());
                            model.setName(roleRow.getName());

                            getModel().saveRole(model);
                        }
                    })
                    .doOnError(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            toast(throwable.getMessage());

                            restartLoader();
                        }
                    });
        }
    }
}
