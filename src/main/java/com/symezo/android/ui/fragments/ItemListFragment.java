/*
 * Shows the children of one item as a list, or one of several virtual lists picked by negative
 * ids, and lets the user sort, swipe, drag and add entries. newInstance writes the arguments, and
 * those seed an ItemViewModel that the inner controllers share. FragmentItemController handles
 * menus, sorting and model events, FragmentListEditController handles selection mode,
 * ListItemContextController handles per-row actions, and SwipeController turns swipes and drops
 * into adapter and database observables with an undo snackbar. Four cursor loaders feed the
 * adapter, the model, the collaborators and the done count. onLoadFinished routes each result and
 * reveals the list once the model is ready.
 */
package com.symezo.android.ui.fragments;

import android.app.Activity;
import android.content.Intent;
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
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Pair;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.db.Contract;
import com.symezo.android.db.dataproviders.UIDataProvider;
import com.symezo.android.managers.ItemManager;
import com.symezo.android.managers.RequestSyncManager;
import com.symezo.android.managers.TipsManager;
import com.symezo.android.ui.activities.BaseActivity;
import com.symezo.android.ui.activities.ItemActivity;
import com.symezo.android.ui.activities.MainActivity;
import com.symezo.android.ui.adapters.FABAdapterImpl;
import com.symezo.android.ui.adapters.ListItemAdapter;
import com.symezo.android.ui.controllers.ContextItemController;
import com.symezo.android.ui.controllers.ItemController;
import com.symezo.android.ui.controllers.ListEditController;
import com.symezo.android.ui.controllers.ListItemController;
import com.symezo.android.ui.controllers.ShareController;
import com.symezo.android.ui.decorators.HeaderDecoration;
import com.symezo.android.ui.dialogs.ShareBottomSheetDialogFragment;
import com.symezo.android.ui.dialogs.SwipeDialog;
import com.symezo.android.ui.dialogs.TemplateBottomSheetDialogFragment;
import com.symezo.android.ui.interfaces.OnPermissionResultListener;
import com.symezo.android.ui.models.AttachModel;
import com.symezo.android.ui.models.CheckItemModel;
import com.symezo.android.ui.models.ItemViewModel;
import com.symezo.android.ui.models.ListItemModel;
import com.symezo.android.ui.models.ProfileListsModel;
import com.symezo.android.ui.models.TipModel;
import com.symezo.android.ui.models.interfaces.ModelObserver;
import com.symezo.android.ui.views.FloatButton;
import com.symezo.android.ui.views.ObservableRecyclerView;
import com.symezo.android.ui.views.OverflowMenuView;
import com.symezo.android.ui.views.PopupMenuView;
import com.symezo.android.ui.views.SnackbarHelper;
import com.symezo.android.ui.views.SortMenuView;
import com.symezo.android.ui.views.TipView;
import com.symezo.android.utils.Colors;
import com.symezo.android.utils.FabUtils;
import com.symezo.android.utils.KeyboardUtil;
import com.symezo.android.utils.MyObservers;
import com.symezo.android.utils.SystemUtils;
import com.symezo.android.utils.ToolbarUtils;
import com.symezo.android.utils.Views;
import com.google.common.collect.Sets;
import com.google.common.primitives.Ints;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashSet;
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
 * Implements the permission callbacks so it can resume an attach action that waited on a
 * permission, and the refresh callback so it can request a sync.
 */
