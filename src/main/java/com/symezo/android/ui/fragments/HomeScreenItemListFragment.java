/*
 * Shows the home screen as one RecyclerView of groups, each filled by its own cursor loader, and
 * lets the user create, complete, delete and regroup items. initModels builds the group list, and
 * initLoaders starts one loader per group under the same conditions. getCursor turns each loader
 * id into a query, and onLoadFinished hands the cursor to the adapter under the group id from
 * resolveModelIdByLoader. Swipes and drags go through SwipeController, which changes the adapter
 * and then the database and offers an undo snackbar; the floating button, menu and activity
 * results go to the inner controllers. The flag mHasPendingUpdate, shared between SwipeController
 * and onLoadFinished, holds back cursor swaps while a regrouping write is in flight.
 */
package com.symezo.android.ui.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.db.dataproviders.UIDataProvider;
import com.symezo.android.managers.ItemManager;
import com.symezo.android.managers.PreferenceManager;
import com.symezo.android.managers.RequestSyncManager;
import com.symezo.android.ui.activities.BaseActivity;
import com.symezo.android.ui.activities.ItemActivity;
import com.symezo.android.ui.activities.SearchItemsActivity;
import com.symezo.android.ui.adapters.FABAdapterImpl;
import com.symezo.android.ui.adapters.HomeScreenListItemAdapter;
import com.symezo.android.ui.controllers.ContextItemController;
import com.symezo.android.ui.controllers.ItemController;
import com.symezo.android.ui.controllers.ListItemController;
import com.symezo.android.ui.controllers.ShareController;
import com.symezo.android.ui.decorators.HomeScreenItemDecoration;
import com.symezo.android.ui.dialogs.ShareBottomSheetDialogFragment;
import com.symezo.android.ui.dialogs.SwipeDialog;
import com.symezo.android.ui.dialogs.TemplateBottomSheetDialogFragment;
import com.symezo.android.ui.interfaces.OnPermissionResultListener;
import com.symezo.android.ui.models.AttachModel;
import com.symezo.android.ui.models.CheckItemModel;
import com.symezo.android.ui.models.ItemViewModel;
import com.symezo.android.ui.models.ListGroupViewModel;
import com.symezo.android.ui.models.ListItemModel;
import com.symezo.android.ui.models.ProfileListsModel;
import com.symezo.android.ui.models.interfaces.ModelObserver;
import com.symezo.android.ui.views.FloatButton;
import com.symezo.android.ui.views.ObservableRecyclerView;
import com.symezo.android.ui.views.PopupMenuView;
import com.symezo.android.ui.views.SnackbarHelper;
import com.symezo.android.utils.MyObservers;
import com.symezo.android.utils.ToolbarUtils;
import com.symezo.android.utils.Views;
import com.google.common.collect.Sets;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Also listens for preference changes to refresh the notification counter, for pull-to-refresh to
 * start a sync, and for permission results that complete a pending attachment.
 */