public class ItemListFragment extends BaseFragmentWithLoader
        implements OnPermissionResultListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Also returned as the transaction tag.
     */
    public static final String TAG = ItemListFragment.class.getSimpleName();

    /**
     * Public view fields are assigned by the generated view injector in onCreateView and nulled
     * again when it resets.
     */
    public ProgressBar progressView;
    public View emptyList;
    public View btnShowDone;
    public Toolbar toolbarUserActions;
    public View titleGroup;
    public EditText titleView;
    public TextView titleLabel;
    public ObservableRecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefreshView;
    public FloatButton floatButton;
    public CoordinatorLayout coordinatorLayout;
    public ImageButton restoreFromArchiveView;
    public OverflowMenuView overflowMenu;
    public View fabLayout;
    public ViewGroup menuContainer;
    /**
     * Package-private fields bound by the same injector. The home layout and the home button both
     * route to onHomeClick.
     */
    TextView mTitleTextView;
    View mHomeLayout;
    ImageButton mHomeButton;

    /**
     * The item, context and list-edit controllers are created in onCreateView and dropped in
     * onDestroy. The share controller is created in onAttach.
     */
    private FragmentItemController mItemController;
    private ContextItemController mContextItemController;
    private ListEditController mListEditController;
    private FragmentShareController mShareController;
    /**
     * Restored from saved state or built by initModel. The same instance is handed to the item and
     * list-edit controllers, so their changes show up here.
     */
    private ItemViewModel mModel;

    private SwipeController mSwipeController;
    private ListItemAdapter mAdapter;
    private FABAdapterImpl mFabAdapter;
    /**
     * When true, the toolbar gets the list color even if no item row has been read.
     */
    private boolean mOnlyPriorities;
    /**
     * When non-empty, loaded rows are ordered by their position in this list, and the model counts
     * as ready from the start.
     */
    private ArrayList<String> mItemIds;
    /**
     * Starts as a standalone menu for child items and is later replaced by the toolbar's own menu
     * in onCreateOptionsMenu.
     */
    private MenuBuilder mToolbarMenu;
    private Menu mUserActionsMenu;
    /**
     * -1 means no permission request is pending. requestWriteExternalStorage sets it, and the
     * grant and deny callbacks reset it.
     */
    private int mPendingPermissionCode = -1;

    /**
     * No priorities filter and no fixed id order; the caller supplies the root parent id.
     */
    static ItemListFragment newInstance(long itemId, long parentId, int color, String title, long rootParentId) {
        return newInstance(itemId, parentId, color, false, Collections.<String>emptyList(), title, rootParentId);
    }

    /**
     * Uses the default color and makes the item its own root parent.
     */
    static ItemListFragment newInstance(long itemId, long parentId, String title) {
        return newInstance(itemId, parentId, ItemManager.getDefaultColor(), false, Collections.<String>emptyList(), title, itemId);
    }

    /**
     * Stores every option in the arguments bundle so it survives recreation; initModel reads the
     * options back.
     */
    private static ItemListFragment newInstance(final long itemId, final long parentId,
                                         final int color, final boolean onlyPriorities,
                                         final List<String> itemIds, final String title,
                                         final long rootParentId) {
        final ItemListFragment listFragment = new ItemListFragment();
        listFragment.getArguments().putString("com.symezo.android.Extra.ITEM_TITLE_EXTRA", title);
        listFragment.getArguments().putLong("com.symezo.android.Extra.ITEM_ID_EXTRA", itemId);
        listFragment.getArguments().putInt("com.symezo.android.Extra.ITEM_COLOR_EXTRA", color);
        // An item id of zero or below marks the list as new.
        listFragment.getArguments().putBoolean("com.symezo.android.Extra.NEW_ITEM_EXTRA", itemId <= 0);
        listFragment.getArguments().putLong("com.symezo.android.Extra.ITEM_PARENT_ID_EXTRA", parentId);
        listFragment.getArguments().putBoolean("com.symezo.android.Extra.ONLY_PRIORITIES_EXTRA", onlyPriorities);
        // Copied into an ArrayList because the bundle's string-list setter takes that type.
        listFragment.getArguments().putStringArrayList("com.symezo.android.Extra.ITEM_ID_LIST_EXTRA", new ArrayList<>(itemIds));
        listFragment.getArguments().putLong("com.symezo.android.Extra.ITEM_ROOT_PARENT_ID_EXTRA", rootParentId);

        return listFragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The options menu stays off until the view is set up; onViewCreated and onLoadFinished
        // turn it on.
        setHasOptionsMenu(false);
        // A fresh start builds the model from the arguments. Recreation restores the parcelled
        // model and the flags, and falls back to an empty id list if none was saved.
        if (savedInstanceState == null) {
            initModel();
        } else {
            mModel = savedInstanceState.getParcelable("com.symezo.android.Extra.ITEM_MODEL");
            mOnlyPriorities = savedInstanceState.getBoolean("com.symezo.android.Extra.ONLY_PRIORITIES_EXTRA", false);
            mItemIds = savedInstanceState.getStringArrayList("com.symezo.android.Extra.ITEM_ID_LIST_EXTRA");
            mItemIds = mItemIds == null ? new ArrayList<String>() : mItemIds;
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Uses the same keys that onCreate reads back.
        outState.putParcelable("com.symezo.android.Extra.ITEM_MODEL", mModel);
        outState.putBoolean("com.symezo.android.Extra.ONLY_PRIORITIES_EXTRA", mOnlyPriorities);
        outState.putStringArrayList("com.symezo.android.Extra.ITEM_ID_LIST_EXTRA", mItemIds);
    }

    /**
     * Name and title both start from the argument title. A missing id or parent id reads as -1.
     */
    private void initModel() {
        final Bundle args = getArguments();
        mModel = new ItemViewModel();
        mModel.setType(1);
        mModel.setName(args.getString("com.symezo.android.Extra.ITEM_TITLE_EXTRA"));
        mModel.setTitle(args.getString("com.symezo.android.Extra.ITEM_TITLE_EXTRA"));
        mModel.setId(args.getLong("com.symezo.android.Extra.ITEM_ID_EXTRA", -1));
        mModel.setParentId(args.getLong("com.symezo.android.Extra.ITEM_PARENT_ID_EXTRA", -1));
        mOnlyPriorities = args.getBoolean("com.symezo.android.Extra.ONLY_PRIORITIES_EXTRA", false);
        mItemIds = args.getStringArrayList("com.symezo.android.Extra.ITEM_ID_LIST_EXTRA");
        mItemIds = mItemIds == null ? new ArrayList<String>() : mItemIds;
        // Negative ids denote the virtual lists (priorities, GDL, templates, company)
        mModel.setPrioritized(mModel.getId() == -10L);
        // The priorities list is the only one flagged as prioritized. The four virtual lists and
        // any id-ordered list need no item row, so they start ready. Other lists start not ready,
        // which keeps the progress view up in onLoadFinished.
        mModel.setReady(mModel.getId() == -10L ||
                mModel.getId() == -102L ||
                mModel.getId() == -103L ||
                mModel.getId() == -104L ||
                !mItemIds.isEmpty());
        mModel.setColor(args.getInt("com.symezo.android.Extra.ITEM_COLOR_EXTRA", ItemManager.getDefaultColor()), false);
        // Read without a default, so an absent value gives 0.
        mModel.setRootParentId(args.getLong("com.symezo.android.Extra.ITEM_ROOT_PARENT_ID_EXTRA"));
        mModel.setGdlEnabled(AppManager.getPreferenceManager().getGdlEnabled());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_item_list, container, false);
        // Binds every view field through the generated injector; all code below depends on those
        // fields.
        ButterKnife.inject(this, rootView);

        // Built before the touch helper that wraps it. Its constructor calls getActivity, so the
        // fragment must already be attached.
        mSwipeController = new SwipeController();
        final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(mSwipeController);

        final BaseActivity baseActivity = ((BaseActivity) getActivity());
        baseActivity.setTitle(mModel.getTitle());
        // The item controller is registered as an observer of itself, so model events reach its
        // own onModelChanged.
        mItemController = new FragmentItemController(baseActivity, this);
        mItemController.setModel(mModel);
        mItemController.registerObserver(mItemController);
        mListEditController = new FragmentListEditController(baseActivity, this);
        mListEditController.setModel(mModel);
        // Receives no model here, only the root parent id set further down.
        mContextItemController = new ListItemContextController(
                ((BaseActivity) getActivity()), this);
        // Starts with the controller's stored sort order and show-done flag; onResume re-syncs
        // them if they change while the fragment is paused.
        mAdapter = new ListItemAdapter(getActivity(), R.layout.item_list_row,
                mItemController.getSortOrder(), true, mItemController.isShowDone());
        mAdapter.setShowSuggestions(true);
        mAdapter.setViewListener(mContextItemController);
        mAdapter.setEditViewListener(mListEditController);
        // The done row in the adapter and btnShowDone below both lead to showDone.
        mAdapter.setDoneViewListener(new ListItemAdapter.DoneViewListener() {
            @Override
            public void onShowDone(final boolean showDone) {
                showDone(showDone);
            }
        });
        mAdapter.setShowListsFirst(mItemController.isListsFirst());
        mAdapter.setShowSectionTitles(mItemController.isShowSectionTitles());

        Views.gone(emptyList);
        mContextItemController.setRootParentId(mModel.getRootParentId());
        btnShowDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                showDone(true);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));
        // Real items (positive id) get the header decoration, which is given the adapter. Virtual
        // and new lists attach the adapter directly without a header.
        if (mModel.getId() > 0) {
            mAdapter.setDecorated(true);
            HeaderDecoration.apply(recyclerView, mAdapter);
        } else {
            mAdapter.setDecorated(false);
            recyclerView.setAdapter(mAdapter);
        }
        // Attached after the adapter so that swipes and drags go through SwipeController.
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // The FAB menu takes the current model color. onPause drops the FAB adapter and onResume
        // rebuilds it.
        mFabAdapter = new FABAdapterImpl(getActivity(), makeFabListButtons(), makeFabButton());
        floatButton.setOnItemSelectedListener(makeNewItemListener());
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
        // The backdrop fades out if the popup list was showing when tapped, and fades in
        // otherwise.
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (floatButton.isShowingList()) {
                    Views.fadeOut(fabLayout);
                } else {
                    Views.fadeIn(fabLayout);
                }
            }
        });
        floatButton.setAdapter(mFabAdapter);
        // Hidden until showFloatButton decides from the model's edit flags.
        floatButton.gone();
        restoreFromArchiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // onDone(false) marks the done list as not done again.
                mItemController.onDone(false);
            }
        });
        // SwipeController turns refresh off while a row is picked up and back on in clearView.
        swipeRefreshView.setEnabled(true);
        swipeRefreshView.setOnRefreshListener(this);
        return rootView;
    }

    /**
     * Clears the task and starts a fresh main screen, so pressing back does not return here.
     */
    void onHomeClick() {
        startActivity(new Intent(getContext(), MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /**
     * Selection is turned off while done rows are shown. Notifying the items URI makes the list
     * loader requery, and getCursor reads the show-done flag that the controller now holds.
     */
    private void showDone(final boolean showDone) {
        mAdapter.setSelectable(!showDone);
        mAdapter.setShowDone(showDone);
        ProfileListsModel.getInstance().queryCount();
        mItemController.onShowDone(showDone);
        AppManager.getInstance().getUIDataProvider()
                .notifyChange(Contract.Items.CONTENT_URI);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Created on attach; loader 1 results later hand it the share model.
        mShareController = new FragmentShareController((BaseActivity) getActivity());
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Nested-scroll behavior is enabled only for lists that accept new items, and
        // onDestroyView turns it off again.
        if (mModel.isNewAvailable()) {
            floatButton.setNestedScrollBehaviorEnabled(true);
        }
        // A standalone menu for child items. Its selections go to the same handler as the options
        // menu.
        if (mModel.getId() > 0 && mModel.getParentId() > 0) {
            mToolbarMenu = new MenuBuilder(getActivity());
            mToolbarMenu.setCallback(new MenuBuilder.Callback() {
                @Override
                public boolean onMenuItemSelected(final MenuBuilder menuBuilder, final MenuItem menuItem) {
                    return onOptionsItemSelected(menuItem);
                }

                @Override
                public void onMenuModeChange(final MenuBuilder menuBuilder) {
                }
            });
        }
        overflowMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                overflowMenu.showPopup(mItemController, v);
            }
        });

        // Loaders start only after the views exist, because onLoadFinished writes to them.
        initLoaders();

        // Posted so that the menu setup runs in a later main-thread message. The activity check
        // skips it if the fragment was detached in the meantime.
        AppManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }

                setHasOptionsMenu(true);
                getActivity().supportInvalidateOptionsMenu();
                ItemListFragment.this.updateListToolbars();
                ItemListFragment.this.showFloatButton();

                // If the adapter already holds a selection, action mode is restarted.
                if (!mAdapter.isSelectionEmpty()) {
                    mListEditController.startActionMode();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every start asks the account to sync.
        AppManager.getInstance().getAccount().requestSync(0L, true);
    }

    /**
     * Recolors all toolbars from the model. The colored background is applied only outside edit
     * mode, and only for a real item that has been read or for the priorities-only view. The tints
     * are applied in every case. The user-actions toolbar shows only for a child item that is not
     * done, outside edit mode and not in tablet landscape. Otherwise it is hidden, and the refresh
     * spinner is pushed below the action bar.
     */
    private void updateListToolbars() {
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            mTitleTextView.setText(mModel.getTitle());
            // The restore button shows only for a done list whose overflow button is visible.
            Views.setVisible(restoreFromArchiveView, mModel.isDone() && overflowMenu.getVisibility() == View.VISIBLE);
            updateToolbarHomeIcon();
            final int color = ToolbarUtils.resolveToolbarColor(mModel.isPrioritized(), mModel.isShared(), mModel.isDone(), mModel.getColor());
            final int tintColor = ToolbarUtils.resolveToolbarTint(getActivity(), color);
            if (!mListEditController.isEditItems()
                    && ((mModel.getId() > 0 && mModel.isItemRead()) || mOnlyPriorities)) {
                toolbarView.setBackgroundColor(color);
                menuContainer.setBackgroundColor(color);
                toolbarUserActions.setBackgroundColor(color);
                setStatusBarColor(Colors.darker(color));
            }

            final Collection<Integer> excludeIds = new HashSet<>();
            // Top-level lists leave the home icon out of the tint.
            if (mModel.getParentId() <= 0) {
                excludeIds.add(android.R.id.home);
            }

            ToolbarUtils.resolveAndApplyTint(toolbarView, color, excludeIds);
            ToolbarUtils.resolveAndApplyTint(toolbarUserActions, color, Collections.<Integer>emptyList());
            titleGroup.setBackgroundColor(color);
            ToolbarUtils.applyTint(Arrays.asList(
                    titleView.getBackground(),
                    overflowMenu.getDrawable(),
                    restoreFromArchiveView.getDrawable()), tintColor);
            titleView.setTextColor(tintColor);
            titleLabel.setTextColor(tintColor);
            if (!mListEditController.isEditItems() && mModel.getParentId() > 0 && mModel.getId() > 0 && !mModel.isDone() && !SystemUtils.isTabletLandscape()) {
                Views.show(toolbarUserActions);
            } else {
                // With the user-actions toolbar gone, the spinner's end offset is the action bar
                // height, so it appears below the toolbar.
                final int offset = Views.resolveSizeAttribute(getContext(), android.R.attr.actionBarSize);
                swipeRefreshView.setProgressViewOffset(false, 0, offset);
                Views.gone(toolbarUserActions);
            }
        }
    }

    /**
     * Hides the action bar title in favor of the custom home button. The back icon gains dots when
     * the profile reports any new lists.
     */
    private void updateToolbarHomeIcon() {
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        mHomeButton.setImageResource(ProfileListsModel.getInstance().getNewCount() > 0 ? R.drawable.ic_nav_back_dots : R.drawable.ic_nav_back);
    }

    private void updateFabView() {
        // Skipped while paused, because onPause has dropped the FAB adapter.
        if (mFabAdapter != null) {
            mFabAdapter.setButtons(makeFabListButtons(), makeFabButton());
        }
    }

    /**
     * With GDL on, the buttons are numbered 0, 1, 3, 4, 5 and 6, which makes six. With GDL off, a
     * single button numbered 2 replaces the first two, which makes five. The four attach buttons
     * follow in both cases, and every button uses the same toolbar color.
     */
    private List<FABAdapterImpl.ButtonModel> makeFabListButtons() {
        final int color = ToolbarUtils.resolveToolbarColor(mModel.isPrioritized(), mModel.isShared(), mModel.isDone(), mModel.getColor());
        final ArrayList<FABAdapterImpl.ButtonModel> models = new ArrayList<>();
        if (mModel.isGdlEnabled()) {
            models.add(new FABAdapterImpl.ButtonModel(0, getString(R.string.label_fab_new_gdl), R.drawable.ic_list_gdl, getDrawable(R.drawable.btn_fab), color));
            models.add(new FABAdapterImpl.ButtonModel(1, getString(R.string.label_fab_new_pdl), R.drawable.ic_list_pdl, getDrawable(R.drawable.btn_fab), color));
        } else {
            models.add(new FABAdapterImpl.ButtonModel(2, getString(R.string.label_fab_new), R.drawable.ic_list_new, getDrawable(R.drawable.btn_fab), color));
        }
        models.add(new FABAdapterImpl.ButtonModel(3, getString(R.string.label_fab_checklist), R.drawable.ic_list_checklist, getDrawable(R.drawable.btn_fab), color));
        models.add(new FABAdapterImpl.ButtonModel(4, getString(R.string.label_fab_attach), R.drawable.ic_list_attach, getDrawable(R.drawable.btn_fab), color));
        models.add(new FABAdapterImpl.ButtonModel(5, getString(R.string.label_fab_photo), R.drawable.ic_list_photo, getDrawable(R.drawable.btn_fab), color));
        models.add(new FABAdapterImpl.ButtonModel(6, getString(R.string.label_fab_document), R.drawable.ic_list_document, getDrawable(R.drawable.btn_fab), color));
        return models;
    }

    /**
     * The main button has no label, and its icon color is chosen against the toolbar color.
     */
    private FABAdapterImpl.ButtonModel makeFabButton() {
        final int color = ToolbarUtils.resolveToolbarColor(mModel.isPrioritized(), mModel.isShared(), mModel.isDone(), mModel.getColor());
        final int textColor = ToolbarUtils.resolveToolbarTint(toolbarView.getContext(), color);
        return new FABAdapterImpl.ButtonModel("", R.drawable.ic_add, FabUtils.makeFabBackgroundWithShadow(color), textColor);
    }

    private AdapterView.OnItemSelectedListener makeNewItemListener() {
        // The item controller itself receives picks from the FAB menu.
        return mItemController;
    }

    /**
     * A new list gets the new-list menu. A real item outside edit mode has its menus cleared and
     * inflated again. A root item gets the root menu and hides the overflow button. An item with a
     * parent, unless on tablet landscape, gets the list menu on the user-actions toolbar. Every
     * other case gets the list menu on the main toolbar.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        mUserActionsMenu = toolbarUserActions.getMenu();
        // From here on, mToolbarMenu is the toolbar's own menu, replacing any standalone menu
        // built in onViewCreated.
        mToolbarMenu = (MenuBuilder) toolbarView.getMenu();

        if (mModel.getId() <= 0) {
            inflater.inflate(R.menu.menu_new_list, mToolbarMenu);
        } else if (mModel.getId() > 0 && (mListEditController == null || !mListEditController.isEditItems())) {
            mToolbarMenu.clear();
            if (mModel.isRoot()) {
                inflater.inflate(R.menu.menu_list_root, mToolbarMenu);
            }
            Views.setVisible(overflowMenu, !mModel.isRoot());
            if (mModel.getParentId() > 0 && !SystemUtils.isTabletLandscape()) {
                mUserActionsMenu.clear();
                inflater.inflate(R.menu.menu_list, mUserActionsMenu);
                toolbarUserActions.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(final MenuItem item) {
                        // Routed to the same handler as the main toolbar's items.
                        return onOptionsItemSelected(item);
                    }
                });
            } else {
                inflater.inflate(R.menu.menu_list, mToolbarMenu);
            }
        }
        // Colors are reapplied because the newly inflated icons need the tint.
        updateListToolbars();
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Both menus go through the controller, whose override skips a null menu after calling its
        // base.
        if (mItemController != null) {
            mItemController.onPrepareOptionsMenu(mToolbarMenu);
            mItemController.onPrepareOptionsMenu(mUserActionsMenu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The controller gets the item first, and anything it does not handle goes to the base
        // fragment.
        return mItemController.onOptionsItemSelected(item, this)
                || super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the FAB adapter that onPause dropped. It then compares the adapter's sort,
     * show-done, lists-first and section flags with the controller's. For example, if the sort is
     * 0 in the adapter but 1 in the controller, onSort restarts the list loader and all four flags
     * are copied across.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mFabAdapter == null && floatButton != null) {
            mFabAdapter = new FABAdapterImpl(getActivity(), makeFabListButtons(), makeFabButton());
            floatButton.setAdapter(mFabAdapter);
        }

        final int sortOrder = mItemController.getSortOrder();
        final boolean isShowDone = mItemController.isShowDone();
        final boolean isListsFirst = mItemController.isListsFirst();
        final boolean isShowSectionTitles = mItemController.isShowSectionTitles();
        if (mAdapter.getSortOrder() != sortOrder
                || mAdapter.isShowDone() != isShowDone
                || mAdapter.isListsFirst() != isListsFirst
                || mAdapter.isShowSectionTitles() != isShowSectionTitles) {
            mItemController.onSort(sortOrder);

            mAdapter.setSortOrder(sortOrder);
            mAdapter.setShowDone(isShowDone);
            mAdapter.setShowListsFirst(isListsFirst);
            mAdapter.setShowSectionTitles(isShowSectionTitles);
        }
    }

    /**
     * Asks TipsManager whether this list id should get a tip. If so, it fetches one by the root
     * parent tag and places it in the adapter as the tip row.
     */
    private void loadTip() {
        if (TipsManager.showTip(mModel.getId())) {
            TipsManager
                    .getInstance()
                    .getTip(mItemController.getRootParentTag())
                    .doOnNext(new Action1<TipModel>() {
                        @Override
                        public void call(final TipModel tipModel) {
                            mAdapter.setTip(tipModel);
                        }
                    })
                    .subscribe(MyObservers.<TipModel>empty());
        }
    }

    @Override
    public void onPause() {
        // Closes the popup list and drops the FAB adapter; onResume creates a new one.
        super.onPause();
        if (floatButton != null) {
            floatButton.hideList();
        }
        if (mFabAdapter != null) {
            mFabAdapter.clear();
            mFabAdapter = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Loaders are destroyed before the views go, so that no result arrives after the fields
        // are unbound. The adapter is detached from the recycler view.
        destroyLoaders();
        recyclerView.setAdapter(null);
        floatButton.setNestedScrollBehaviorEnabled(false);
        mFabAdapter = null;
        if (overflowMenu != null && overflowMenu.isShown()) {
            overflowMenu.dismissPopup();
        }
        super.onDestroyView();
    }

    /**
     * Each controller is told that the fragment is gone and is then dropped, and both menus are
     * cleared.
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
        if (mListEditController != null) {
            mListEditController.onFragmentDestroyed();
            mListEditController = null;
        }
        if (mToolbarMenu != null) {
            mToolbarMenu.clear();
            mToolbarMenu = null;
        }
        if (mUserActionsMenu != null) {
            mUserActionsMenu.clear();
            mUserActionsMenu = null;
        }
        super.onDestroy();
    }

    /**
     * Returns false when it has only closed an open FAB list; otherwise it defers to the base
     * fragment.
     */
    @Override
    public boolean onBackPressed() {
        boolean backPressed = true;
        if (floatButton != null && floatButton.isShowingList()) {
            floatButton.hideList();
            backPressed = false;
        } else {
            backPressed = super.onBackPressed();
        }
        return backPressed;
    }

    /**
     * The result goes to the first controller that reports it is waiting, in this order: the move
     * controller, the item controller, the context controller, then the list-edit controller. If
     * none is waiting, the item controller still receives it.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (mSwipeController.mMoveController.isPendingActivityResult()) {
            mSwipeController.mMoveController.onActivityResult(requestCode, resultCode, data);
        } else if (mItemController.isPendingActivityResult()) {
            mItemController.onActivityResult(requestCode, resultCode, data);
        } else if (mContextItemController.isPendingActivityResult()) {
            mContextItemController.onActivityResult(requestCode, resultCode, data);
        } else if (mListEditController.isPendingActivityResult()) {
            mListEditController.onActivityResult(requestCode, resultCode, data);
        } else {
            mItemController.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Loader 0 returns the list rows, 1 the item row, 2 the collaborators and 3 the done count.
     * Any other id throws.
     */
    @Override
    protected Cursor getCursor(final int loader, final Bundle args) {
        final Cursor cursor;

        switch (loader) {
            case 0:
                final UIDataProvider.CursorListBuilder listBuilder = AppManager.getInstance().getUIDataProvider().makeListBuilder();
                // The virtual lists select rows by flag or by company parent, and each excludes
                // children of trash and trashed rows.
                if (mModel.getId() == -10L) {
                    listBuilder
                            .onlyPriorities(true)
                            .withoutParentIds(Collections.singletonList(String.valueOf(AppManager.getInstance().getAccount().getTrashId())))
                            .withoutTrashed(true)
                            .appendSort(mItemController.getSortOrder());
                } else if (mModel.getId() == -102L) {
                    listBuilder
                            .onlyGdl(true)
                            .withoutParentIds(Collections.singletonList(String.valueOf(AppManager.getInstance().getAccount().getTrashId())))
                            .withoutTrashed(true)
                            .appendSort(mItemController.getSortOrder());
                } else if (mModel.getId() == -103L) {
                    listBuilder
                            .onlyTemplates(true)
                            .withoutParentIds(Collections.singletonList(String.valueOf(AppManager.getInstance().getAccount().getTrashId())))
                            .withoutTrashed(true)
                            .appendSort(mItemController.getSortOrder());
                } else if (mModel.getId() == -104L) {
                    listBuilder
                            .parentId(ProfileListsModel.getInstance().getCompanyItemId())
                            .withoutParentIds(Collections.singletonList(String.valueOf(AppManager.getInstance().getAccount().getTrashId())))
                            .withoutTrashed(true)
                            .appendSort(mItemController.getSortOrder());
                } else if (mModel.getId() == AppManager.getInstance().getAccount().getInboxId()) {
                    listBuilder
                            .parentId(mModel.getId())
                            .withoutParentIds(Arrays.asList(
                                    String.valueOf(AppManager.getInstance().getAccount().getTrashId()),
                                    String.valueOf(ProfileListsModel.getInstance().getCompanyItemId())))
                            .withoutTrashed(true)
                            .showDone(false)
                            .withoutPriorities()
                            .withoutTemplates()
                            .appendSort(mItemController.getSortOrder());

                    // With GDL on, GDL rows are hidden from the inbox; otherwise withEnhanced is
                    // applied.
                    if (AppManager.getPreferenceManager().getGdlEnabled()) {
                        listBuilder.withoutGdl();
                    } else {
                        listBuilder.withEnhanced();
                    }
                } else {
                    // Any other list shows its direct children without the trash filters.
                    listBuilder
                            .parentId(mModel.getId())
                            .appendSort(mItemController.getSortOrder());
                }

                // Common to every case: show-done and lists-first follow the controller, done rows
                // go last, and check items are left out.
                cursor = listBuilder
                        .showDone(mItemController.isShowDone())
                        .showListsFirst(mItemController.isListsFirst())
                        .showDoneLast(true)
                        .withoutCheckItems()
                        .build();
                break;
            case 1:
                cursor = AppManager.getInstance().getUIDataProvider().getItemByLocalId(mModel.getId());
                break;
            case 2:
                cursor = AppManager.getInstance().getUIDataProvider().getCollaboratorsListByItemLocalId(mModel.getId());
                break;
            case 3:
                // The inbox gets no done count. The null cursor makes case 3 in onLoadFinished
                // count zero archived rows.
                cursor = mModel.getId() == AppManager.getInstance().getAccount().getInboxId()
                        ? null
                        : AppManager.getInstance().getUIDataProvider().getDoneCount(mModel.getId());
                break;
            default:
                throw new IllegalArgumentException("Can't find appropriate cursor!");
        }

        return cursor;
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        switch (loader.getId()) {
            case 0:
                // List loads are dropped while SwipeController has a pending update, so a reload
                // does not overwrite rows it has changed locally.
                if (mSwipeController.hasPendingUpdate()) {
                    Timber.d("ignore list update");
                    return;
                }

                ((CursorLoader) loader).setUpdateThrottle(500L);
                // swapCursor replaces the adapter's rows with the new cursor.
                mAdapter.swapCursor(data);
                // Rows are sorted by their index in mItemIds, reversed, because the comparator
                // negates the result. For ids ["7", "3"], row 3 (index 1) comes before row 7
                // (index 0), and rows not in the list (index -1) go last.
                if (!mItemIds.isEmpty()) {
                    final ArrayList<ListItemModel> models = new ArrayList<>(mAdapter.getModels());
                    Collections.sort(models, new Comparator<ListItemModel>() {
                        @Override
                        public int compare(final ListItemModel lhs, final ListItemModel rhs) {
                            return -Ints.compare(mItemIds.indexOf(String.valueOf(lhs.id)), mItemIds.indexOf(String.valueOf(rhs.id)));
                        }
                    });
                    mAdapter.setModel(models);
                }

                loadTip();

                // Here the empty view is updated only when archived rows are known; case 3 updates
                // it in every case.
                if (mAdapter.hasArchived()) {
                    setEmptyView();
                }
                showFloatButton();
                // Each list load restarts the done-count loader, so the archived flag follows the
                // list.
                getLoaderManager().restartLoader(3, null, this);
                break;
            case 1:
                // The title is resolved from the name and id after the row is read. All views and
                // the share model are then refreshed.
                mModel.readItem(data);
                mModel.setTitle(ItemManager.resolveTitle(mModel.getName(), mModel.getId()));
                mItemController.updateAllViews();
                mShareController.setModel(mModel.getShareModel());
                break;
            case 2:
                mModel.readCollaborators(data);
                mItemController.updateAllViews();
                break;
            case 3:
                // A null or empty cursor counts as zero, so the show-done button is hidden.
                int count = 0;
                if (data != null && data.moveToFirst()) {
                    count = data.getInt(0);
                }
                mAdapter.setHasArchived(count > 0);
                setEmptyView();
                break;
            default:
                break;
        }
        // Once the model is ready, the progress view gives way to the list. The top padding is
        // zero when section titles show. The options menu is enabled 350 ms later on the main
        // thread.
        if (mModel.isReady()) {
            Views.gone(progressView);
            Views.show(swipeRefreshView);
            recyclerView.setPadding(
                    getResources().getDimensionPixelSize(R.dimen.layout_padding),
                    mAdapter.isShowSectionTitles() ? 0 : getResources().getDimensionPixelSize(R.dimen.layout_padding_xxx_small),
                    getResources().getDimensionPixelSize(R.dimen.layout_padding),
                    0);
            bind(Observable.timer(350, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread()))
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(final Long tick) {
                            setHasOptionsMenu(true);
                        }
                    });
        }
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
    }

    /**
     * The spinner stops on an error, posted to the view. It also stops when a sync reports
     * completion while the fragment is still added. A false result keeps it spinning.
     */
    @Override
    public void onRefresh() {
        RequestSyncManager.getInstance()
                .requestSync(0)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(final Throwable e) {
                        swipeRefreshView.post(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshView.setRefreshing(false);
                            }
                        });
                    }

                    @Override
                    public void onNext(final Boolean syncCompleted) {
                        if (syncCompleted) {
                            if (isRemoving() || !isAdded()) {
                                return;
                            }
                            swipeRefreshView.setRefreshing(false);
                        }
                    }
                });
    }

    @Override
    public String getTransactionTag() {
        return TAG;
    }

    public ListItemAdapter getAdapter() {
        return mAdapter;
    }

    public void onClickLimits(final boolean hasAction) {
        mItemController.onClickLimits(hasAction);
    }

    /**
     * Shown only when the model passes both edit checks, allows new items and no selection is
     * active. show and gone are called only when the visibility actually changes.
     */
    private void showFloatButton() {
        if (mModel != null && mModel.canEdit() && mModel.isNewAvailable() && mModel.isCanEdit()
                && !mListEditController.isEditItems()) {
            if (floatButton.getVisibility() != View.VISIBLE) {
                floatButton.show();
            }
        } else {
            if (floatButton.getVisibility() == View.VISIBLE) {
                floatButton.gone();
            }
        }
    }

    /**
     * The list loader starts in every case. The item and collaborator loaders start only for real
     * items (id > 0). Loader 3 is started from onLoadFinished.
     */
    private void initLoaders() {
        getLoaderManager().initLoader(0, null, this);
        if (mModel.getId() > 0) {
            getLoaderManager().initLoader(1, null, this);
            getLoaderManager().initLoader(2, null, this);
        }
    }

    /**
     * All four loaders are destroyed, including the done-count loader that initLoaders does not
     * start.
     */
    private void destroyLoaders() {
        getLoaderManager().destroyLoader(1);
        getLoaderManager().destroyLoader(0);
        getLoaderManager().destroyLoader(2);
        getLoaderManager().destroyLoader(3);
    }

    /**
     * The list counts as empty when it has no rows, or when its only row is the tip. For example,
     * a tip with no items but some done items shows the empty view together with the show-done
     * button.
     */
    private void setEmptyView() {
        if (mAdapter.getItemCount() == 0
                || (mAdapter.getItemCount() == 1 && mAdapter.hasTip())) {
            Views.setVisible(emptyList, true);
            Views.setVisible(btnShowDone, mAdapter.hasArchived());
        } else {
            Views.setVisible(emptyList, false);
        }
    }

    /**
     * Only a grant that matches the pending code resumes an attach. The code is reset first, so a
     * repeated grant does nothing. The codes mirror requestWriteExternalStorage: type 0 is stored
     * as 8, and 8 resumes attach 0.
     */
    @Override
    public void onGrantedPermission(final int requestCode) {
        if (mPendingPermissionCode == requestCode) {
            mPendingPermissionCode = -1;
            // Resume the attach action the permission was requested for
            switch (requestCode) {
                case 8:
                    mItemController.onAddAttach(0);
                    break;
                case 5:
                    mItemController.onAddAttach(1);
                    break;
                case 6:
                    mItemController.onAddAttach(2);
                    break;
                case 9:
                    mItemController.onAddAttach(3);
                    break;
                case 2:
                    mItemController.onAddAttach(7);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDeniedPermission(final int requestCode) {
        // A matching denial only clears the pending code.
        if (mPendingPermissionCode == requestCode) {
            mPendingPermissionCode = -1;
        }
    }

    /**
     * Refreshes the dots on the home icon when the profile lists change.
     */
    public void onProfileListsChanged() {
        updateToolbarHomeIcon();
    }

    /**
     * Builds a new child (id -1) under this list. If the list id is not positive, the parent falls
     * back to the default priorities list for the priorities view and to the inbox otherwise. For
     * example, list -102 gives the inbox as parent.
     */
    private void saveNewItem(final AttachModel attachModel) {
        final ItemViewModel itemViewModel = new ItemViewModel();

        itemViewModel.setCreatedAt(GregorianCalendar.getInstance().getTimeInMillis());
        itemViewModel.setId(-1L);
        itemViewModel.setType(0);
        itemViewModel.setParentId(mModel.getId());
        itemViewModel.setItemNew(true);
        itemViewModel.setTitle(mModel.getTitle());
        itemViewModel.setColor(ItemManager.getDefaultColor());
        itemViewModel.setRootParentId(mModel.getRootParentId());

        if (itemViewModel.getParentId() == -10L) {
            itemViewModel.setPrioritized(true);
            itemViewModel.setPrioritizedAt(GregorianCalendar.getInstance().getTimeInMillis());
        }

        if (itemViewModel.getParentId() <= 0) {
            if (itemViewModel.isPrioritized()) {
                itemViewModel.setParentId(AppManager.getInstance().getUIDataProvider().getDefaultPrioritiesId());
            } else {
                itemViewModel.setParentId(AppManager.getInstance().getAccount().getInboxId());
            }
        }

        // The id was set to -1 above, so this branch runs and the new item requests focus.
        if (itemViewModel.getId() <= 0) {
            itemViewModel.setRequestFocus(true, false);
        }

        // Only the listed attachment types are added; any other type saves the item without an
        // attachment.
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
                itemViewModel.addAttach(attachModel);
                break;
            default:
                break;
        }

        ItemManager.saveObservable(itemViewModel, false, true)
                .subscribe(MyObservers.<ItemViewModel>empty());
    }

    /**
     * Shows the template sheet for the company name and returns its result as an observable.
     */
    public Observable<Integer> showTemplateBottomSheetView() {
        return TemplateBottomSheetDialogFragment
                .newInstance(ProfileListsModel.getInstance().getCompanyName())
                .showObservable(getChildFragmentManager());
    }

    /**
     * Item controller bound to this fragment. It refreshes toolbars, the FAB and menus after model
     * changes, and dispatches model events. Each override that touches views first checks
     * ensureFragment.
     */
    private class FragmentItemController extends ListItemController
            implements ModelObserver, PopupMenuView.ViewListener {

        FragmentItemController(final BaseActivity activity, final ItemListFragment fragment) {
            super(activity, fragment);
        }

        @Override
        protected boolean shouldRegisterAppCallback() {
            return false;
        }

        @Override
        public ItemListFragment getFragment() {
            return (ItemListFragment) super.getFragment();
        }

        /**
         * The fragment must be added, not being removed, and visible.
         */
        private boolean ensureFragment(final ItemListFragment listFragment) {
            return listFragment != null && listFragment.isAdded()
                    && !listFragment.isRemoving() && listFragment.isVisible();
        }

        /**
         * Recolors the toolbars, rebuilds the FAB buttons, then prepares both menus.
         */
        private void updateAllViews() {
            final ItemListFragment listFragment = getFragment();
            if (ensureFragment(listFragment)) {
                listFragment.updateListToolbars();
                listFragment.updateFabView();
                onPrepareOptionsMenu(listFragment.mToolbarMenu);
                onPrepareOptionsMenu(listFragment.mUserActionsMenu);
            }
        }

        @Override
        public void onDone(final boolean isDone) {
            super.onDone(isDone);

            final ItemListFragment listFragment = getFragment();
            if (ensureFragment(listFragment)) {
                updateAllViews();
                listFragment.showFloatButton();
            }
        }

        @Override
        protected void onNameChanged(final String newName) {
            super.onNameChanged(newName);

            final ItemListFragment listFragment = getFragment();
            if (ensureFragment(listFragment)) {
                // The title text follows the model's name.
                ItemListFragment.this.mTitleTextView.setText(getModel().getName());
            }
        }

        @Override
        public void onSort(final int sortOrder) {
            super.onSort(sortOrder);

            final ItemListFragment listFragment = getFragment();
            // Restarts the list loader so that getCursor requeries with the new sort.
            if (ensureFragment(listFragment)) {
                listFragment.getLoaderManager().restartLoader(0, null, listFragment);
            }
        }

        /**
         * Shows the sort item and gives its action view a click that opens a SortMenuView popup.
         * The popup's checks are refreshed before it shows and again on each pick. The toolbars
         * are then recolored.
         */
        @Override
        public void onPrepareOptionsMenu(final Menu menu) {
            super.onPrepareOptionsMenu(menu);

            if (menu != null) {
                final ItemListFragment listFragment = getFragment();

                if (ensureFragment(listFragment)) {
                    final MenuItem sortItem = menu.findItem(R.id.action_sort);

                    if (sortItem != null) {
                        sortItem.setVisible(true);
                        MenuItemCompat.getActionView(sortItem).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                ((SortMenuView) v).showPopup(new SortMenuView.ViewListener() {
                                    @Override
                                    public boolean onMenuItemClick(final Menu menu, final MenuItem menuItem) {
                                        onPrepareSortMenu(menu);
                                        return getFragment().onOptionsItemSelected(menuItem);
                                    }

                                    @Override
                                    public void prepareMenu(final Menu menu) {
                                        onPrepareSortMenu(menu);
                                    }
                                }, v);
                            }
                        });
                    }
                    listFragment.updateListToolbars();
                }
            }
        }

        /**
         * Each sort option stores the order through onSort, which restarts the list loader,
         * mirrors it into the adapter and notifies the items URI. Alphabet maps to 1, update date
         * to 4 and date to 0, matching onPrepareSortMenu. Items not handled here go to the base
         * controller.
         */
        @Override
        public boolean onOptionsItemSelected(final MenuItem item,
                                             final BaseFragment fragment) {
            boolean isSelected = true;
            final ItemListFragment listFragment = (ItemListFragment) fragment;
            switch (item.getItemId()) {
                case R.id.action_select:
                    listFragment.mAdapter.setSelectable(true);
                    listFragment.mListEditController.startActionMode();
                    break;
                case R.id.action_sort_by_alphabet:
                    onSort(1);
                    listFragment.mAdapter.setSortOrder(1);
                    AppManager.getInstance().getUIDataProvider()
                            .notifyChange(Contract.Items.CONTENT_URI);
                    break;
                case R.id.action_sort_by_update_date:
                    onSort(4);
                    listFragment.mAdapter.setSortOrder(4);
                    AppManager.getInstance().getUIDataProvider()
                            .notifyChange(Contract.Items.CONTENT_URI);
                    break;
                case R.id.action_sort_by_date:
                    onSort(0);
                    listFragment.mAdapter.setSortOrder(0);
                    AppManager.getInstance().getUIDataProvider()
                            .notifyChange(Contract.Items.CONTENT_URI);
                    break;
                case R.id.action_lists_first:
                    // Flips its own checked state first. For example, going from unchecked to
                    // checked turns lists-first on and turns selection off.
                    item.setChecked(!item.isChecked());
                    listFragment.mAdapter.setSelectable(!item.isChecked());
                    listFragment.mAdapter.setShowListsFirst(item.isChecked());
                    onListsFirst(item.isChecked());
                    AppManager.getInstance().getUIDataProvider()
                            .notifyChange(Contract.Items.CONTENT_URI);
                    break;
                case R.id.action_show_sections:
                    item.setChecked(!item.isChecked());
                    listFragment.mAdapter.setSelectable(!item.isChecked());
                    listFragment.mAdapter.setShowSectionTitles(item.isChecked());
                    onShowSectionTitles(item.isChecked());
                    AppManager.getInstance().getUIDataProvider()
                            .notifyChange(Contract.Items.CONTENT_URI);
                    break;
                default:
                    isSelected = super.onOptionsItemSelected(item, fragment);
                    break;
            }
            return isSelected;
        }

        /**
         * Checks the entry that matches the stored order (1, 0 or 4); any other order leaves all
         * three unchecked. The two toggles are mirrored only while the fragment passes
         * ensureFragment.
         */
        void onPrepareSortMenu(final Menu menu) {
            if (menu != null) {
                final MenuItem sortAlpha = menu.findItem(R.id.action_sort_by_alphabet);
                final MenuItem sortDate = menu.findItem(R.id.action_sort_by_date);
                final MenuItem sortModified = menu.findItem(R.id.action_sort_by_update_date);

                switch (getSortOrder()) {
                    case 1:
                        if (sortAlpha != null) {
                            sortAlpha.setChecked(true);
                        }
                        break;
                    case 0:
                        if (sortDate != null) {
                            sortDate.setChecked(true);
                        }
                        break;
                    case 4:
                        if (sortModified != null) {
                            sortModified.setChecked(true);
                        }
                        break;
                    default:
                        break;
                }
                final ItemListFragment listFragment = getFragment();
                if (ensureFragment(listFragment)) {
                    final MenuItem listsFirsts = menu.findItem(R.id.action_lists_first);
                    if (listsFirsts != null) {
                        listsFirsts.setChecked(isListsFirst());
                    }
                    final MenuItem showSectionTitles = menu.findItem(R.id.action_show_sections);
                    if (showSectionTitles != null) {
                        showSectionTitles.setChecked(isShowSectionTitles());
                    }
                }
            }
        }

        /**
         * Closes both menus after a color is picked.
         */
        @Override
        protected void onColorMenuItemSelected(final MenuItem item) {
            super.onColorMenuItemSelected(item);

            final ItemListFragment listFragment = getFragment();
            if (ensureFragment(listFragment)) {
                if (listFragment.mToolbarMenu != null) {
                    listFragment.mToolbarMenu.close();
                }
                if (listFragment.mUserActionsMenu != null) {
                    listFragment.mUserActionsMenu.close();
                }
            }
        }

        @Override
        public void onPrioritize(final boolean isPrioritize) {
            super.onPrioritize(isPrioritize);
            updateAllViews();
        }

        @Override
        protected void onProtectChanged(final String password) {
            super.onProtectChanged(password);
            updateAllViews();
        }

        /**
         * The base handles the result first, then the views are refreshed, then the document
         * helper gets the same result.
         */
        @Override
        public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            updateAllViews();
            mDocumentHelper.onActivityResult(getActivity(), requestCode, resultCode, data);
        }

        /**
         * The sheet uses the fragment's model flags and the fragment's share controller as its
         * listener.
         */
        @Override
        public void showShareMenu() {
            final ShareBottomSheetDialogFragment dialog = ShareBottomSheetDialogFragment.newInstance(
                    ItemListFragment.this.mModel.canShare(),
                    ItemListFragment.this.mModel.isEnhanced(),
                    ItemListFragment.this.mModel.isCanEdit(),
                    ProfileListsModel.getInstance().getCompanyName());
            dialog.setItemShareListener(ItemListFragment.this.mShareController);
            dialog.show(getFragment().getChildFragmentManager(), ShareBottomSheetDialogFragment.TAG);
        }

        /**
         * Leaves the screen once the delete is confirmed.
         */
        @Override
        protected void onDeleteConfirm() {
            super.onDeleteConfirm();

            final BaseActivity baseActivity = getActivity();
            if (baseActivity != null) {
                baseActivity.onBackPressed();
            }
        }

        /**
         * Lets the overflow popup reuse the toolbar handlers.
         */
        @Override
        public boolean onMenuItemClick(final MenuItem menuItem) {
            return onOptionsItemSelected(menuItem, getFragment());
        }

        @Override
        public void prepareMenu(final Menu menu) {
            onPrepareOptionsMenu(menu);
        }

        /**
         * Records which code to expect before the base class makes the request: types 0, 1, 2 and
         * 3 map to 8, 5, 6 and 9. Any other type leaves the pending code as it was.
         */
        @Override
        protected void requestWriteExternalStorage(final int type) {
            switch (type) {
                case 0:
                    mPendingPermissionCode = 8;
                    break;
                case 1:
                    mPendingPermissionCode = 5;
                    break;
                case 2:
                    mPendingPermissionCode = 6;
                    break;
                case 3:
                    mPendingPermissionCode = 9;
                    break;
                default:
                    break;
            }
            super.requestWriteExternalStorage(type);
        }

        /**
         * Ignored off the main thread, because the handlers touch views. Cases 4 and 8 save a new
         * item with the attachment. Cases 9, 34 and 35 open a new item screen; 34 and 35 pass the
         * enhanced flag and the list's getRtoEta value, and only 35 passes the template flag.
         */
        @Override
        public void onModelChanged(final int notifyCase, final Object object) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                Timber.e("Model observer notified changed not in main thread");
                return;
            }

            switch (notifyCase) {
                case 4:
                case 8:
                    saveNewItem((AttachModel) object);
                    break;
                case 9:
                    openNewItem((CheckItemModel) object, ItemListFragment.this.mModel.getName(), false, false, 0);
                    break;
                case 34:
                    openNewItem((CheckItemModel) object, ItemListFragment.this.mModel.getName(), true, false,
                            ItemListFragment.this.mModel.getRtoEta());
                    break;
                case 35:
                    openNewItem((CheckItemModel) object, ItemListFragment.this.mModel.getName(), true, true,
                            ItemListFragment.this.mModel.getRtoEta());
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onModelChanged(final Object object) {
            // The one-argument form maps to case 0, which the switch ignores.
            onModelChanged(0, object);
        }

        /**
         * Opens ItemActivity for a new item (id -1) under this list, with the default color and
         * the list's root parent.
         */
        private void openNewItem(final CheckItemModel checkItemModel,
                                 final String newItemTitle, final boolean isEnhanced,
                                 final boolean isTemplate, final int rto) {
            ItemActivity.open(getActivity(), ItemListFragment.this.mModel.getId(), -1L,
                    ItemListFragment.this.mModel.getTitle(), newItemTitle, 2, ItemManager.getDefaultColor(),
                    ItemListFragment.this.mModel.getRootParentId(), checkItemModel, isEnhanced, isTemplate, rto);
        }
    }

    /**
     * Selection-mode controller. It hides the FAB and the user toolbar while editing, restores
     * them afterwards, and stops and restarts the loaders around long operations.
     */
    private class FragmentListEditController extends ListEditController {

        FragmentListEditController(final BaseActivity activity,
                                   final ItemListFragment listFragment) {
            super(activity, listFragment, ItemListFragment.this.mModel.getParentId());
        }

        @Override
        protected boolean shouldRegisterAppCallback() {
            return false;
        }

        /**
         * For real items that are not root, the title field gets the name and the user toolbar is
         * hidden. The FAB is hidden and the status bar turns dark gray.
         */
        @Override
        public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
            boolean retValue = super.onCreateActionMode(mode, menu);
            if (ItemListFragment.this.mModel.getId() > 0 && !ItemListFragment.this.mModel.isRoot()) {
                titleView.setText(ItemListFragment.this.mModel.getName());
                Views.gone(toolbarUserActions);
            }
            floatButton.gone();
            setStatusBarColor(Colors.darker(AppManager.getColor(R.color.darkgray)));
            return retValue;
        }

        /**
         * Restores the status bar from the model color. The FAB follows the usual showFloatButton
         * rules, the keyboard is hidden and the menus are rebuilt.
         */
        @Override
        public void onDestroyActionMode(final ActionMode mode) {
            super.onDestroyActionMode(mode);
            setStatusBarColor(Colors.darker(ItemListFragment.this.mModel.getColor()));
            if (ItemListFragment.this.mModel.getId() > 0 && !ItemListFragment.this.mModel.isRoot()) {
                Views.show(toolbarUserActions);
            }
            showFloatButton();
            final BaseActivity activity = getActivity();
            if (activity != null) {
                KeyboardUtil.hide(activity);
                activity.supportInvalidateOptionsMenu();
            }
        }

        /**
         * Loaders are torn down while the operation runs and created again in
         * onCompleteWithProgress, so the list does not reload halfway through.
         */
        @Override
        protected void onStartWithProgress() {
            destroyLoaders();
        }

        @Override
        protected void onCompleteWithProgress() {
            initLoaders();
        }
    }

    /**
     * Per-row controller that puts snackbars, tips, priority changes, sharing and row clicks into
     * this fragment's views and adapter.
     */
    private class ListItemContextController extends ContextItemController {

        ListItemContextController(final BaseActivity activity, final BaseFragment fragment) {
            super(activity, fragment);
        }

        @Override
        protected Snackbar makeSnackbar(final String text) {
            // Snackbars are anchored to the coordinator layout.
            return Snackbar.make(coordinatorLayout, text, Snackbar.LENGTH_LONG);
        }

        /**
         * Pushes the empty view down by the tip's height so both stay visible.
         */
        @Override
        public void onShowTip(final TipView tipView) {
            final CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) emptyList.getLayoutParams();
            params.topMargin = tipView.getNecessaryHeight();
            setEmptyView();
        }

        /**
         * Deletes the tip, installs the returned tip model in the adapter, and resets the empty
         * view's margin.
         */
        @Override
        public void onCloseTip(final TipModel tip) {
            TipsManager.getInstance()
                    .deleteTip(tip.getScreenId(), tip.getId())
                    .doOnNext(new Action1<TipModel>() {
                        @Override
                        public void call(final TipModel tipModel) {
                            ItemListFragment.this.mAdapter.setTip(tipModel);
                            ((CoordinatorLayout.LayoutParams) emptyList.getLayoutParams()).topMargin = 0;
                            setEmptyView();
                        }
                    })
                    .subscribe(MyObservers.<TipModel>empty());
        }

        /**
         * Updates the matching row's prioritized flag in place instead of reloading the list.
         */
        @Override
        public void onPrioritize(final boolean isPrioritize) {
            super.onPrioritize(isPrioritize);
            final ListItemModel model = ItemListFragment.this.mAdapter.getModelById(getModel().getId());
            if (model != null) {
                model.prioritized = getModel().isPrioritized();
                ItemListFragment.this.mAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Builds a separate share controller for the row's model, unlike the list's own share
         * sheet. The enhanced flag is passed as true.
         */
        @Override
        public void showShareMenu() {
            final FragmentShareController controller = new FragmentShareController(getActivity());
            controller.setModel(getModel().getShareModel());
            final ShareBottomSheetDialogFragment dialog =
                    ShareBottomSheetDialogFragment.newInstance(getModel().canShare(),
                            true,
                            getModel().isCanEdit(),
                            ProfileListsModel.getInstance().getCompanyName());
            dialog.setItemShareListener(controller);
            dialog.show(getFragment().getChildFragmentManager(), ShareBottomSheetDialogFragment.TAG);
        }

        /**
         * Snapshots the row view into a bitmap for the already-invited sheet. The drawing cache is
         * copied before destroyDrawingCache releases it.
         */
        @Override
        protected void showAlreadyInvitedMenu() {
            super.showAlreadyInvitedMenu();
            final ListItemModel model = ItemListFragment.this.mAdapter.getModelById(getModel().getId());
            final RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(ItemListFragment.this.mAdapter.getPosition(model));
            final View itemView = holder.itemView;

            itemView.setDrawingCacheEnabled(true);
            itemView.buildDrawingCache();

            final Bitmap cachedBitmap = itemView.getDrawingCache();
            final Bitmap bitmap = cachedBitmap.copy(cachedBitmap.getConfig(), true);
            itemView.destroyDrawingCache();
            AlreadyInvitedBottomSheetDialogFragment.newInstance(getModel().getId(), getModel().getOwnerId(), bitmap)
                    .show(getFragment().getChildFragmentManager(), AlreadyInvitedBottomSheetDialogFragment.TAG);
        }

        @Override
        public void onModelClick(final ListItemModel model) {
            // The row takes the list's title before the base handles the click.
            model.setTitle(ItemListFragment.this.mModel.getTitle());
            super.onModelClick(model);
        }
    }

    private class FragmentShareController extends ShareController {

        FragmentShareController(final BaseActivity baseActivity) {
            super(baseActivity, ItemListFragment.this);
        }

        @Override
        public void onShare(final String name) {
            super.onShare(name);
        }

        @Override
        public void onSend() {
            // Sends through the item controller using the share controller's send action.
            mItemController.sendObservable(getSendAction())
                    .subscribe(MyObservers.<ItemViewModel>empty());
        }
    }

    /**
     * ItemTouchHelper callback for rows. A left swipe moves a trash row to the inbox, restores a
     * done row or archives any other row. A right swipe deletes after a confirm dialog. Dropping a
     * row onto another row moves it into a list or joins two items into a new list. Adapter and
     * database changes run together, and an undo snackbar is offered.
     */
    private class SwipeController extends ItemTouchHelper.Callback {

        /**
         * The inbox and trash ids are read once, in the constructor.
         */
        private final long INBOX_ID;
        private final long TRASH_ID;
        private MoveItemController mMoveController;
        private Paint mPaint;
        private Drawable mToInbox;
        private Drawable mArchive;
        private Drawable mRestore;
        private Drawable mDelete;
        private Drawable mMoveTo;
        private int mPadding;
        /**
         * The last undo snackbar, held weakly together with its listener, so a new action can hide
         * the previous one first.
         */
        private Pair<WeakReference<Snackbar>, SnackbarHelper.ResultListener> mLastSnackbar;
        /**
         * True while a local change waits on the database; onLoadFinished drops list loads while
         * it is set.
         */
        private boolean mHasPendingUpdate;

        /**
         * Each icon's bounds are set once at its intrinsic size, so onChildDraw only has to
         * translate the canvas.
         */
        SwipeController() {
            mMoveController = new MoveItemController(
                    ((BaseActivity) getActivity()), ItemListFragment.this);
            mPaint = new Paint();
            mToInbox = AppManager.getDrawable(R.drawable.ic_back_to_inbox_list);

            mToInbox.setBounds(0, 0,
                    mToInbox.getIntrinsicWidth(),
                    mToInbox.getIntrinsicHeight());

            mArchive = AppManager.getDrawable(R.drawable.ic_done_list,
                    AppManager.getColor(R.color.darkgray));

            mArchive.setBounds(0, 0,
                    mArchive.getIntrinsicWidth(),
                    mArchive.getIntrinsicHeight());

            mRestore = AppManager.getDrawable(R.drawable.ic_restore_white);

            mRestore.setBounds(0, 0,
                    mRestore.getIntrinsicWidth(),
                    mRestore.getIntrinsicHeight());

            mDelete = AppManager.getDrawable(R.drawable.ic_delete_list);

            mDelete.setBounds(0, 0,
                    mDelete.getIntrinsicWidth(),
                    mDelete.getIntrinsicHeight());

            mMoveTo = AppManager.getDrawable(R.drawable.ic_back_to_inbox_list,
                    AppManager.getColor(R.color.darkgray));

            mMoveTo.setBounds(0, 0,
                    mMoveTo.getIntrinsicWidth(),
                    mMoveTo.getIntrinsicHeight());
            mPadding = AppManager.getRes().getDimensionPixelSize(R.dimen.header_padding);

            TRASH_ID = AppManager.getInstance().getAccount().getTrashId();
            INBOX_ID = AppManager.getInstance().getAccount().getInboxId();
        }

        boolean hasPendingUpdate() {
            return mHasPendingUpdate;
        }

        /**
         * Missing rows, root rows and the show-done row cannot move. Rows that cannot be deleted
         * lose the right swipe, which means delete. All other rows drag up and down and swipe both
         * ways.
         */
        @Override
        public int getMovementFlags(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
            final ListItemModel itemModel = mAdapter.getModel(viewHolder.getAdapterPosition());
            if (itemModel == null || itemModel.root || itemModel.isShowDoneModel()) {
                return 0;
            }
            if (!itemModel.canDelete()) {
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                        ItemTouchHelper.LEFT);
            }
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                    ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        }

        /**
         * Dragging and swiping are off during selection mode.
         */
        @Override
        public boolean isLongPressDragEnabled() {
            return !mListEditController.isEditItems();
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return !mListEditController.isEditItems();
        }

        /**
         * Drag animations take no time, so a dropped row settles at once.
         */
        @Override
        public long getAnimationDuration(final RecyclerView recyclerView,
                                         final int animationType,
                                         final float animateDx,
                                         final float animateDy) {
            if (animationType == ItemTouchHelper.ANIMATION_TYPE_DRAG) {
                return 0;
            }
            return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy);
        }

        /**
         * Never reorders rows. Hovering over a list row (view type 1) records it as the drop
         * target and returns false. Any other target returns true without a move being made here.
         */
        @Override
        public boolean onMove(final RecyclerView recyclerView,
                              final RecyclerView.ViewHolder viewHolder,
                              final RecyclerView.ViewHolder target) {
            boolean isActive = true;

            // Dropping onto a list row marks it as the drag target
            if (target.getItemViewType() == 1) {
                final ListItemAdapter.ViewHolder holder = (ListItemAdapter.ViewHolder) viewHolder;
                holder.setDraggedOn((ListItemAdapter.ViewHolder) target);
                isActive = false;
            }
            return isActive;
        }

        @Override
        public void onChildDraw(final Canvas c, final RecyclerView recyclerView,
                                final RecyclerView.ViewHolder viewHolder,
                                final float dX, final float dY,
                                final int actionState, final boolean isCurrentlyActive) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

            // The drop target is cleared once the dragged row drifts more than half the target's
            // height away. For example, a target 100 px tall at top 300 and a dragged row at top
            // 200 with dY 140 give |300 - 200 - 140| = 40, which is 50 or less, so the target is
            // kept.
            final ListItemAdapter.ViewHolder holder = (ListItemAdapter.ViewHolder) viewHolder;
            if (holder.getDraggedOn() != null) {
                final ListItemAdapter.ViewHolder draggedOnHolder = holder.getDraggedOn();
                final int distance = Math.abs(draggedOnHolder.itemView.getTop() - holder.itemView.getTop() - (int) dY);
                final int acceptableDistance = draggedOnHolder.itemView.getHeight() / 2;
                if (distance > acceptableDistance) {
                    holder.setDraggedOn(null);
                }
            }

            // The swipe background and icon follow the same choice onSwiped makes. A left swipe
            // gets inbox, restore or archive, and a right swipe gets red delete.
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                final ListItemModel itemModel = mAdapter.getModel(holder.getAdapterPosition());
                if (itemModel != null) {
                    if (dX != 0) {
                        Drawable drawable;
                        if (dX < 0.0F) {
                            if (itemModel.parentId == TRASH_ID) {
                                drawable = mToInbox;
                                mPaint.setColor(AppManager.getColor(R.color.darkgray));
                            } else if (itemModel.isDone()) {
                                drawable = mRestore;
                                mPaint.setColor(AppManager.getColor(R.color.darkgray));
                            } else {
                                drawable = mArchive;
                                mPaint.setColor(AppManager.getColor(R.color.dirty_lay));
                            }
                        } else {
                            drawable = mDelete;
                            mPaint.setColor(AppManager.getColor(R.color.red));
                        }
                        final int top = viewHolder.itemView.getTop();
                        final int bottom = viewHolder.itemView.getBottom();
                        final int left = viewHolder.itemView.getLeft();
                        final int right = viewHolder.itemView.getRight();
                        // Centers the icon vertically in the row.
                        final int translationY = top + (bottom - top - drawable.getIntrinsicHeight()) / 2;
                        if (dX > 0) {
                            c.drawRect(left, top, left + dX, bottom, mPaint);
                            // The icon is drawn only once the strip is wider than the padding plus
                            // the icon width, and it fades in over the next icon width. With
                            // padding 16, width 24 and dX 52, alpha is 255 * (12 / 24) = 127.
                            if (dX - mPadding > drawable.getIntrinsicWidth()) {
                                final int translationX = left + mPadding;
                                final int width = drawable.getIntrinsicWidth();
                                c.save();
                                c.translate(translationX, translationY);

                                drawable.setAlpha((int) Math.min(255, 255 * ((dX - mPadding - width) / width)));
                                drawable.draw(c);
                                c.restore();
                            }
                        } else {
                            c.drawRect(right + dX, top, right, bottom, mPaint);
                            // Mirrors the left-edge case on the right edge for negative dX.
                            if (-dX - mPadding > drawable.getIntrinsicWidth()) {
                                final int translationX = right - mPadding - drawable.getIntrinsicWidth();
                                final int width = drawable.getIntrinsicWidth();
                                c.save();
                                c.translate(translationX, translationY);
                                drawable.setAlpha((int) Math.min(255, 255 * ((-dX - mPadding - width) / width)));
                                drawable.draw(c);
                                c.restore();
                            }
                        }
                    }
                }
            }
        }

        /**
         * A left swipe acts at once and offers undo; a right swipe deletes only after the dialog
         * confirms.
         */
        @Override
        public void onSwiped(final RecyclerView.ViewHolder viewHolder, final int direction) {
            final boolean showDone = mItemController.isShowDone();
            final int position = viewHolder.getAdapterPosition();
            final ListItemModel currentModel = mAdapter.getModel(viewHolder.getAdapterPosition());

            if (currentModel == null) {
                return;
            }

            if (direction == ItemTouchHelper.LEFT) {
                Observable<Void> swipeDbAction;
                Observable<Void> swipeUndoneDbAction;
                Observable<Void> swipeAdapterAction;
                String snackBarText;

                // A row in trash moves to the inbox, and its undo moves it back to the trash
                // parent.
                if (currentModel.parentId == TRASH_ID) {
                    swipeDbAction = ItemManager.moveObservable(AppManager.getInstance().getAccount().getInboxId(), currentModel.id);
                    swipeUndoneDbAction = ItemManager.moveObservable(currentModel.parentId, currentModel.id);
                    swipeAdapterAction = mAdapter.deleteObservable(currentModel);
                    snackBarText = getString(R.string.snack_moved_to_inbox);
                } else if (currentModel.isDone()) {
                    swipeDbAction = ItemManager.doneItemsObservable(Sets.newHashSet(currentModel.id), false);
                    swipeUndoneDbAction = ItemManager.doneItemsObservable(Sets.newHashSet(currentModel.id), true);
                    swipeAdapterAction = mAdapter.doneObservable(currentModel, false, showDone, position);
                    snackBarText = getString(R.string.snack_restored_list);
                } else {
                    swipeDbAction = ItemManager.doneItemsObservable(Sets.newHashSet(currentModel.id), true);
                    swipeUndoneDbAction = ItemManager.doneItemsObservable(Sets.newHashSet(currentModel.id), false);
                    swipeAdapterAction = mAdapter.doneObservable(currentModel, true, showDone, position);
                    snackBarText = getString(R.string.snack_archived_list);
                }

                performActions(swipeAdapterAction, swipeUndoneDbAction, swipeDbAction, snackBarText);
            } else {
                // Undo is offered only when the parent is neither trash nor the company list; in
                // that case undo moves the row back to its parent.
                final Observable<Void> swipeDbAction = ItemManager.deleteObservable(currentModel.id, currentModel.ownerId, currentModel.parentId);
                final String snackBarText = getString(R.string.snack_deleted_list);
                final Observable<Void> swipeAdapterAction = mAdapter.deleteObservable(currentModel);
                final Observable<Void> swipeUndoneDbAction;
                if (currentModel.parentId != TRASH_ID && currentModel.parentId != ProfileListsModel.getInstance().getCompanyItemId()) {
                    swipeUndoneDbAction = ItemManager.moveObservable(currentModel.parentId, currentModel.id);
                } else {
                    swipeUndoneDbAction = null;
                }

                // Result 1 deletes and result 0 puts the row back. Result -1 puts it back only if
                // no earlier result was handled, for example a dismissal that comes after a
                // choice.
                SwipeDialog
                        .swipe(getActivity(),
                                getString(R.string.dialog_swipe_title),
                                getString(R.string.dialog_swipe_message))
                        .subscribe(new Observer<Integer>() {
                            private boolean isHandled = false;

                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(final Throwable e) {
                            }

                            @Override
                            public void onNext(final Integer result) {
                                if (result == 1) {
                                    performActions(swipeAdapterAction, swipeUndoneDbAction, swipeDbAction, snackBarText);
                                    isHandled = true;
                                } else if (result == 0) {
                                    mAdapter.notifyItemChanged(viewHolder.getAdapterPosition());
                                    isHandled = true;
                                } else if (!isHandled && result == -1) {
                                    mAdapter.notifyItemChanged(viewHolder.getAdapterPosition());
                                }
                            }
                        });
            }
        }

        /**
         * Any earlier snackbar still alive is hidden through its listener first. The adapter
         * change is subscribed before the database change, so the row updates right away. A
         * snackbar appears only when an undo action exists.
         */
        private void performActions(final Observable<Void> swipeAdapterAction,
                                    final Observable<Void> swipeUndoneDbAction,
                                    final Observable<Void> swipeDbAction,
                                    final String snackBarText) {
            Snackbar lastSnackbar = null;
            if (mLastSnackbar != null) {
                lastSnackbar = mLastSnackbar.first.get();
            }
            if (lastSnackbar != null) {
                mLastSnackbar.second.onHide();
                mLastSnackbar.first.clear();
            }

            swipeAdapterAction.subscribe(MyObservers.<Void>empty());
            swipeDbAction.subscribe(MyObservers.<Void>empty());

            if (swipeUndoneDbAction != null) {
                final SnackbarHelper.ResultListener resultListener = makeListener(swipeUndoneDbAction);
                final Snackbar snackbar = SnackbarHelper.show(Snackbar.make(coordinatorLayout,
                        snackBarText, Snackbar.LENGTH_LONG), resultListener, getString(R.string.button_undo));
                mLastSnackbar = new Pair<>(new WeakReference<>(snackbar), resultListener);
            }
        }

        private SnackbarHelper.ResultListener makeListener(final Observable<Void> swipeUndoneAdapterAction) {
            return new SwipeResultListener(swipeUndoneAdapterAction);
        }

        /**
         * Pull-to-refresh is off while a row is picked, so vertical drags do not start a refresh;
         * clearView turns it back on.
         */
        @Override
        public void onSelectedChanged(final RecyclerView.ViewHolder viewHolder, final int actionState) {
            swipeRefreshView.setEnabled(false);
            super.onSelectedChanged(viewHolder, actionState);
        }

        /**
         * On release, a recorded drop target triggers the move. A row with no target just gets the
         * base cleanup.
         */
        @Override
        public void clearView(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
            swipeRefreshView.setEnabled(true);

            final ListItemAdapter.ViewHolder holder = (ListItemAdapter.ViewHolder) viewHolder;
            final ListItemAdapter.ViewHolder draggedOnHolder = holder.getDraggedOn();
            if (draggedOnHolder != null) {
                holder.setDraggedOn(null);
                final ListItemModel sourceModel = mAdapter.getModel(holder.getAdapterPosition());
                final ListItemModel targetModel = mAdapter.getModel(draggedOnHolder.getAdapterPosition());
                if (sourceModel == null || targetModel == null) {
                    return;
                }
                Observable<Void> swipeDbAction;
                Observable<Void> swipeAdapterAction;
                Observable<Void> swipeUndoneDbAction;
                final String snackBarText;
                snackBarText = getString(R.string.snack_moved_item);
                if (!targetModel.isList()) {
                    // Dropped onto a plain item: both are joined into a new list
                    final long oldParentId = targetModel.parentId;
                    // The adapter joins the two rows at once. The database call creates a list
                    // named after the target and emits its id. Undo moves both items back to the
                    // old parent and then deletes that new list. The pending flag blocks list
                    // reloads from subscription until the result or an error.
                    mAdapter.joinObservable(targetModel, sourceModel)
                            .subscribe(MyObservers.<Void>empty());
                    ItemManager.moveToNewListObservable(
                            targetModel.name,
                            oldParentId,
                            targetModel.id,
                            sourceModel.id)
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
                                    final Observable<Void> swipeUndoneDbAction =
                                            ItemManager.moveObservable(oldParentId, targetModel.id, sourceModel.id)
                                            .flatMap(new Func1<Void, Observable<Void>>() {
                                                @Override
                                                public Observable<Void> call(final Void aVoid) {
                                                    return ItemManager.deleteObservable(newParentId, 0, AppManager.getInstance().getAccount().getTrashId());
                                                }
                                            });
                                    // The adapter and database changes have already run, so empty
                                    // observables fill those slots and only the undo snackbar is
                                    // needed.
                                    performActions(Observable.<Void>empty(), swipeUndoneDbAction, Observable.<Void>empty(), snackBarText);
                                }
                            })
                            .doOnError(new Action1<Throwable>() {
                                @Override
                                public void call(final Throwable throwable) {
                                    mHasPendingUpdate = false;
                                }
                            })
                            .subscribe(MyObservers.<Long>empty());
                } else {
                    // Dropped onto a list: the source moves into it and its row is removed. Undo
                    // moves it back to its old parent.
                    swipeDbAction = ItemManager.moveObservable(targetModel.id, sourceModel.id);
                    swipeAdapterAction = mAdapter.deleteObservable(sourceModel);
                    swipeUndoneDbAction = ItemManager.moveObservable(sourceModel.parentId, sourceModel.id);

                    performActions(swipeAdapterAction, swipeUndoneDbAction, swipeDbAction, snackBarText);
                }
            }
            // The base cleanup runs after the move has been dispatched.
            super.clearView(recyclerView, viewHolder);
        }

        /**
         * Snackbar callbacks for one undoable action. mWithPending starts false, and only when it
         * is true do show and hide touch the shared pending flag.
         */
        private class SwipeResultListener implements SnackbarHelper.ResultListener {

            private boolean mWithPending;
            private Observable<Void> swipeUndoneAdapterAction;

            SwipeResultListener(final Observable<Void> swipeUndoneAdapterAction) {
                this.swipeUndoneAdapterAction = swipeUndoneAdapterAction;
                mWithPending = false;
            }

            @Override
            public void onShow() {
                if (mWithPending) {
                    mHasPendingUpdate = true;
                }
            }

            /**
             * Undo runs the reverse database action. If this is still the latest snackbar, the
             * list reloads.
             */
            @Override
            public void onAction() {
                swipeUndoneAdapterAction
                        .subscribe(MyObservers.<Void>empty());
                mLastSnackbar.first.clear();
                if (mLastSnackbar.second == this) {
                    if (mWithPending) {
                        mHasPendingUpdate = false;
                    }
                    getLoaderManager().restartLoader(0, null, ItemListFragment.this);
                }
            }

            /**
             * Once the snackbar hides, this waits 500 ms and clears the pending flag only if this
             * listener is still the latest. It then restarts the list loader.
             */
            @Override
            public void onHide() {
                bind(Observable
                        .create(new Observable.OnSubscribe<Void>() {
                            @Override
                            public void call(final Subscriber<? super Void> subscriber) {
                                mLastSnackbar.first.clear();
                                subscriber.onNext(null);
                                subscriber.onCompleted();
                            }
                        })
                        .delay(500, TimeUnit.MILLISECONDS)
                        .doOnNext(new Action1<Void>() {
                            @Override
                            public void call(final Void aVoid) {
                                if (mLastSnackbar.second == SwipeResultListener.this) {
                                    if (mWithPending) {
                                        mHasPendingUpdate = false;
                                    }
                                }
                            }
                        }))
                        .doOnCompleted(new Action0() {
                            @Override
                            public void call() {
                                getLoaderManager().restartLoader(0, null, ItemListFragment.this);
                            }
                        })
                        .subscribe(MyObservers.<Void>empty());
            }
        }

        /**
         * Item controller for move-to actions, reusing performActions to get the undo snackbar.
         */
        private class MoveItemController extends ItemController {

            private ListItemModel mAdapterModel;

            MoveItemController(final BaseActivity baseActivity, final BaseFragment fragment) {
                super(baseActivity, fragment);
            }

            /**
             * The undo captures the old parent before setParentId overwrites it, so it moves the
             * item back to where it was. The adapter is notified once the database move completes.
             */
            @Override
            protected void onMoveConfirm(final Long parentId) {
                final Observable<Void> swipeDbAction = ItemManager.moveObservable(parentId, getModel().getId())
                        .doOnCompleted(new Action0() {
                            @Override
                            public void call() {
                                ItemListFragment.this.mAdapter.notifyDataSetChanged();
                            }
                        });
                final Observable<Void> swipeAdapterAction = ItemListFragment.this.mAdapter.deleteObservable(mAdapterModel);
                final Observable<Void> swipeUndoneDbAction = ItemManager.moveObservable(getModel().getParentId(), getModel().getId());
                final String snackBarText = getString(R.string.snack_moved_item);
                getModel().setParentId(parentId);
                getModel().setChanged(false);
                performActions(swipeAdapterAction, swipeUndoneDbAction, swipeDbAction, snackBarText);
            }

            /**
             * A cancelled move redraws the rows to bring back a swiped row.
             */
            @Override
            protected void onMoveCancel() {
                ItemListFragment.this.mAdapter.notifyDataSetChanged();
            }
        }
    }
}