public class HomeScreenItemListFragment extends BaseFragmentWithLoader implements SharedPreferences.OnSharedPreferenceChangeListener, SwipeRefreshLayout.OnRefreshListener,
        OnPermissionResultListener {
    /**
     * Loader ids. resolveModelIdByLoader maps each one to the id of the group it fills, and
     * getCursor accepts only these six.
     */
    private static final int INBOX_LIST_LOADER = 5;
    private static final int LISTS_PARENT_LOADER = 4;
    private static final int PRIORITIES_LOADER = 3;
    private static final int GDL_LOADER = 1;
    private static final int PROJECT_LOADER = 0;
    private static final int TEMPLATE_LOADER = 2;
    public FloatButton floatButton;
    public CoordinatorLayout coordinatorLayout;
    public View fabLayout;

    /**
     * Permission code still awaiting an answer, or -1 when there is none.
     * requestWriteExternalStorage sets it, and both permission callbacks act only on a matching
     * code before resetting it.
     */
    private int mPendingPermissionCode = -1;
    /**
     * Inbox model built in onCreate and handed to mItemController. New items created from the
     * floating button take their parent and root parent from it.
     */
    private ItemViewModel mModel;
    private HomeScreenListItemAdapter mAdapter;
    private FragmentItemController mItemController;
    private ContextItemController mContextItemController;
    private FABAdapterImpl mFabAdapter;
    private TextView mCounterTextView;
    /**
     * Groups in display order. initModels fills this list before onCreateView passes it to the
     * adapter.
     */
    private List<ListGroupViewModel> mModels = new ArrayList<>();
    /**
     * Created in onCreateView. onActivityResult and onLoadFinished both read it, so they depend on
     * the view having been created.
     */
    private SwipeController mSwipeController;
    public ObservableRecyclerView mRecyclerView;
    public ProgressBar progressView;
    public SwipeRefreshLayout swipeRefreshView;

    /**
     * The id stored under this extra becomes the selected id of every group in initModels. -1 is
     * used when it is absent.
     */
    public static HomeScreenItemListFragment newInstance(long parentId) {
        Bundle bdl = new Bundle();
        bdl.putLong("com.symezo.android.Extra.ITEM_ID_EXTRA", parentId);
        HomeScreenItemListFragment f = new HomeScreenItemListFragment();
        f.setArguments(bdl);
        return f;
    }

    /**
     * The options menu starts off here. It is switched on later by the runnable posted in
     * onViewCreated and by the timer in onLoadFinished. initModel must run before onCreateView,
     * which hands mModel to the item controller.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        updateToolbar();
        initModel();
    }

    /**
     * Points the model at the account's inbox, with no parent (-1) and itself as root parent.
     */
    private void initModel() {
        mModel = new ItemViewModel();
        mModel.setType(1);
        mModel.setId(AppManager.getInstance().getAccount().getInboxId());
        mModel.setParentId(-1L);
        mModel.setRootParentId(mModel.getId());
    }

    /**
     * Views are injected first because the touch helper, the adapter and the float button setup
     * below all use the bound fields. The group list is filled before the adapter is created from
     * it. The item controller registers as an observer of its own model, so model events reach its
     * onModelChanged.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        ButterKnife.inject(this, view);
        mSwipeController = new SwipeController();
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(mSwipeController);
        final BaseActivity activity = (BaseActivity) getActivity();
        mItemController = new FragmentItemController(activity, this);
        mItemController.setModel(mModel);
        mItemController.registerObserver(mItemController);
        mContextItemController = new ListItemContextController(activity, this);
        initModels();
        mAdapter = new HomeScreenListItemAdapter(getActivity(), mModels);
        mAdapter.setViewListener(mContextItemController);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(new HomeScreenItemDecoration());
        mRecyclerView.setAdapter(mAdapter);
        // Item animations are off by default. The delete confirmation turns a DefaultItemAnimator
        // on for 300 ms to slide a row back, then removes it again.
        mRecyclerView.setItemAnimator(null);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);
        // This adapter is cleared and dropped in onPause and rebuilt in onResume.
        mFabAdapter = new FABAdapterImpl(getActivity(), makeFabListButtons(), makeFabButton());
        floatButton.setOnItemSelectedListener(makeNewItemListener());
        // The fab layout fades in while the popup list is open and fades out when it closes,
        // whether the list is toggled by the popup or by the click handler below.
        floatButton.setListPopupWindowStateListener(new FloatButton.ListPopupWindowStateListener() {
            @Override
            public void onShow() {
                Views.fadeIn(fabLayout);
            }

            @Override
            public void onHide() {
                Views.fadeOut(fabLayout);
            }
        });
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (floatButton.isShowingList()) {
                    Views.fadeOut(fabLayout);
                } else {
                    Views.fadeIn(fabLayout);
                }
            }
        });
        floatButton.setAdapter(mFabAdapter);
        // Stays hidden until showFloatButton runs, either from the posted runnable in
        // onViewCreated or after a group's cursor is swapped in.
        floatButton.gone();
        swipeRefreshView.setEnabled(true);
        swipeRefreshView.setOnRefreshListener(this);
        return view;
    }

    /**
     * Example: with a company and the suggestions preference on, there are six groups: company
     * (-104), suggestions (-102), templates (-103), priorities (-10), projects under the account's
     * lists id, and the inbox titled as a new item. With neither, only the last three remain.
     * These are the same ids that resolveModelIdByLoader returns, so each loader's cursor lands in
     * the matching group. Clearing first keeps a re-created view from adding the groups twice.
     */
    private void initModels() {
        long selectedItemId = -1;
        mModels.clear();
        if (getArguments() != null) {
            selectedItemId = getArguments().getLong("com.symezo.android.Extra.ITEM_ID_EXTRA", -1);
        }
        if (ProfileListsModel.getInstance().hasCompany()) {
            mModels.add(new ListGroupViewModel(-104L, ProfileListsModel.getInstance().getCompanyName(),
                    selectedItemId));
        }
        if (AppManager.getPreferenceManager().getGdlEnabled()) {
            mModels.add(new ListGroupViewModel(-102L, getString(R.string.home_screen_suggestions_list_title),
                    selectedItemId));
            mModels.add(new ListGroupViewModel(-103L, getString(R.string.home_screen_templates_list_title),
                    selectedItemId));
        }
        mModels.add(new ListGroupViewModel(-10L, getString(R.string.home_screen_priorities_list_title),
                selectedItemId));
        mModels.add(new ListGroupViewModel(AppManager.getInstance().getAccount().getListsId(), getString(R.string.home_screen_projects_list_title),
                selectedItemId));
        mModels.add(new ListGroupViewModel(AppManager.getInstance().getAccount().getInboxId(), getString(R.string.new_item),
                selectedItemId));
    }

    /**
     * The posted runnable runs after the current message, by which time the fragment may be
     * detached. The activity is therefore checked for null before the menu is enabled and the
     * button shown. The fragment registers as a preference listener so that a change to the unread
     * counter redraws the menu.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        floatButton.setNestedScrollBehaviorEnabled(true);
        initLoaders();
        AppManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                final BaseActivity activity = (BaseActivity) getActivity();
                if (activity != null) {
                    setHasOptionsMenu(true);
                    activity.supportInvalidateOptionsMenu();
                    showFloatButton();
                }
            }
        });
        AppManager.getPreferenceManager().getPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * On each start, groups that hold not-accepted items are expanded and the account is asked for
     * a sync.
     */
    @Override
    public void onStart() {
        super.onStart();
        mAdapter.expandNotAccepted();
        AppManager.getInstance().getAccount().requestSync(0, true);
    }

    /**
     * The up button is repurposed. It shows a search icon, and onOptionsItemSelected opens the
     * search screen for android.R.id.home.
     */
    private void updateToolbar() {
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_action_search_white);
        }
    }

    /**
     * Does nothing between onPause, which drops mFabAdapter, and onResume, which creates a new
     * adapter.
     */
    private void updateFabView() {
        if (mFabAdapter != null) {
            mFabAdapter.setButtons(makeFabListButtons(), makeFabButton());
        }
    }

    /**
     * Entries are numbered in their first argument. With suggestions on, 0 is template and 1 is
     * suggestion; otherwise there is only 2, enhanced task. Both cases continue with 3 attachment,
     * 4 camera, 5 location and 6 voice, for six or five buttons in all. Every entry shares the
     * circle background and the default item colour resolved for the toolbar.
     */
    private List<FABAdapterImpl.ButtonModel> makeFabListButtons() {
        int color = ToolbarUtils.resolveToolbarColor(false, false, false, ItemManager.getDefaultColor());
        ArrayList<FABAdapterImpl.ButtonModel> buttonModels = new ArrayList<>();
        if (AppManager.getPreferenceManager().getGdlEnabled()) {
            buttonModels.add(new FABAdapterImpl.ButtonModel(0, getString(R.string.home_screen_new_template),
                    R.drawable.ic_web_white, getDrawable(R.drawable.circle_fab_item), color));
            buttonModels.add(new FABAdapterImpl.ButtonModel(1, getString(R.string.home_screen_new_suggestion),
                    R.drawable.ic_suggestion_white, getDrawable(R.drawable.circle_fab_item), color));
        } else {
            buttonModels.add(new FABAdapterImpl.ButtonModel(2, getString(R.string.home_screen_new_enhanced_task),
                    R.drawable.ic_lightning_white, getDrawable(R.drawable.circle_fab_item), color));
        }
        buttonModels.add(new FABAdapterImpl.ButtonModel(3, getString(R.string.home_screen_attachment),
                R.drawable.ic_attach_white, getDrawable(R.drawable.circle_fab_item), color));
        buttonModels.add(new FABAdapterImpl.ButtonModel(4, getString(R.string.home_screen_camera),
                R.drawable.ic_camera_white, getDrawable(R.drawable.circle_fab_item), color));
        buttonModels.add(new FABAdapterImpl.ButtonModel(5, getString(R.string.home_screen_location),
                R.drawable.ic_location_white, getDrawable(R.drawable.circle_fab_item), color));
        buttonModels.add(new FABAdapterImpl.ButtonModel(6, getString(R.string.home_screen_voice),
                R.drawable.ic_mic_white, getDrawable(R.drawable.circle_fab_item), color));
        return buttonModels;
    }

    /**
     * The main button's tint is derived from the same default colour using toolbarView's context,
     * so toolbarView from the base class must be available at each call site.
     */
    private FABAdapterImpl.ButtonModel makeFabButton() {

        int color = ToolbarUtils.resolveToolbarColor(false, false, false, ItemManager.getDefaultColor());
        int tintColor = ToolbarUtils.resolveToolbarTint(toolbarView.getContext(), color);
        return new FABAdapterImpl.ButtonModel("", R.drawable.ic_add_white, AppManager.getDrawable(R.drawable.btn_circle_background),
                tintColor);
    }

    /**
     * The item controller doubles as the popup list's selection listener.
     */
    private AdapterView.OnItemSelectedListener makeNewItemListener() {
        return mItemController;
    }

    /**
     * The profile entry gets a custom action view that holds the unread counter. mCounterTextView
     * is captured here and filled by updateNotificationsCount. Clicks on the drawer icon inside
     * that view are forwarded to the controller as though the menu item itself had been chosen,
     * because a custom action view takes the clicks instead of the item.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_menu, menu);
        updateToolbar();

        final MenuItem item = menu.findItem(R.id.action_profile);
        MenuItemCompat.setActionView(item, R.layout.notifications_action_view_layout);
        final View view = MenuItemCompat.getActionView(item);
        mCounterTextView = ButterKnife.findById(view, R.id.tvCounter);
        ButterKnife.findById(view, R.id.ivDrawer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemController.onMenuItemClick(item);
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Runs after every invalidation, including the one triggered by onSharedPreferenceChanged, so
     * the counter follows the stored unread count.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        updateNotificationsCount();
    }

    /**
     * Home opens search and always reports the event handled. Any other item goes to the
     * controller first and reaches super only when the controller returns false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(getContext(), SearchItemsActivity.class);
            startActivity(intent);
        } else if (!mItemController.onOptionsItemSelected(item, this))
            res = super.onOptionsItemSelected(item);
        return res;
    }

    /**
     * Rebuilds the adapter only when onPause or onDestroyView has dropped it and the button is
     * bound. Fresh button models are built, so a suggestions preference changed in the meantime
     * takes effect.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mFabAdapter == null && floatButton != null) {
            mFabAdapter = new FABAdapterImpl(getActivity(), makeFabListButtons(), makeFabButton());
            floatButton.setAdapter(mFabAdapter);
        }
    }

    /**
     * Closes the popup list, then clears and drops the adapter so that a new one is built on
     * resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (floatButton != null)
            floatButton.hideList();
        if (mFabAdapter != null) {
            mFabAdapter.clear();
            mFabAdapter = null;
        }
    }

    /**
     * Loaders are destroyed first so that no cursor is delivered to the adapter after the view is
     * gone. The adapter is then detached from the RecyclerView and the button's nested scrolling,
     * switched on in onViewCreated, is turned off.
     */
    @Override
    public void onDestroyView() {
        destroyLoaders();
        mRecyclerView.setAdapter(null);
        floatButton.setNestedScrollBehaviorEnabled(false);
        mFabAdapter = null;
        super.onDestroyView();
    }

    /**
     * Tells the controllers the fragment is gone, then drops them. Both are created in
     * onCreateView, so either may still be null if no view was ever made.
     */
    @Override
    public void onDestroy() {
        if (mItemController != null) {
            mItemController.onFragmentDestroyed();
            mItemController = null;
        }
        if (mContextItemController != null) {
            mContextItemController.onFragmentDestroyed();
            mContextItemController = null;
        }
        super.onDestroy();
    }

    /**
     * An open popup list takes the first back press: it is closed, and false is returned without
     * going to super.
     */
    @Override
    public boolean onBackPressed() {
        if (floatButton != null && floatButton.isShowingList()) {
            floatButton.hideList();
            return false;
        }
        return super.onBackPressed();
    }

    /**
     * Results go to the first controller still waiting for one, checked in the order move, item,
     * context. If none is waiting, the item controller takes the result anyway.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mSwipeController.mMoveController.isPendingActivityResult()) {
            mSwipeController.mMoveController.onActivityResult(requestCode, resultCode, data);
        } else if (mItemController.isPendingActivityResult()) {
            mItemController.onActivityResult(requestCode, resultCode, data);
        } else if (mContextItemController.isPendingActivityResult()) {
            mContextItemController.onActivityResult(requestCode, resultCode, data);
        } else
            mItemController.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Inverse of the group ids in initModels. For example, TEMPLATE_LOADER (2) gives -103L, the
     * templates group. Unknown ids give -1.
     */
    private long resolveModelIdByLoader(int loader) {
        long id;
        switch (loader) {
            case PROJECT_LOADER:
                id = -104L;
                break;
            case GDL_LOADER:
                id = -102L;
                break;
            case TEMPLATE_LOADER:
                id = -103L;
                break;
            case PRIORITIES_LOADER:
                id = -10L;
                break;
            case LISTS_PARENT_LOADER:
                id = AppManager.getInstance().getAccount().getListsId();
                break;
            case INBOX_LIST_LOADER:
                id = AppManager.getInstance().getAccount().getInboxId();
                break;
            default:
                id = -1;
        }
        return id;
    }


    /**
     * Each accepted type first resolves to its group id, and that id then chooses the filters.
     * Priorities and suggestions keep items outside the trash, sorted by 4. Templates also leave
     * out the company tree and sort by 1. The company group lists the children of the company
     * item. Any id not matched below, which is the lists group, simply lists that id's children.
     */
    @Override
    protected Cursor getCursor(int type, Bundle data) {
        UIDataProvider.CursorListBuilder builder;
        switch (type) {
            case PROJECT_LOADER:
            case GDL_LOADER:
            case TEMPLATE_LOADER:
            case PRIORITIES_LOADER:
            case LISTS_PARENT_LOADER:
            case INBOX_LIST_LOADER:

                final long loadedId = resolveModelIdByLoader(type);

                builder = AppManager.getInstance().getUIDataProvider().makeListBuilder();
                if (loadedId == -10L) {
                    builder.onlyPriorities(true)
                            .withoutParentIds(Collections.singletonList(String.valueOf(AppManager.getInstance().getAccount().getTrashId())))
                            .withoutTrashed(true)
                            .appendSort(4);
                } else if (loadedId == -102L) {
                    builder.onlyGdl(true)
                            .withoutParentIds(Collections.singletonList(String.valueOf(AppManager.getInstance().getAccount().getTrashId())))
                            .withoutTrashed(true)
                            .appendSort(4);
                } else if (loadedId == -103L) {
                    builder.onlyTemplates(true)
                            .withoutRootParentId(String.valueOf(ProfileListsModel.getInstance().getCompanyItemId()))
                            .withoutParentIds(Collections.singletonList(String.valueOf(AppManager.getInstance().getAccount().getTrashId())))
                            .withoutTrashed(true)
                            .appendSort(1);
                } else if (loadedId == -104L) {
                    builder.parentId(ProfileListsModel.getInstance().getCompanyItemId())
                            .withoutParentIds(Collections.singletonList(String.valueOf(AppManager.getInstance().getAccount().getTrashId())))
                            .withoutTrashed(true)
                            .appendSort(1);
                } else if (loadedId == AppManager.getInstance().getAccount().getInboxId()) {
                    // The inbox query leaves out the trash and company trees, priorities and
                    // templates, and hides done items.
                    builder.parentId(AppManager.getInstance().getAccount().getInboxId())
                            .withoutParentIds(Arrays.asList(String.valueOf(AppManager.getInstance().getAccount().getTrashId()),
                                    String.valueOf(ProfileListsModel.getInstance().getCompanyItemId())))
                            .withoutTrashed(true)
                            .showDone(false)
                            .withoutPriorities()
                            .withoutTemplates()
                            .appendSort(4);
                    // With suggestions on, suggestion items are excluded; otherwise withEnhanced
                    // is applied instead.
                    if (AppManager.getPreferenceManager().getGdlEnabled()) {
                        builder.withoutGdl();
                    } else {
                        builder.withEnhanced();
                    }
                } else {
                    builder.parentId(loadedId)
                            .appendSort(1);
                }
                // Shared tail. showDone is applied last, so it overrides any earlier call: only
                // the inbox hides done items. Check items are never listed.
                return builder
                        .showDone(loadedId != AppManager.getInstance().getAccount().getInboxId())
                        .withoutCheckItems()
                        .build();
        }
        // Reached for any loader id outside the six.
        throw new IllegalArgumentException("Can't find appropriate cursor!");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case PROJECT_LOADER:
            case GDL_LOADER:
            case TEMPLATE_LOADER:
            case PRIORITIES_LOADER:
            case LISTS_PARENT_LOADER:
            case INBOX_LIST_LOADER:
                // While a regrouping write is pending, this break skips both the cursor swap and
                // the progress and menu handling below. The adapter keeps its local change until
                // the flag clears.
                if (mSwipeController.hasPendingUpdate()) {
                    Timber.d("ignore list update");
                    break;
                }
                ((CursorLoader) loader).setUpdateThrottle(500);
                mAdapter.swapCursor(data, resolveModelIdByLoader(loader.getId()));
                showFloatButton();
            // The known loaders fall through into this shared tail after their swap. The progress
            // bar gives way to the list, and 350 ms later the options menu is enabled on the main
            // thread.
            default:
                Views.gone(progressView);
                Views.show(swipeRefreshView);

                bind(Observable.timer(350, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                ).subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        setHasOptionsMenu(true);
                    }
                });
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * The spinner stops in two cases. On error it is stopped through a post to the view. On a true
     * result it stops only while the fragment is still added and not being removed. A false result
     * leaves it spinning until a later emission.
     */
    @Override
    public void onRefresh() {
        RequestSyncManager.getInstance().requestSync(0).subscribe(new Observer<Boolean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                swipeRefreshView.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshView.setRefreshing(false);
                    }
                });
            }

            @Override
            public void onNext(Boolean syncCompleted) {
                if (syncCompleted && !isRemoving() && isAdded())
                    swipeRefreshView.setRefreshing(false);
            }
        });
    }

    @Override
    public String getTransactionTag() {
        return ItemListFragment.TAG;
    }


    public void onClickLimits(boolean isResetLimits) {
        mItemController.onClickLimits(isResetLimits);
    }

    /**
     * show is called only when the button is not visible, so repeated loads do not run it again.
     */
    private void showFloatButton() {
        if (floatButton.getVisibility() != View.VISIBLE)
            floatButton.show();
    }

    /**
     * Uses the same conditions as initModels, so each shown group has a loader. initLoader reuses
     * an existing loader with the same id, for example when the view is re-created.
     */
    private void initLoaders() {
        if (ProfileListsModel.getInstance().hasCompany())
            getLoaderManager().initLoader(PROJECT_LOADER, null, this);
        if (AppManager.getPreferenceManager().getGdlEnabled()) {
            getLoaderManager().initLoader(GDL_LOADER, null, this);
            getLoaderManager().initLoader(TEMPLATE_LOADER, null, this);
        }
        getLoaderManager().initLoader(PRIORITIES_LOADER, null, this);
        getLoaderManager().initLoader(LISTS_PARENT_LOADER, null, this);
        getLoaderManager().initLoader(INBOX_LIST_LOADER, null, this);
    }

    /**
     * All six ids are destroyed whichever ones were started. Destroying an id that has no loader
     * does nothing.
     */
    private void destroyLoaders() {
        getLoaderManager().destroyLoader(PROJECT_LOADER);
        getLoaderManager().destroyLoader(GDL_LOADER);
        getLoaderManager().destroyLoader(TEMPLATE_LOADER);
        getLoaderManager().destroyLoader(PRIORITIES_LOADER);
        getLoaderManager().destroyLoader(LISTS_PARENT_LOADER);
        getLoaderManager().destroyLoader(INBOX_LIST_LOADER);
    }

    /**
     * Completes the attachment that asked for permission. requestWriteExternalStorage maps request
     * type 0 to code 8, 1 to 5, 2 to 6 and 3 to 9, and this switch maps them back: code 8 runs
     * onAddAttach(0). Code 2 runs onAddAttach(7). Any code other than the pending one is ignored,
     * and the pending code is cleared before the attach runs.
     */
    @Override
    public void onGrantedPermission(int requestCode) {
        if (mPendingPermissionCode == requestCode) {
            mPendingPermissionCode = -1;
            switch (requestCode) {
                case 2:
                    mItemController.onAddAttach(7);
                    break;
                case 5:
                    mItemController.onAddAttach(1);
                    break;
                case 6:
                    mItemController.onAddAttach(2);
                    break;
                case 8:
                    mItemController.onAddAttach(0);
                    break;
                case 9:
                    mItemController.onAddAttach(3);
                    break;
            }
        }
    }

    /**
     * A denial only clears the matching pending code; nothing is attached.
     */
    @Override
    public void onDeniedPermission(int requestCode) {
        if (mPendingPermissionCode == requestCode) {
            mPendingPermissionCode = -1;
        }
    }

    /**
     * Only the unread count key matters. Invalidating the menu leads to onPrepareOptionsMenu,
     * which rewrites the counter.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (PreferenceManager.Keys.UNREAD_NOTIFICATIONS_COUNT.name().equals(key)) {
            final BaseActivity activity = (BaseActivity) getActivity();
            if (activity != null)
                activity.supportInvalidateOptionsMenu();
        }
    }

    /**
     * Shows the stored number and hides the counter at zero: 3 shows "3", and 0 hides it.
     * mCounterTextView must already be set by onCreateOptionsMenu.
     */
    private void updateNotificationsCount() {
        int count = AppManager.getPreferenceManager().getUnreadNotificationsCount();
        mCounterTextView.setText(String.valueOf(count));
        Views.setVisible(mCounterTextView, count > 0);
    }

    /**
     * Re-expands groups that hold not-accepted items, as onStart does, after the profile lists
     * change.
     */
    public void onProfileListsChanged() {
        mAdapter.expandNotAccepted();
    }

    /**
     * Builds and saves a new item that carries an attachment, without opening an editor. Parent
     * and root parent come from mModel. A parent of -10, the priorities group, marks the item
     * prioritized now, and the remapping below then stores it in the default priorities list.
     * Example: an attachment of type 6 is added to the item, while a type outside the listed ones
     * saves the item with no attachment. The save is started here and its result is not used.
     */
    private void saveNewItem(AttachModel attachModel) {
        ItemViewModel model = new ItemViewModel();
        model.setCreatedAt(GregorianCalendar.getInstance().getTimeInMillis());
        model.setId(-1L);
        model.setType(0);
        model.setParentId(mModel.getId());
        model.setItemNew(true);
        model.setTitle(getString(R.string.new_item));
        model.setColor(ItemManager.getDefaultColor());
        model.setRootParentId(mModel.getRootParentId());
        if (model.getParentId() == -10L) {
            model.setPrioritized(true);
            model.setPrioritizedAt(GregorianCalendar.getInstance().getTimeInMillis());
        }
        // virtual groups have non-positive ids, so store the item in a real list
        if (model.getParentId() <= 0L) {
            if (model.isPrioritized()) {
                model.setParentId(AppManager.getInstance().getUIDataProvider().getDefaultPrioritiesId());
            } else {
                model.setParentId(AppManager.getInstance().getAccount().getInboxId());
            }
        }
        // The item is unsaved (id -1), so the focus flag is set.
        if (model.getId() <= 0L) {
            model.setRequestFocus(true, false);
        }
        switch (attachModel.getType()) {
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 16:
            case 17:
            case 18:
            case 19:
            case 27:
                model.addAttach(attachModel);
                break;
            default:
                break;
        }
        ItemManager.saveObservable(model, false, true).subscribe(MyObservers.empty());
    }

    /**
     * Shows the template picker as a child dialog titled with the company name and returns its
     * result stream. The picker's result is delivered only to whoever subscribes.
     */
    public Observable<Integer> showTemplateBottomSheetView() {
        return TemplateBottomSheetDialogFragment.newInstance(ProfileListsModel.getInstance().getCompanyName())
                .showObservable(getChildFragmentManager());
    }


    /**
     * Handles per-row actions from the adapter's view listener and keeps the adapter's rows in
     * step with them.
     */
    private class ListItemContextController extends ContextItemController {

        ListItemContextController(BaseActivity activity, BaseFragment fragment) {
            super(activity, fragment);
        }

        /**
         * Snackbars are anchored to the fragment's coordinator layout.
         */
        @Override
        protected Snackbar makeSnackbar(String message) {
            return Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG);
        }

        /**
         * After the base toggle, the row with the same id copies the model's new prioritized flag
         * and the whole list is redrawn. A model with no matching row is left alone.
         */
        @Override
        public void onPrioritize(boolean noUndo) {
            super.onPrioritize(noUndo);
            final ListItemModel item = mAdapter.getModelById(getModel().getId());
            if (item != null) {
                item.prioritized = getModel().isPrioritized();
                mAdapter.notifyDataSetChanged();
            }
        }

        /**
         * A new share controller is bound to the model's share data and listens to the bottom
         * sheet. The sheet's flags come from the model's share and edit rights.
         */
        @Override
        public void showShareMenu() {
            final FragmentShareController controller = new FragmentShareController(getActivity());
            controller.setModel(getModel().getShareModel());
            ShareBottomSheetDialogFragment dialog = ShareBottomSheetDialogFragment.newInstance(getModel().canShare(), true, getModel().isCanEdit(),
                    ProfileListsModel.getInstance().getCompanyName());
            dialog.setItemShareListener(controller);
            dialog.show(getFragment().getChildFragmentManager(), ShareBottomSheetDialogFragment.TAG);
        }

        /**
         * Captures the row as an image for the dialog. The drawing cache is built, copied into a
         * mutable bitmap and then destroyed, so the copy stays valid after the cache is released.
         */
        @Override
        protected void showAlreadyInvitedMenu() {
            super.showAlreadyInvitedMenu();
            final ListItemModel item = mAdapter.getModelById(getModel().getId());
            final RecyclerView.ViewHolder vh = mRecyclerView.findViewHolderForAdapterPosition(mAdapter.getPosition(item));
            View v = vh.itemView;
            v.setDrawingCacheEnabled(true);
            v.buildDrawingCache();
            Bitmap thumbnailBitmap = v.getDrawingCache();
            thumbnailBitmap = thumbnailBitmap.copy(thumbnailBitmap.getConfig(), true);
            v.destroyDrawingCache();
            AlreadyInvitedBottomSheetDialogFragment dialog = AlreadyInvitedBottomSheetDialogFragment.newInstance(getModel().getId(), getModel()
                    .getOwnerId(), thumbnailBitmap);
            dialog.show(getFragment().getChildFragmentManager(), AlreadyInvitedBottomSheetDialogFragment.TAG);
        }

        /**
         * Before opening, the item takes its group's name as its title and the group id becomes
         * the root parent. An item that has no group opens unchanged.
         */
        @Override
        public void onModelClick(ListItemModel item) {
            final ListGroupViewModel parent = mAdapter.getParent(item);
            if (parent != null) {
                item.setTitle(parent.getName());
                setRootParentId(parent.getId());
            }
            super.onModelClick(item);
        }
    }

    /**
     * Share actions from the bottom sheet. Sending goes through the fragment's item controller,
     * not this one.
     */
    private class FragmentShareController extends ShareController {

        FragmentShareController(BaseActivity activity) {
            super(activity, HomeScreenItemListFragment.this);
        }

        @Override
        public void onSend() {
            mItemController.sendObservable(getSendAction()).subscribe(MyObservers.<Object>empty());
        }

        @Override
        public void onShare(String message) {
            super.onShare(message);
        }
    }

    /**
     * Item controller for the floating button and the menu. It observes its own model (registered
     * in onCreateView), turns model events into new items, and rebuilds the button list after
     * done, prioritize, protect and activity-result handling.
     */
    private class FragmentItemController extends ListItemController implements ModelObserver, PopupMenuView.ViewListener {

        @Override
        protected boolean shouldRegisterAppCallback() {
            return false;
        }

        @Override
        public HomeScreenItemListFragment getFragment() {
            return (HomeScreenItemListFragment) super.getFragment();
        }

        FragmentItemController(BaseActivity activity, HomeScreenItemListFragment fragment) {
            super(activity, fragment);
        }

        /**
         * Views are touched only when the fragment is added, not being removed and visible. A null
         * fragment fails the check.
         */
        private boolean ensureFragment(HomeScreenItemListFragment fragment) {
            return fragment != null && fragment.isAdded() && !fragment.isRemoving() && fragment.isVisible();
        }

        private void updateAllViews() {
            HomeScreenItemListFragment fragment = getFragment();
            if (ensureFragment(fragment))
                fragment.updateFabView();
        }

        /**
         * After the base handling, the button list is rebuilt and the button shown again, but only
         * when the fragment passes ensureFragment.
         */
        @Override
        public void onDone(boolean isCompleted) {
            super.onDone(isCompleted);

            HomeScreenItemListFragment fragment = getFragment();
            if (ensureFragment(fragment)) {
                updateAllViews();
                fragment.showFloatButton();
            }
        }

        @Override
        public void onPrioritize(boolean noUndo) {
            super.onPrioritize(noUndo);
            updateAllViews();
        }

        @Override
        protected void onProtectChanged(String password) {
            super.onProtectChanged(password);
            updateAllViews();
        }

        /**
         * The result goes to the base first, then the button list is refreshed, and then the
         * document helper receives the same result.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            updateAllViews();
            mDocumentHelper.onActivityResult(getActivity(), requestCode, resultCode, data);
        }

        /**
         * Once the delete is confirmed, the activity is sent back as though the user had pressed
         * back.
         */
        @Override
        protected void onDeleteConfirm() {
            super.onDeleteConfirm();
            BaseActivity activity = getActivity();
            if (activity != null)
                activity.onBackPressed();
        }

        /**
         * Clicks from the custom action view take the same path as options items.
         */
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            return onOptionsItemSelected(item, getFragment());
        }

        @Override
        public void prepareMenu(Menu menu) {
            onPrepareOptionsMenu(menu);
        }

        /**
         * Records the code that onGrantedPermission will later see for this request type (type 1
         * records 5) before the base asks for permission. Types other than 0 to 3 leave the
         * previous code in place.
         */
        @Override
        protected void requestWriteExternalStorage(int requestType) {
            switch (requestType) {
                case 0: {
                    mPendingPermissionCode = 8;
                    break;
                }
                case 1: {
                    mPendingPermissionCode = 5;
                    break;
                }
                case 2: {
                    mPendingPermissionCode = 6;
                    break;
                }
                case 3: {
                    mPendingPermissionCode = 9;
                    break;
                }
            }
            super.requestWriteExternalStorage(requestType);
        }

        /**
         * Events are acted on only on the main thread; calls from any other thread are logged and
         * dropped. Event 9 opens the editor with the check item. Event 34 opens it titled as a
         * suggestion and event 35 as a template, both passing mModel's getRtoEta value. Events 4
         * and 8 save a new item with the attachment, and any other code is ignored.
         */
        @Override
        public void onModelChanged(int what, Object object) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                Timber.e("Model observer notified changed not in main thread");
            } else {
                switch (what) {
                    case 9: {
                        openNewItem((CheckItemModel) object, HomeScreenItemListFragment.this.mModel.getName(), false, false, 0);
                        break;
                    }
                    case 4: {
                        saveNewItem((AttachModel) object);
                        break;
                    }
                    case 34: {
                        openNewItem((CheckItemModel) object, HomeScreenItemListFragment.this.mModel.getName(),
                                AppManager.getString(R.string.home_screen_suggestions_list_title), true, false,
                                HomeScreenItemListFragment.this.mModel.getRtoEta());
                        break;
                    }
                    case 35: {
                        openNewItem((CheckItemModel) object, HomeScreenItemListFragment.this.mModel.getName(),
                                AppManager.getString(R.string.home_screen_templates_list_title), true, true,
                                HomeScreenItemListFragment.this.mModel.getRtoEta());
                        break;
                    }
                    case 8:
                        saveNewItem((AttachModel) object);
                        break;
                }
            }
        }

        /**
         * Forwards with code 0, which matches no case above, so these events have no effect.
         */
        @Override
        public void onModelChanged(Object object) {
            onModelChanged(0, object);
        }

        /**
         * Opens an empty editor under the controller's model, using the default colour and the
         * model's root parent.
         */
        @Override
        protected void openNewItem() {
            ItemActivity.open(getActivity(), getModel().getId(), -1,
                    getString(R.string.new_item),
                    0, ItemManager.getDefaultColor(), getModel().getRootParentId());
        }

        /**
         * Opens a new item under mModel, prefilled from the check item and titled as a new item.
         */
        private void openNewItem(CheckItemModel checkItem, String parentName, boolean isSuggestions, boolean isTemplate, int rtoETA) {
            ItemActivity.open(getActivity(), HomeScreenItemListFragment.this.mModel.getId(), -1,
                    getString(R.string.new_item), parentName, 2,
                    ItemManager.getDefaultColor(), HomeScreenItemListFragment.this.mModel.getRootParentId(), checkItem, isSuggestions, isTemplate, rtoETA);
        }

        /**
         * Same as the overload above, but with a title chosen by the caller.
         */
        private void openNewItem(CheckItemModel checkItem, String parentName, String title, boolean isSuggestions, boolean isTemplate, int rtoETA) {
            ItemActivity.open(getActivity(), HomeScreenItemListFragment.this.mModel.getId(), -1,
                    title, parentName, 2,
                    ItemManager.getDefaultColor(), HomeScreenItemListFragment.this.mModel.getRootParentId(), checkItem, isSuggestions, isTemplate, rtoETA);
        }
    }

    /**
     * Handles swipes and drags on rows. A left swipe toggles done, a right swipe deletes after
     * confirmation, and dropping one row onto another moves or joins them. Each change goes to the
     * adapter first and then to the database, with an undo snackbar from performActions.
     * Background colours and icons are drawn under a row while it is swiped.
     */
    private class SwipeController extends ItemTouchHelper.Callback {
        /**
         * Built with the fragment's activity, so the callback has to be created after attach, as
         * it is in onCreateView. onActivityResult checks this controller's pending state before
         * any other.
         */
        private MoveItemController mMoveController = new MoveItemController((BaseActivity) getActivity(), HomeScreenItemListFragment.this);
        /**
         * The last undo snackbar, held weakly, together with its listener. performActions hides it
         * before showing the next one.
         */
        private Pair<WeakReference<Snackbar>, SnackbarHelper.ResultListener> mLastSnackbar;
        /**
         * While true, onLoadFinished ignores cursor updates. It is set when a join write starts
         * and cleared when that write returns its result or fails.
         */
        private boolean mHasPendingUpdate;
        /**
         * Reused paint for the swipe background colour.
         */
        private Paint mPaint = new Paint();
        private Drawable mToInbox = AppManager.getDrawable(R.drawable.ic_undo_black);
        private Drawable mArchive;
        private Drawable mRestore;
        private Drawable mDelete;
        private Drawable mMoveTo;
        /**
         * Gap between the row edge and the swipe icon. The swipe must also clear this gap plus the
         * icon's width before the icon is drawn.
         */
        private int mPadding;

        /**
         * Each drawable gets bounds at its own size once, so onChildDraw only has to translate the
         * canvas to place it.
         */
        SwipeController() {
            mToInbox.setBounds(0, 0, mToInbox.getIntrinsicWidth(), mToInbox.getIntrinsicHeight());
            mArchive = AppManager.getDrawable(R.drawable.ic_send_to_inbox_black, AppManager.getColor(R.color.gray));
            mArchive.setBounds(0, 0, mArchive.getIntrinsicWidth(), mArchive.getIntrinsicHeight());
            mRestore = AppManager.getDrawable(R.drawable.ic_restore_black);
            mRestore.setBounds(0, 0, mRestore.getIntrinsicWidth(), mRestore.getIntrinsicHeight());
            mDelete = AppManager.getDrawable(R.drawable.ic_trash_black);
            mDelete.setBounds(0, 0, mDelete.getIntrinsicWidth(), mDelete.getIntrinsicHeight());
            mMoveTo = AppManager.getDrawable(R.drawable.ic_undo_black, AppManager.getColor(R.color.gray));
            mMoveTo.setBounds(0, 0, mMoveTo.getIntrinsicWidth(), mMoveTo.getIntrinsicHeight());
            mPadding = AppManager.getRes().getDimensionPixelSize(R.dimen.increased_padding_larger);
        }


        boolean hasPendingUpdate() {
            return mHasPendingUpdate;
        }

        /**
         * Unknown positions, root rows and the show-done row cannot move at all. Every other row
         * can be dragged up and down.
         */
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            final ListItemModel data = mAdapter.getModel(viewHolder.getAdapterPosition());
            // items that can't be deleted may only be swiped left (done)
            return data == null || data.root || data.isShowDoneModel()
                    ? 0 : !data.canDelete()
                    ? makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT)
                    : makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return true;
        }

        /**
         * Drag animations finish at once; swipes and other animations keep the default duration.
         */
        @Override
        public long getAnimationDuration(RecyclerView recyclerView, int animationType, float animateDx, float animateDy) {
            return animationType == ItemTouchHelper.ANIMATION_TYPE_DRAG ? 0 : super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy);
        }

        /**
         * Does not reorder the list. It records the row under the dragged one as its drop target,
         * and clearView acts on that target when the drag ends. A done-type row as target returns
         * true and is not recorded.
         */
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            final HomeScreenListItemAdapter adapter = (HomeScreenListItemAdapter) recyclerView.getAdapter();
            boolean ignore = false;
            if (adapter.isDoneViewType(target.getItemViewType()))
                ignore = true;
            else {
                final HomeScreenListItemAdapter.ItemViewHolder holder = (HomeScreenListItemAdapter.ItemViewHolder) viewHolder;
                holder.setDraggedOn(target);
            }
            return ignore;
        }

        /**
         * The drop target is forgotten once the dragged row drifts more than half the target's
         * height away. Example: with target top 300, row top 100 and dY 150, diff is |200 - 150| =
         * 50, which is within a 120-pixel target's 60. At dY 100 the diff is 100, so the target is
         * cleared.
         */
        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            final HomeScreenListItemAdapter.ItemViewHolder vh = (HomeScreenListItemAdapter.ItemViewHolder) viewHolder;
            if (vh.getDraggedOn() != null) {
                final RecyclerView.ViewHolder dontDrawViewHolder = vh.getDraggedOn();
                final int diff = Math.abs((dontDrawViewHolder.itemView.getTop() - vh.itemView.getTop()) - (int) dY);
                final int allOffset = dontDrawViewHolder.itemView.getHeight() / 2;
                if (diff > allOffset)
                    vh.setDraggedOn(null);
            }
            // During a swipe, the strip that opens up is filled and an icon drawn on it. A left
            // swipe uses restore on gray for done rows and archive on lime green otherwise; a
            // right swipe uses delete on red.
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                final ListItemModel data = mAdapter.getModel(vh.getAdapterPosition());
                if (data != null && dX != 0) {
                    Drawable icon;
                    if (dX < 0) {
                        if (data.isDone()) {
                            icon = mRestore;
                            mPaint.setColor(AppManager.getColor(R.color.gray));
                        } else {
                            icon = mArchive;
                            mPaint.setColor(AppManager.getColor(R.color.lime_green));
                        }
                    } else {
                        icon = mDelete;
                        mPaint.setColor(AppManager.getColor(R.color.red));
                    }
                    final int top = viewHolder.itemView.getTop();
                    final int bottom = viewHolder.itemView.getBottom();
                    final int left = viewHolder.itemView.getLeft();
                    final int right = viewHolder.itemView.getRight();

                    final int leftTransition;
                    // Centres the icon vertically: a row from 100 to 180 with a 48-pixel icon puts
                    // it at 116.
                    final int yTransitionIcon = top + ((bottom - top) - icon.getIntrinsicHeight()) / 2;

                    if (dX > 0) {
                        c.drawRect(left, top, left + dX, bottom, mPaint);
                        // The icon appears once the strip is wider than the padding plus the icon,
                        // then fades in over the next icon width. Example: with padding 32, width
                        // 48 and dX 100, alpha is 255 × (20 / 48) ≈ 106, and from dX 128 on it
                        // stays at 255.
                        if (dX - mPadding > icon.getIntrinsicWidth()) {
                            leftTransition = left + mPadding;
                            int width = icon.getIntrinsicWidth();
                            c.save();
                            c.translate(leftTransition, yTransitionIcon);
                            icon.setAlpha((int) Math.min(255, 255 * ((dX - mPadding - width) / width)));
                            icon.draw(c);
                            c.restore();
                        }
                    } else {
                        // Mirror of the branch above for a left swipe, with the icon placed one
                        // padding in from the right edge.
                        c.drawRect(right + dX, top, right, bottom, mPaint);
                        if (-dX - mPadding > icon.getIntrinsicWidth()) {
                            leftTransition = right - mPadding - icon.getIntrinsicWidth();
                            int width = icon.getIntrinsicWidth();
                            c.save();
                            c.translate(leftTransition, yTransitionIcon);
                            icon.setAlpha((int) Math.min(255, 255 * ((-dX - mPadding - width) / width)));
                            icon.draw(c);
                            c.restore();
                        }
                    }
                }
            }
        }

        /**
         * Rows without a model or a group are ignored. The group's position is taken now so that
         * undo can put a deleted row back there.
         */
        @Override
        public void onSwiped(final RecyclerView.ViewHolder viewHolder, int direction) {
            final ListItemModel data = mAdapter.getModel(viewHolder.getAdapterPosition());
            if (data == null)
                return;
            final ListGroupViewModel parent = mAdapter.getParent(data);
            if (parent == null)
                return;
            final int parentPos = mAdapter.getParentPosition(parent);
            // A left swipe toggles done. The action and its undo are the same pair of calls with
            // the flag reversed: a row that is not done gets done=true, with done=false as its
            // undo.
            if (direction == ItemTouchHelper.LEFT) {
                Observable<Void> swipeAdapterAction;
                Observable<Void> swipeDbAction;
                Observable<Void> swipeUndoneAdapterAction;
                Observable<Void> swipeUndoneDbAction;
                String message;

                if (data.isDone()) {
                    swipeDbAction = ItemManager.doneItemsObservable(Sets.newHashSet(data.id), false);
                    swipeUndoneDbAction = ItemManager.doneItemsObservable(Sets.newHashSet(data.id), true);
                    swipeAdapterAction = mAdapter.doneObservable(data, false);
                    swipeUndoneAdapterAction = mAdapter.doneObservable(data, true);
                    message = getString(R.string.item_done_undo);
                } else {
                    swipeDbAction = ItemManager.doneItemsObservable(Sets.newHashSet(data.id), true);
                    swipeUndoneDbAction = ItemManager.doneItemsObservable(Sets.newHashSet(data.id), false);
                    swipeAdapterAction = mAdapter.doneObservable(data, true);
                    swipeUndoneAdapterAction = mAdapter.doneObservable(data, false);
                    message = getString(R.string.item_done);
                }
                performActions(swipeUndoneAdapterAction, swipeAdapterAction, swipeUndoneDbAction, swipeDbAction, message);
            } else {
                final Observable<Void> swipeDbAction = ItemManager.deleteObservable(data.id, data.ownerId, data.parentId);
                final Observable<Void> swipeAdapterAction = mAdapter.deleteObservable(data);
                final Observable<Void> swipeUndoneDbAction;
                final Observable<Void> swipeUndoneAdapterAction;

                // Children of the company item get no undo actions, so performActions shows no
                // snackbar for them.
                if (data.parentId == ProfileListsModel.getInstance().getCompanyItemId()) {
                    swipeUndoneDbAction = null;
                    swipeUndoneAdapterAction = null;
                } else {
                    swipeUndoneDbAction = ItemManager.moveObservable(data.parentId, data.id);
                    swipeUndoneAdapterAction = mAdapter.restoreObservable(data, parentPos);
                }

                final String message = getString(R.string.item_deleted_undo);
                // Deletion waits for the dialog's answer. Result 1 deletes, with undo. Result 0
                // redraws the row in place with a short animation. Result -1 does the same, but
                // only when no earlier result has been handled.
                SwipeDialog.swipe(getActivity(), getString(R.string.delete_confirmation), getString(R.string.delete_item_confirmation)).subscribe(
                        new Observer<Integer>() {
                            private boolean isHandled = false;

                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(Integer result) {
                                if (result.intValue() == 1) {
                                    performActions(swipeUndoneAdapterAction, swipeAdapterAction, swipeUndoneDbAction, swipeDbAction, message);
                                    isHandled = true;
                                } else if (result.intValue() == 0) {
                                    // The animator is on for 300 ms so the row slides back, then
                                    // removed again as set in onCreateView.
                                    mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                                    mRecyclerView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mRecyclerView.setItemAnimator(null);
                                        }
                                    }, 300);
                                    mAdapter.notifyItemChanged(viewHolder.getAdapterPosition());
                                    isHandled = true;
                                } else if (!isHandled) {
                                    if (result.intValue() == -1) {
                                        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                                        mRecyclerView.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                mRecyclerView.setItemAnimator(null);
                                            }
                                        }, 300);
                                        mAdapter.notifyItemChanged(viewHolder.getAdapterPosition());
                                    }
                                }
                            }
                        });
            }
        }

        /**
         * Runs in this order. The previous snackbar's listener is told it has hidden and its
         * reference is cleared. The adapter change and then the database change run one after the
         * other. A new undo snackbar is shown and remembered only when an undo database action
         * exists.
         */
        private void performActions(Observable<Void> swipeUndoneAdapterAction, Observable<Void> swipeAdapterAction,
                                    Observable<Void> swipeUndoneDbAction, Observable<Void> swipeDbAction, String message) {
            Snackbar oldSnackbar = null;
            if (mLastSnackbar != null)
                oldSnackbar = mLastSnackbar.first.get();
            // Nothing is hidden when there was no snackbar or its weak reference has already been
            // cleared or collected.
            if (oldSnackbar != null && mLastSnackbar != null) {
                mLastSnackbar.second.onHide();
                mLastSnackbar.first.clear();
            }
            Observable.concat(swipeAdapterAction, swipeDbAction).subscribe(MyObservers.empty());
            if (swipeUndoneDbAction != null) {
                final SnackbarHelper.ResultListener undoListener = makeListener(swipeUndoneDbAction, swipeUndoneAdapterAction);
                final Snackbar snackbar = SnackbarHelper.show(Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG),
                        undoListener, getString(R.string.result_bar_undo));
                mLastSnackbar = new Pair<>(new WeakReference<>(snackbar), undoListener);
            }
        }

        private SnackbarHelper.ResultListener makeListener(Observable<Void> swipeUndoneDbAction, Observable<Void> swipeUndoneAdapterAction) {
            return new SwipeResultListener(swipeUndoneDbAction, swipeUndoneAdapterAction);
        }

        /**
         * Pull-to-refresh is turned off while a row is dragged or swiped; clearView turns it back
         * on.
         */
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            swipeRefreshView.setEnabled(false);
            super.onSelectedChanged(viewHolder, actionState);
        }

        /**
         * On release, a recorded drop target decides the move. When an item is dropped on an item
         * that is not a list, the two are joined into a new list. When it is dropped on a list
         * item or on a group header, the dragged row moves into it. Each case passes canDrag first
         * and offers undo back to the old parent.
         */
        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            swipeRefreshView.setEnabled(true);
            final HomeScreenListItemAdapter.ItemViewHolder vh = (HomeScreenListItemAdapter.ItemViewHolder) viewHolder;
            final RecyclerView.ViewHolder draggedOn = vh.getDraggedOn();
            if (draggedOn != null) {
                vh.setDraggedOn(null);
                final String message = AppManager.getString(R.string.item_move);
                final ListItemModel model = mAdapter.getModel(vh.getAdapterPosition());
                if (draggedOn instanceof HomeScreenListItemAdapter.ItemViewHolder) {
                    final ListItemModel vhModel = mAdapter.getModel(draggedOn.getAdapterPosition());
                    if (model == null || vhModel == null)
                        return;
                    if (mAdapter.canDrag(model, vhModel)) {
                        if (!vhModel.isList()) {
                            // The target's parent is captured before the adapter join runs.
                            final long oldParentId = vhModel.parentId;
                            mAdapter.joinObservable(vhModel, model).subscribe(MyObservers.<Object>empty());
                            // The new list's id arrives in doOnNext. Its undo moves both items
                            // back to oldParentId and then deletes the new list with the trash id.
                            // mHasPendingUpdate holds back cursor swaps from subscription until
                            // that id arrives or the write fails.
                            ItemManager.moveToNewListObservable(vhModel.name, oldParentId, vhModel.id, model.id)
                                    .doOnSubscribe(new Action0() {
                                        @Override
                                        public void call() {
                                            mHasPendingUpdate = true;
                                        }
                                    })
                                    .doOnNext(new Action1<Long>() {
                                        @Override
                                        public void call(final Long newParentId) {
                                            mHasPendingUpdate = false;
                                            final Observable<Void> swipeUndoneDbAction = ItemManager.moveObservable(oldParentId, vhModel.id, model.id)
                                                    .flatMap(new Func1<Void, Observable<Void>>() {
                                                        @Override
                                                        public Observable<Void> call(Void aVoid) {
                                                            return ItemManager.deleteObservable(newParentId, 0, AppManager.getInstance().getAccount()
                                                                    .getTrashId());
                                                        }
                                                    });
                                            // Both forward actions are empty because the join has
                                            // already run; only the undo and the snackbar matter
                                            // here.
                                            performActions(null, Observable.<Void>empty(), swipeUndoneDbAction, Observable.<Void>empty(), message);
                                        }
                                    })
                                    .doOnError(new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {
                                            mHasPendingUpdate = false;
                                        }
                                    })
                                    .subscribe(MyObservers.empty());

                        } else {
                            // model.parentId is read now, before the move runs, so the undo points
                            // back to the old parent.
                            final Observable<Void> swipeDbAction = ItemManager.moveObservable(vhModel.id, model.id);
                            final Observable<Void> swipeAdapterAction = mAdapter.deleteObservable(model);
                            final Observable<Void> swipeUndoneDbAction = ItemManager.moveObservable(model.parentId, model.id);
                            performActions(null, swipeAdapterAction, swipeUndoneDbAction, swipeDbAction, message);
                        }
                    }
                } else if (draggedOn instanceof HomeScreenListItemAdapter.GroupViewHolder) {
                    final ListGroupViewModel vhModel = mAdapter.getGroupModel(draggedOn.getAdapterPosition());
                    if (vhModel == null)
                        return;
                    if (mAdapter.canDrag(model, vhModel)) {
                        final Observable<Void> swipeDbAction = ItemManager.moveObservable(vhModel.getId(), model.id);
                        final Observable<Void> swipeAdapterAction = mAdapter.deleteObservable(model);
                        final Observable<Void> swipeUndoneDbAction = ItemManager.moveObservable(model.parentId, model.id);
                        performActions(null, swipeAdapterAction, swipeUndoneDbAction, swipeDbAction, message);
                    }
                }
            }
            // The base clearView runs last, after the drop has been handled.
            super.clearView(recyclerView, viewHolder);
        }

        /**
         * Carries out a move to a chosen list for a row and sends the confirmed move through
         * performActions, so it gets the same undo snackbar.
         */
        private class MoveItemController extends ItemController {

            private ListItemModel mAdapterModel;

            MoveItemController(BaseActivity activity, BaseFragment fragment) {
                super(activity, fragment);
            }

            /**
             * The undo target is read from the model before setParentId changes it. The list is
             * redrawn once the database move completes.
             */
            @Override
            protected void onMoveConfirm(Long selectedParentId) {
                final Observable<Void> swipeDbAction = ItemManager.moveObservable(selectedParentId, getModel().getId())
                        .doOnCompleted(new Action0() {
                            @Override
                            public void call() {
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                final Observable<Void> swipeAdapterAction = mAdapter.deleteObservable(mAdapterModel);
                final Observable<Void> swipeUndoneDbAction = ItemManager.moveObservable(getModel().getParentId(), getModel().getId());
                final String message = getString(R.string.item_move);
                getModel().setParentId(selectedParentId);
                getModel().setChanged(false);
                SwipeController.this.performActions(null, swipeAdapterAction, swipeUndoneDbAction, swipeDbAction, message);
            }

            /**
             * Cancelling redraws the list so the rows return to their normal state.
             */
            @Override
            protected void onMoveCancel() {
                mAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Runs the undo actions when the snackbar's undo button is pressed and forgets the
         * snackbar once it hides.
         */
        private class SwipeResultListener implements SnackbarHelper.ResultListener {
            private Observable<Void> mSwipeUndoneDbAction;
            private Observable<Void> mSwipeUndoneAdapterAction;
            private boolean mWithPending;

            SwipeResultListener(Observable<Void> swipeUndoneDbAction, Observable<Void> swipeUndoneAdapterAction) {
                mSwipeUndoneDbAction = swipeUndoneDbAction;
                mSwipeUndoneAdapterAction = swipeUndoneAdapterAction;
                mWithPending = false;
            }

            @Override
            public void onShow() {
                if (mWithPending)
                    mHasPendingUpdate = true;
            }

            /**
             * Undo runs the adapter action and then the database action when both exist, otherwise
             * whichever one exists. It then clears the reference held in mLastSnackbar.
             */
            @Override
            public void onAction() {
                if (mSwipeUndoneAdapterAction != null && mSwipeUndoneDbAction != null)
                    Observable.concat(mSwipeUndoneAdapterAction, mSwipeUndoneDbAction).subscribe(MyObservers.empty());
                else if (mSwipeUndoneAdapterAction != null)
                    mSwipeUndoneAdapterAction.subscribe(MyObservers.empty());
                else if (mSwipeUndoneDbAction != null)
                    mSwipeUndoneDbAction.subscribe(MyObservers.empty());
                mLastSnackbar.first.clear();
                if (mLastSnackbar.second == this && mWithPending)
                    mHasPendingUpdate = false;
            }


            /**
             * The reference is cleared as soon as this stream is subscribed. Only the pending-flag
             * check in doOnNext waits the 500 ms.
             */
            @Override
            public void onHide() {
                bind(Observable.create(new Observable.OnSubscribe<Void>() {
                    @Override
                    public void call(Subscriber<? super Void> subscriber) {
                        mLastSnackbar.first.clear();
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    }
                }).delay(500, TimeUnit.MILLISECONDS)
                        .doOnNext(new Action1<Void>() {
                            @Override
                            public void call(Void aVoid) {
                                if (mLastSnackbar.second == SwipeResultListener.this && mWithPending)
                                    mHasPendingUpdate = false;
                            }
                        }))
                        .subscribe(MyObservers.empty());
            }
        }
    }

}
