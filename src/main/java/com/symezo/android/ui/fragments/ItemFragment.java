/*
 * Shows one item, new or existing, with its attachments, check list, collaborators, owner and
 * related data in a two-column grid list under a toolbar that is colored and recolored from the
 * item's state. An existing item is read through a chain of cursor loaders. Each finished cursor
 * is parsed into the shared ItemViewModel, and once the model reports it is ready the view is
 * shown and a one-time server refresh runs. User actions go to a FragmentItemController created in
 * onAttach, which calls back through onModelChanged to refresh the toolbar, the floating button
 * and the adapter. Sharing goes through a nested ShareController that saves the item before it
 * shares it.
 */
package com.symezo.android.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.AppManager;
import com.symezo.android.commons.Constants;
import com.symezo.android.managers.ItemManager;
import com.symezo.android.ui.activities.BaseActivity;
import com.symezo.android.ui.adapters.BaseAttachmentAdapter;
import com.symezo.android.ui.adapters.ItemAdapter;
import com.symezo.android.ui.adapters.viewholders.BaseVH;
import com.symezo.android.ui.controllers.FragmentItemController;
import com.symezo.android.ui.controllers.ShareController;
import com.symezo.android.ui.decorators.HeaderDecoration;
import com.symezo.android.ui.decorators.TopOffsetDecoration;
import com.symezo.android.ui.dialogs.ShareBottomSheetDialogFragment;
import com.symezo.android.ui.dialogs.SwipeDialog;
import com.symezo.android.ui.interfaces.OnPermissionResultListener;
import com.symezo.android.ui.models.AttachModel;
import com.symezo.android.ui.models.CheckItemModel;
import com.symezo.android.ui.models.ItemViewModel;
import com.symezo.android.ui.models.ProfileListsModel;
import com.symezo.android.ui.models.TipModel;
import com.symezo.android.ui.models.interfaces.ModelObserver;
import com.symezo.android.ui.views.ObservableRecyclerView;
import com.symezo.android.ui.views.OverflowMenuView;
import com.symezo.android.utils.Colors;
import com.symezo.android.utils.FabBehavior;
import com.symezo.android.utils.MyObservers;
import com.symezo.android.utils.ToolbarUtils;
import com.symezo.android.utils.Views;
import com.google.common.collect.Iterables;

import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;

import rx.Observable;
import rx.Observer;
import rx.functions.Action0;
import rx.functions.Action1;

import timber.log.Timber;

/**
 * Acts as the loader callback, the permission result listener and the model observer for its own
 * controller, so every callback below runs against the same mModel.
 */
public class ItemFragment extends BaseFragmentWithLoader implements OnPermissionResultListener,
        ModelObserver {
    public static final String TAG = ItemFragment.class.getSimpleName();

    ProgressBar progressView;
    /*package*/AppBarLayout appBar;
    Toolbar toolbarView;
    /*package*/TextView titleView;
    /*package*/SwipeRefreshLayout swipeRefreshView;
    ObservableRecyclerView recyclerView;
    /*package*/ImageButton restoreFromArchiveView;
    /*package*/FloatingActionButton floatButton;
    /*package*/Button activateTemplateView;
    public OverflowMenuView overflowMenu;
    public View shareView;
    public View sharedView;
    /*package*/ImageButton freezeView;
    /*package*/ImageButton assignRolesView;
    /**
     * The current model is replaced in place when state is restored, when onModelChanged receives
     * code 0, and on each updateToolbarView call, so a reference to it kept elsewhere can go
     * stale.
     */
    protected ItemViewModel mModel = new ItemViewModel();
    private ItemAdapter mItemAdapter;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * A value of -1 means no request is pending; grant and denial callbacks act only when their
     * request code equals this value.
     */
    private int mPendingPermissionCode = -1;
    protected FragmentItemController mItemController;
    /**
     * These three flags make the first server refresh, the owner loader start and the
     * comment-count request happen once per fragment instance, even though the callbacks that
     * check them can fire many times.
     */
    private boolean mItemUpdatedOnStart = false;
    private boolean mOwnerUpdatedOnStart = false;
    private boolean mCommentsCountUpdatedOnStart = false;
    /**
     * Holds the last color applied by updateToolbarView; the scroll listener reads it to repaint
     * the toolbar while content is editable.
     */
    private int mToolbarColor;
    /**
     * Holds the toolbar's original background until updateToolbarView replaces it with a solid
     * gradient in the item color.
     */
    private Drawable mToolbarDrawable;
    /**
     * Created lazily and added once, so repeated toolbar updates do not stack offsets on the list.
     */
    private RecyclerView.ItemDecoration mTopDecoration;
    /**
     * Stays null until showView captures the toolbar's menu.
     */
    private Menu mMenu;
    /**
     * While true, showFloatButton keeps the floating button hidden.
     */
    private boolean mSyncStatus;
    protected FragmentShareController mShareController;
    private TipModel mTipModel;

    /*package*/
    static ItemFragment newItemInstance(long parentId, int it, String itemTitle,
            String itemName, long rootId, CheckItemModel checkItemModel, boolean enhanced,
            boolean template, int rto) {
        // Passes -1 as the item id, so the new-item flag is always true, and uses the default item
        // color.
        return newInstance(-1, it, parentId, itemTitle, itemName, ItemManager.getDefaultColor(),
                rootId, checkItemModel, enhanced, template, rto, null);
    }

    /*package*/
    static ItemFragment newInstance(long itemId, int it, long itemParentId,
            String itemTitle, String itemName, int itemColor, long itemRootId, String plainPassword) {
        // Opens an existing item, or a new one if itemId is not positive, with no check item and
        // with the enhanced, template and rto values turned off.
        return newInstance(itemId, it, itemParentId, itemTitle, itemName, itemColor, itemRootId,
                null, false, false, 0, plainPassword);
    }

    /**
     * Every factory ends here; getArguments is used directly on a new fragment, so it relies on
     * the base class supplying a non-null argument bundle.
     */
    private static ItemFragment newInstance(long itemId, int itemType, long itemParentId,
            String itemTitle, String itemName, int itemColor, long itemRootId,
            CheckItemModel checkItemModel, boolean enhanced, boolean template, int rto, String plainPassword) {
        final ItemFragment fragment = new ItemFragment();
        fragment.getArguments().putInt("com.symezo.android.Extra.ITEM_TYPE_EXTRA", itemType);
        fragment.getArguments().putInt("com.symezo.android.Extra.ITEM_COLOR_EXTRA", itemColor);
        fragment.getArguments().putString("com.symezo.android.Extra.ITEM_TITLE_EXTRA", itemTitle);
        fragment.getArguments().putString("com.symezo.android.Extra.ITEM_NAME_EXTRA", itemName);
        // The new-item flag comes from the id alone: -1 or 0 gives true, 42 gives false.
        fragment.getArguments().putBoolean("com.symezo.android.Extra.NEW_ITEM_EXTRA", itemId <= 0);
        fragment.getArguments().putLong("com.symezo.android.Extra.ITEM_ID_EXTRA", itemId);
        fragment.getArguments().putLong("com.symezo.android.Extra.ITEM_PARENT_ID_EXTRA", itemParentId);
        fragment.getArguments().putLong("com.symezo.android.Extra.ITEM_ROOT_PARENT_ID_EXTRA", itemRootId);
        fragment.getArguments().putParcelable("com.symezo.android.Extra.ITEM_CHECK_ITEM_MODEL_EXTRA", checkItemModel);
        fragment.getArguments().putBoolean("com.symezo.android.Extra.ITEM_ENHANCED_EXTRA", enhanced);
        fragment.getArguments().putBoolean("com.symezo.android.Extra.ITEM_TEMPLATE_EXTRA", template);
        fragment.getArguments().putInt("com.symezo.android.Extra.ITEM_RTO_EXTRA", rto);
        fragment.getArguments().putString("com.symezo.android.Extra.ITEM_PLAIN_PASSWORD", plainPassword);
        return fragment;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Both controllers are built before any view exists, and the host must be a BaseActivity
        // or the casts throw ClassCastException.
        mItemController = new FragmentItemController((BaseActivity) activity, this);
        mShareController = new FragmentShareController((BaseActivity) getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View rootView = inflater.inflate(2130968688, container, false);
        // Binding must happen before the calls below, since every view field is null until this
        // call returns.
        ButterKnife.inject(this, rootView);

        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Removing the item animator means adapter changes show instantly, with no move or fade
        // animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(false);
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        // The grid has two spans, so an attachment adapter can put two narrow cells in a row; any
        // other adapter, or none, gets 2, which is a full-width row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (null != recyclerView && recyclerView.getAdapter() instanceof BaseAttachmentAdapter) {
                    return ((BaseAttachmentAdapter) recyclerView.getAdapter()).getSpanSize(position);
                }
                return 2;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        final ToolBarUpdateScrollListener toolBarUpdateScrollListener =
                new ToolBarUpdateScrollListener();
        // This listener slides the app bar with the scroll and swaps the toolbar background; see
        // ToolBarUpdateScrollListener.
        recyclerView.registerOnScrollListener(toolBarUpdateScrollListener);
        // Attaching the touch helper turns on long-press drag for check items and swipe-to-delete,
        // both governed by ItemTouchListener.
        mItemTouchHelper = new ItemTouchHelper(new ItemTouchListener());
        mItemTouchHelper.attachToRecyclerView(recyclerView);

        setFabBehavior(new FabBehavior());
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemController.onAddAttach();
            }
        });
        // The navigation button saves while content is editable and navigates otherwise;
        // updateToolbarView changes its icon to match.
        toolbarView.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mModel.isContentEditable()) {
                    mItemController.onSave();
                } else {
                    mItemController.onNavigationButton();
                }
            }
        });

        // The initial background is captured here because the scroll listener may draw it before
        // updateToolbarView has run.
        mToolbarDrawable = toolbarView.getBackground();
        restoreFromArchiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemController.onDone(false);
            }
        });
        // Pull-to-refresh starts disabled, and setIsEditable disables it again; refreshes still
        // show the spinner through setRefreshing.
        swipeRefreshView.setEnabled(false);
        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mItemController.onRefresh();
            }
        });

        ViewCompat.setTransitionName(titleView, "titleView");
        activateTemplateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemController.onCreateGroupDoListFromTemplate(mModel);
            }
        });

        return rootView;
    }

    /**
     * Passing null removes the coordinator behavior, so the button no longer reacts to scrolling
     * or snackbars; the params are set again so the change takes effect.
     */
    private void setFabBehavior(FloatingActionButton.Behavior behavior) {
        final CoordinatorLayout.LayoutParams lp =
                (CoordinatorLayout.LayoutParams) floatButton.getLayoutParams();
        lp.setBehavior(behavior);
        floatButton.setLayoutParams(lp);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The whole model is saved, so a restored fragment keeps unsaved edits instead of
        // re-reading them from arguments.
        outState.putParcelable("com.symezo.android.Extra.ITEM_MODEL", mModel);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A fresh start builds the model from arguments, while a restore takes the saved parcel
        // and skips initModel.
        if (null == savedInstanceState) {
            initModel();
        } else {
            mModel = savedInstanceState.getParcelable("com.symezo.android.Extra.ITEM_MODEL");
        }

        // A new item has nothing in storage, so it is shown at once; an existing or restored item
        // starts the loaders, and showView runs only after the model becomes ready.
        if (null != mModel && mModel.isNew()) {
            showView();
        } else {
            initLoaders();
        }

        // These handlers check for a null controller because onDestroyView clears it and a click
        // can still arrive afterwards.
        overflowMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overflowMenu.showPopup(mItemController, v);
            }
        });
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mItemController) {
                    mItemController.showShareMenu();
                }
            }
        });
        sharedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mItemController) {
                    mItemController.showShareMenu();
                }
            }
        });
        freezeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mItemController) {
                    mItemController.toggleFreeze();
                }
            }
        });
        assignRolesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mItemController) {
                    mItemController.openAssignRoles();
                }
            }
        });
    }

    @Override
    public String getTransactionTag() {
        return TAG;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false lets the menu event go on to other handlers when the controller has
        // already been cleared.
        if (null == mItemController) {
            Timber.e(new IllegalStateException("Item controller is null"), "onOptionsItemSelected");
            return false;
        }
        boolean result = mItemController.onOptionsItemSelected(item, this);
        // The base class is asked only when the controller did not consume the item.
        return result || super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mItemController.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        // Any open popup is dismissed before the view hierarchy it is anchored to is torn down.
        if (null != overflowMenu && overflowMenu.isShown()) {
            overflowMenu.dismissPopup();
        }
        super.onDestroyView();
        // The controller is told first and then dropped; callbacks that null-check it do nothing
        // from then on.
        mItemController.onFragmentDestroyed();
        mItemController = null;
    }

    @Override
    protected Cursor getCursor(int loader, Bundle args) {
        switch (loader) {
            case 0:
                return AppManager.getInstance().getUIDataProvider().getItemByLocalId(mModel.getId());
            case 1:
                return AppManager.getInstance().getUIDataProvider().getAttachmentListByItemLocalId(mModel.getId());
            case 2:
                return AppManager.getInstance().getUIDataProvider().getCollaboratorsListByItemLocalId(mModel.getId());
            case 3:
                // The check list is the set of child items under this item, read with the
                // check-list projection and a sort passed as 3.
                return AppManager.getInstance().getUIDataProvider()
                        .makeListBuilder()
                        .projection(Constants.Item.Projections.CHECK_LIST)
                        .parentId(mModel.getId())
                        .appendSort(3)
                        .build();
            case 4:
                // Loader 4 needs the owner id, which exists only after loader 0 has been read;
                // that is why onLoadFinished starts it later.
                return AppManager.getInstance().getUIDataProvider().getProfileByLocalIdAsCursor(mModel.getOwnerId());
            case 5:
                // Loaders 5 and 6 read the check list already parsed into the model, so they are
                // started only after loader 3 finishes; the set drops duplicate ids.
                final Set<String> itemsIds = new HashSet<>();
                for (CheckItemModel model : mModel.getCheckList()) {
                    itemsIds.add(String.valueOf(model.getId()));
                }
                return AppManager.getInstance().getUIDataProvider()
                        .getAttachmentListByItemsLocalIds(Iterables.toArray(itemsIds, String.class));
            case 6:
                // Only check items with a positive id contribute, and what they contribute is
                // their child id; the query asks only for each item's done and active child
                // counts.
                final Set<String> itemsServerIds = new HashSet<>();
                for (CheckItemModel model : mModel.getCheckList()) {
                    if (model.getId() > 0) {
                        itemsServerIds.add(String.valueOf(model.getChildId()));
                    }
                }
                return AppManager.getInstance().getUIDataProvider()
                        .makeListBuilder()
                        .projection(new String[]{"_id", "item_done_child_count", "item_active_child_count"})
                        .itemIds(itemsServerIds)
                        .build();
            case 7:
                return AppManager.getInstance().getUIDataProvider().getRtoByItemLocalId(mModel.getId());
            default:
                // Any loader id other than 0 to 7 is a programming error and throws.
                throw new IllegalArgumentException("Invalid loader");
        }
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 0:
                mModel.readItem(data);
                // Unsynced local changes are applied on top of the freshly read item; when that
                // finishes, the share controller gets the model's share data and the readiness
                // check runs again.
                mItemController.applyUnsyncChangesObservable()
                        .doOnCompleted(new Action0() {
                            @Override
                            public void call() {
                                mShareController.setModel(mModel.getShareModel());
                                onReadCursor(loader.getId());
                            }
                        })
                        .subscribe(MyObservers.empty());
                // The toolbar is refreshed right away from the item row without waiting for the
                // unsynced changes.
                updateToolbarView(mModel);

                // The owner profile loader is started only the first time the item row arrives,
                // because its query needs the owner id the row supplies.
                if (!mOwnerUpdatedOnStart) {
                    mOwnerUpdatedOnStart = true;
                    getLoaderManager().initLoader(4, null, this);
                }
                break;
            case 1:
                mModel.readAttachments(data);
                break;
            case 2:
                mModel.readCollaborators(data);
                // Collaborators affect the menu, so the menu is re-prepared as soon as the model
                // is ready; before showView has run, mMenu is still null.
                if (mModel.isReady()) {
                    mItemController.onPrepareOptionsMenu(mMenu);
                }
                break;
            case 5:
                mModel.readCheckItemAttachments(data);
                break;
            case 3:
                mModel.readCheckList(data);
                // The check items' attachments and counters depend on the list just read, so their
                // loaders start here.
                getLoaderManager().initLoader(5, null, this);
                getLoaderManager().initLoader(6, null, this);
                // Comment counts are requested once, only for check items that already have a
                // server id; for example, server ids 12, 0 and 12 produce the single request {12}.
                if (!mCommentsCountUpdatedOnStart) {
                    final Set<Long> itemsIds = new HashSet<>();
                    for (CheckItemModel model : mModel.getCheckList()) {
                        if (model.getServerId() > 0) {
                            itemsIds.add(model.getServerId());
                        }
                    }
                    ItemManager.updateCommentsCount(ArrayUtils.toPrimitive(itemsIds.toArray(new Long[0])));
                    mCommentsCountUpdatedOnStart = true;
                }
                break;
            case 6:
                mModel.readCheckItemChecklistCounters(data);
                break;
            case 4:
                mModel.readOwner(data);
                break;
            case 7:
                mModel.readRto(data);
                break;
            default:
                break;
        }

        // Even loader 0 passes through here, on top of the deferred call above, so readiness is
        // checked right after each read.
        onReadCursor(loader.getId());
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public boolean onBackPressed() {
        // The controller decides whether the back press is consumed, for example to save first.
        return mItemController.onBackPressed();
    }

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
                case 10:
                    mItemController.onAddAttach(5);
                    break;
            }
        }
    }

    @Override
    public void onDeniedPermission(int requestCode) {
        // On a matching denial, the pending code is cleared for every request except 10; for 10 it
        // stays set and onAddAttach(5, false) is called instead.
        if (mPendingPermissionCode == requestCode) {
            if (mPendingPermissionCode != 10) {
                mPendingPermissionCode = -1;
            } else {
                mItemController.onAddAttach(5, false);
            }
        }
    }

    @Override
    public void onModelChanged(int what, Object object) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Timber.e("Model observer notified changed not in main thread");
            return;
        }
        switch (what) {
            // These change codes affect only the colors and state of the toolbar and the floating
            // button.
            case 2:
            case 14:
            case 15:
            case 17:
            case 21:
                updateToolbarView(mModel);
                updateFABView(mModel);
                break;
            case 8:
                // The adapter returns a negative position when it cannot find the attachment, and
                // the list then stays where it is.
                final AttachModel model = (AttachModel) object;
                final int position = mItemAdapter.getAttachPosition(model);
                if (position >= 0) {
                    recyclerView.scrollToPosition(position);
                }
                break;
            case 18:
                updateToolbarView(mModel);
                updateFABView(mModel);
                break;
            case 0:
                // Code 0 swaps in a new model. The adapter and its header decoration are created
                // once; later models are handed to the same adapter so the decoration is not added
                // twice.
                mModel = (ItemViewModel) object;
                mModel.setGdlEnabled(AppManager.getPreferenceManager().getGdlEnabled());
                if (null == mItemAdapter) {
                    mItemAdapter = new ItemAdapter(mModel);
                    HeaderDecoration.apply(recyclerView, mItemAdapter, false);
                    mItemAdapter.setTip(mTipModel);
                } else {
                    mItemAdapter.setItemModel(mModel);
                }
                setIsEditable();
                // A template shows the activate button, and the floating button is raised above
                // it.
                if (isReadyTemplate()) {
                    Views.show(activateTemplateView);
                    checkFabBottomMargin();
                }
                break;
            case 22:
                setIsEditable();
                break;
            // The toolbar is slid back into view first, then the menu and toolbar are rebuilt.
            case 27:
                showToolbar();
                updateMenu();
                updateToolbarView(mModel);
                break;
            case 40:
            // Same scroll-to-attachment step as code 8, for check list attachments.
            case 41:
                final AttachModel attachModel = (AttachModel) object;
                final int checkListItemPosition = mItemAdapter.getAttachPosition(attachModel);
                if (checkListItemPosition >= 0) {
                    recyclerView.scrollToPosition(checkListItemPosition);
                }
                break;
        }
    }

    @Override
    public void onModelChanged(Object object) {
        onModelChanged(0, object);
    }

    /**
     * Runs only on a fresh start. It fills the model from the factory arguments and stamps the
     * creation time as now.
     */
    protected void initModel() {
        final Bundle args = getArguments();
        mModel.setCreatedAt(GregorianCalendar.getInstance().getTimeInMillis());
        mModel.setId(args.getLong("com.symezo.android.Extra.ITEM_ID_EXTRA", -1L));
        mModel.setType(args.getInt("com.symezo.android.Extra.ITEM_TYPE_EXTRA", 0));
        mModel.setParentId(args.getLong("com.symezo.android.Extra.ITEM_PARENT_ID_EXTRA", -1L));
        mModel.setItemNew(args.getBoolean("com.symezo.android.Extra.NEW_ITEM_EXTRA", false));
        mModel.setTitle(args.getString("com.symezo.android.Extra.ITEM_TITLE_EXTRA"));
        mModel.setName(args.getString("com.symezo.android.Extra.ITEM_NAME_EXTRA"));
        // Name and content are both taken from the name extra.
        mModel.setContent(args.getString("com.symezo.android.Extra.ITEM_NAME_EXTRA"));
        mModel.setColor(args.getInt("com.symezo.android.Extra.ITEM_COLOR_EXTRA", ItemManager.getDefaultColor()), false);
        mModel.setRootParentId(args.getLong("com.symezo.android.Extra.ITEM_ROOT_PARENT_ID_EXTRA"));

        // Parent id -10 stands for the priorities list
        if (mModel.getParentId() == -10L) {
            mModel.setPrioritized(true);
            mModel.setPrioritizedAt(GregorianCalendar.getInstance().getTimeInMillis());
        }
        // A missing parent id is resolved: a prioritized item goes to the default priorities list
        // and any other to the account's inbox. For example, -10 first marks the item prioritized,
        // then, being non-positive, is replaced by the priorities list id.
        if (mModel.getParentId() <= 0) {
            if (mModel.isPrioritized()) {
                mModel.setParentId(AppManager.getInstance().getUIDataProvider().getDefaultPrioritiesId());
            } else {
                mModel.setParentId(AppManager.getInstance().getAccount().getInboxId());
            }
        }
        final CheckItemModel checkItemModel = args.getParcelable("com.symezo.android.Extra.ITEM_CHECK_ITEM_MODEL_EXTRA");
        // A new item is owned by the current profile; it asks for input focus only when no check
        // item was passed in.
        if (mModel.getId() <= 0) {
            mModel.setOwnerId(ProfileListsModel.getInstance().getProfileId());
            if (null == checkItemModel) {
                mModel.setRequestFocus(true, false);
            }
        }
        if (null != checkItemModel) {
            // A passed check item is appended at the end of the check list.
            mModel.addCheckModel(mModel.getCheckList().size(), checkItemModel);
        }
        mModel.setEnhanced(args.getBoolean("com.symezo.android.Extra.ITEM_ENHANCED_EXTRA"), false);
        mModel.setTemplate(args.getBoolean("com.symezo.android.Extra.ITEM_TEMPLATE_EXTRA"));
        mModel.setRtoEta(args.getInt("com.symezo.android.Extra.ITEM_RTO_EXTRA"));
        mModel.setPlainPassword(args.getString("com.symezo.android.Extra.ITEM_PLAIN_PASSWORD"));
    }

    /**
     * Only the loaders that need nothing but the item id start here; 4, 5 and 6 are started from
     * onLoadFinished once the data they depend on has been read.
     */
    protected void initLoaders() {
        getLoaderManager().initLoader(0, null, this);
        getLoaderManager().initLoader(2, null, this);
        getLoaderManager().initLoader(1, null, this);
        getLoaderManager().initLoader(3, null, this);
        getLoaderManager().initLoader(7, null, this);
    }

    /**
     * The one-shot loaders 0, 1, 2, 4, 5 and 6 are destroyed after their first result, while 3 and
     * 7 stay alive and keep delivering updates. When the model is ready the view is shown, and the
     * first time that happens a background refresh of the item starts with no spinner.
     */
    protected void onReadCursor(int type) {
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
                getLoaderManager().destroyLoader(type);
                break;
        }
        if (mModel.isReady()) {
            showView();
            if (!mItemUpdatedOnStart) {
                mItemUpdatedOnStart = true;
                updateItem(mModel, false);
            }
        }
    }

    protected void showView() {
        // Setup runs while either controller still lacks a model; once both have one, later calls
        // do nothing.
        if (null == mItemController.getModel() || null == mShareController.getModel()) {
            mItemController.setModel(mModel);
            mMenu = toolbarView.getMenu();
            toolbarView.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    return mItemController.onOptionsItemSelected(menuItem, ItemFragment.this);
                }
            });
            // Registering here is what routes the controller's change notifications to
            // onModelChanged.
            mItemController.registerObserver(this);
            showItemGroup();
            Views.gone(progressView);
            // A new list item starts without the floating button.
            if (mModel.isNew() && mModel.isList()) {
                hideFloatButton();
            }
            updateMenu();
            mItemAdapter.setItemAdapterListener(mItemController);
            // Notifying with code 0 triggers the model's replace-and-rebuild path.
            mModel.notifyChange(0);
        }
    }

    private void updateMenu() {
        // Enhanced items and templates get an empty toolbar menu, because inflateMenu only clears
        // the menu when given 0; all others inflate the standard menu.
        final int menuRes = mModel.isEnhanced() || mModel.isTemplate() ? 0 : 2131886086;
        inflateMenu(menuRes);
        mItemController.onPrepareOptionsMenu(mMenu);
    }

    /**
     * Starts a server refresh. Each emitted value restarts loader 0 so the stored row is read
     * again, and completion or error clears the sync flag and the spinner. Those clean-up steps
     * check the controller for null because the view may be gone by then.
     */
    public void updateItem(ItemViewModel i, final boolean showSwipe) {
        setRefreshing(showSwipe);
        mItemController.setSyncInProgress(true);
        final Observable<Boolean> observable = ItemManager.updateItem(i.getId(), i.getServerId(), i.getPlainPassword());
        observable.doOnNext(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                getLoaderManager().restartLoader(0, null, ItemFragment.this);
            }
        })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (null != mItemController) {
                            mItemController.setSyncInProgress(false);
                        }
                        setRefreshing(false);
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        if (null != mItemController) {
                            mItemController.setSyncInProgress(false);
                        }
                        setRefreshing(false);
                    }
                })
                .subscribe(MyObservers.<Boolean>empty());
    }

    public void setPendingPermissionCode(int pendingPermissionCode) {
        mPendingPermissionCode = pendingPermissionCode;
    }

    public ItemViewModel getModel() {
        return mModel;
    }

    public Menu getMenu() {
        return mMenu;
    }

    public ObservableRecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * The button is tinted with the same color the toolbar uses, so both stay in step.
     */
    private void updateFABView(ItemViewModel i) {
        final int color =
                ToolbarUtils.resolveToolbarColor(i.isPrioritized(), i.isShared(), i.isDone(), i.getColor());
        floatButton.setBackgroundTintList(ColorStateList.valueOf(color));
        checkFabBottomMargin();
    }

    /**
     * Rebuilds the toolbar from the given model, which also becomes mModel. It does nothing when
     * there is no view.
     */
    public void updateToolbarView(final ItemViewModel model) {
        if (null == getView()) {
            return;
        }
        mModel = model;
        final int color =
                ToolbarUtils.resolveToolbarColor(model.isPrioritized(), model.isShared(), model.isDone(), model.getColor());
        // The top decoration pushes the list down by one action bar height so the first row starts
        // below the overlaid app bar; it is added only once.
        ViewCompat.setElevation(appBar, AppManager.getRes().getDimensionPixelSize(2131361895));
        if (null == mTopDecoration) {
            mTopDecoration = makeTopDecoration();
            recyclerView.addItemDecoration(mTopDecoration);
        }
        int progressViewOffset = Views.resolveSizeAttribute(getActivity(),
                android.R.attr.actionBarSize);
        // The refresh spinner starts one action bar height down and ends two heights down, so with
        // a 56-pixel action bar it moves from 56 to 112.
        swipeRefreshView.setProgressViewOffset(true, progressViewOffset, progressViewOffset * 2);

        final boolean isRoot = mModel.isRoot();
        final boolean isEditable = mModel.isCanEdit();
        final boolean isDone = mModel.isDone();
        final boolean isEnhanced = mModel.isEnhanced();
        final boolean isTemplate = mModel.isTemplate();
        final boolean isShared = mModel.isShared() || mModel.isSharedStatus();
        final boolean isYouCanEdit = mModel.canEdit();
        // The restore button shows only for a done item that is not in edit mode.
        Views.setVisible(restoreFromArchiveView, !mModel.isContentEditable() && mModel.isDone());
        Views.setVisible(overflowMenu, isEnhanced || isTemplate);
        // Exactly one of share and shared can show for an enhanced, non-root, active, non-template
        // item, depending on whether the item is shared or has a shared status; both need edit
        // rights to be enabled.
        Views.setVisible(shareView, isEnhanced && !isRoot && !isDone && !isShared && !isTemplate);
        shareView.setEnabled(isEditable && isYouCanEdit);
        Views.setVisible(sharedView, isEnhanced && !isRoot && !isDone && isShared && !isTemplate);
        sharedView.setEnabled(isEditable && isYouCanEdit);
        Views.setVisible(freezeView, isEnhanced && !isRoot && !isTemplate && getModel().isMine());
        freezeView.setEnabled(isEditable && isYouCanEdit && !model.isComplete());
        // Assigning roles needs a company item to be visible and a non-empty role list to be
        // enabled.
        Views.setVisible(assignRolesView, !isRoot && isEnhanced && !isTemplate && mModel.isCompanyItem());
        assignRolesView.setEnabled(isEditable && isYouCanEdit && !mModel.getAssignRoles().isEmpty());

        Drawable toolbarIcon;
        // In edit mode the navigation button uses a dedicated icon; otherwise it uses the theme's
        // navigation icon attribute.
        if (mModel.isContentEditable()) {
            toolbarIcon = AppManager.getDrawable(2130837830);
        } else {
            toolbarIcon =
                    Views.resolveDrawable(getActivity(), com.facebook.stetho.R.attr.navigationIcon);
        }
        // mutate gives this drawable its own state, so the color filter does not tint other users
        // of the same icon resource.
        toolbarIcon.mutate();
        toolbarIcon.setColorFilter(new PorterDuffColorFilter(
                ToolbarUtils.resolveToolbarTint(toolbarView.getContext(), color),
                PorterDuff.Mode.SRC_ATOP));
        toolbarView.setNavigationIcon(toolbarIcon);

        showFloatButton();

        // In edit mode the title shows a fixed string and tapping it saves; otherwise it shows the
        // item title and is not clickable.
        if (mModel.isContentEditable()) {
            titleView.setText(getContext().getString(2131296549));
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemController.onSave();
                }
            });
        } else {
            titleView.setText(mModel.getTitle());
            titleView.setOnClickListener(null);
        }
        // For a done item, the restore, freeze and role buttons share one resource color;
        // otherwise freeze and roles go back to white, and the restore button keeps its last
        // filter.
        if (model.isDone()) {
            restoreFromArchiveView.setColorFilter(AppManager.getColor(2131689478));
            freezeView.setColorFilter(AppManager.getColor(2131689478));
            assignRolesView.setColorFilter(AppManager.getColor(2131689478));
        } else {
            freezeView.setColorFilter(AppManager.getColor(android.R.color.white));
            assignRolesView.setColorFilter(AppManager.getColor(android.R.color.white));
        }


        // The status bar gets a darker shade of the toolbar color.
        mItemController.onUpdateStatusBar(Colors.darker(color));
        // Both gradient stops use the same color, which draws a solid fill; the scroll listener
        // later puts this drawable back as the toolbar background.
        mToolbarDrawable =
                new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{color, color});
        toolbarView.setBackgroundDrawable(mToolbarDrawable);
        ToolbarUtils.resolveAndApplyTint(toolbarView, color, false, Collections.singletonList(2131821003));
        ToolbarUtils
                .applyTint(Collections.singletonList(overflowMenu.getDrawable()),
                        ToolbarUtils.resolveToolbarTint(getActivity(), color));
        mToolbarColor = color;
        swipeRefreshView.setColorSchemeColors(AppManager.getColor(2131689478), color);
        // Runs after the visibility and enabled settings above, on the four action buttons.
        ToolbarUtils.setEnabled(freezeView, shareView, sharedView, assignRolesView);
    }

    /**
     * The offset is read from the theme's action bar size, so it matches the height of the app
     * bar.
     */
    private RecyclerView.ItemDecoration makeTopDecoration() {
        int actionBarHeight =
                Views.resolveSizeAttribute(getActivity(), android.R.attr.actionBarSize);
        return new TopOffsetDecoration(actionBarHeight);
    }

    /**
     * Keeps pull-to-refresh disabled and redraws the toolbar and the floating button from the
     * current model.
     */
    private void setIsEditable() {
        swipeRefreshView.setEnabled(false);
        updateToolbarView(mModel);
        updateFABView(mModel);
    }

    private void showActivateTemplateView() {
        if (null != activateTemplateView && isReadyTemplate()) {
            Views.show(activateTemplateView);
        }
    }

    /**
     * Brings the app bar back to its resting position over 200 ms, undoing any slide made by the
     * scroll listener.
     */
    public void showToolbar() {
        appBar.animate()
                .translationY(0)
                .setDuration(200L)
                .start();

    }

    private void showFloatButton() {
        if (null == floatButton) {
            return;
        }
        // The button shows only when the item is editable by this user, active, not syncing and
        // neither enhanced nor a template. When it is hidden its coordinator behavior is removed
        // as well, so scrolling cannot bring it back.
        if (null != mModel
                && mModel.canEdit() && !mModel.isDone() && mModel.isCanEdit() && !mSyncStatus && !mModel.isEnhanced() && !mModel.isTemplate()) {

            setFabBehavior(new FabBehavior());
            if (floatButton.getVisibility() != View.VISIBLE) {
                floatButton.show();
            }
        } else {
            setFabBehavior(null);
            if (floatButton.getVisibility() == View.VISIBLE) {
                hideFloatButton();
            }
        }
    }

    public void hideFloatButton() {
        floatButton.hide();
    }

    /**
     * A sync in progress hides the button, and the end of a sync re-checks the full condition
     * instead of simply showing it.
     */
    public void setSyncStatus(boolean status) {
        mSyncStatus = status;
        if (status) {
            hideFloatButton();
        } else {
            showFloatButton();
        }
    }

    public void showCollaborateView() {
        // The sheet's options come from the model's share and edit rights and from the profile's
        // company name; the share controller receives what the user picks.
        final ShareBottomSheetDialogFragment dialog = ShareBottomSheetDialogFragment.newInstance(
                mModel.canShare(), mModel.isEnhanced(), mModel.isCanEdit(),
                ProfileListsModel.getInstance().getCompanyName()
        );
        dialog.setItemShareListener(mShareController);
        dialog.show(getChildFragmentManager(), ShareBottomSheetDialogFragment.TAG);
    }

    /**
     * Called when a bottom sheet closes, to bring back the controls it covered.
     */
    public void hideBottomSheetView() {
        showFloatButton();
        showActivateTemplateView();
    }

    public void showAddAttachmentsView() {
        final AddAttachmentFragment addAttachmentFragment = AddAttachmentFragment.newInstance();
        addAttachmentFragment.setOnAddAttachmentFragmentEventListener(
                new AddAttachmentFragment.OnAddAttachmentFragmentEventListener() {
                    @Override
                    public void onAddAttach(int contentType) {
                        mItemController.onAddAttach(contentType);
                    }
                }
        );
        addAttachmentFragment.show(getChildFragmentManager(), AddAttachmentFragment.TAG);
    }

    /**
     * The toolbar menu is always cleared first; an id of 0 or less leaves it empty.
     */
    public void inflateMenu(int aRes) {
        toolbarView.getMenu().clear();
        if (aRes > 0) {
            toolbarView.inflateMenu(aRes);
        }
    }

    /**
     * Safe to call after the view is gone, for example from the async callbacks in updateItem.
     */
    public void setRefreshing(boolean refresh) {
        if (null != swipeRefreshView) {
            swipeRefreshView.setRefreshing(refresh);
        }
    }

    public void showItemGroup() {
        Views.fadeIn(swipeRefreshView);
    }

    public boolean isReadyTemplate() {
        return mModel.isTemplate();
    }

    /**
     * Only templates get the extra bottom margin that lifts the button above the activate button;
     * nothing here resets it for other items.
     */
    private void checkFabBottomMargin() {
        if (isReadyTemplate()) {
            final CoordinatorLayout.LayoutParams lp =
                    (CoordinatorLayout.LayoutParams) floatButton.getLayoutParams();
            lp.bottomMargin =
                    getResources().getDimensionPixelSize(2131362011);
            floatButton.setLayoutParams(lp);
        }
    }

    /**
     * Share actions driven by the share dialog, routed through the fragment's item controller so
     * the item is saved or sent first.
     */
    protected class FragmentShareController extends ShareController {

        FragmentShareController(BaseActivity activity) {
            super(activity, ItemFragment.this);
        }

        @Override
        public void onSend() {
            // Sends using the action the base controller supplies; the result is ignored.
            mItemController.sendObservable(getSendAction())
                    .subscribe(MyObservers.empty());
        }

        @Override
        public void onShare(final String email) {
            final Observable<ItemViewModel> observable = mItemController.saveItem(false)
                    .doOnNext(new Action1<ItemViewModel>() {
                        @Override
                        public void call(ItemViewModel model) {
                            mShareController.setModel(model.getShareModel());
                        }
                    })
                    .doOnCompleted(new Action0() {
                        @Override
                        public void call() {
                            if (getModel().getId() >= 0) {
                                FragmentShareController.super.onShare(email);
                            }
                        }
                    });

            bindWithProgress(observable, getString(2131296646), false)
                    .subscribe(MyObservers.empty());
        }
    }

    /**
     * Slides the app bar with the list scroll and keeps the toolbar background correct for edit
     * mode.
     */
    private class ToolBarUpdateScrollListener extends RecyclerView.OnScrollListener {
        private boolean mHasGradient;

        /**
         * One reusable drawable for the solid edit-mode background, recolored on each scroll.
         */
        private ColorDrawable mDrawable = new ColorDrawable();

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            updateToolbar(dy);
        }

        void updateToolbar(int scrollDy) {
            final float transY = appBar.getTranslationY();
            // The new offset is clamped between minus the bar height and 0. With a 168-pixel bar
            // at -100, scrolling down by 100 gives -200, which clamps to -168; scrolling up by 150
            // from -100 gives 50, which clamps to 0.
            final float transYNew = Math.min(Math.max(transY - scrollDy, -appBar.getHeight()), 0);
            appBar.setTranslationY(transYNew);

            // Edit mode paints a plain color on every scroll; otherwise the gradient built by
            // updateToolbarView goes back.
            if (mModel.isContentEditable()) {
                mDrawable.setColor(mToolbarColor);
                toolbarView.setBackgroundDrawable(mDrawable);
            } else {
                toolbarView.setBackgroundDrawable(mToolbarDrawable);
            }

            if (mHasGradient && mModel.isContentEditable()) {
                mHasGradient = false;
                ToolbarUtils.resolveAndApplyTint(toolbarView, mToolbarColor, false,
                        Collections.singletonList(2131821003));
            }
        }
    }

    /**
     * Draws the red delete backdrop during swipes and allows reordering only within check items of
     * the same done state.
     */
    private class ItemTouchListener extends ItemTouchHelper.Callback {
        private Paint mPaint = new Paint();
        private Drawable mDelete = AppManager.getDrawable(2130837775);
        private int mPadding;

        ItemTouchListener() {
            // Bounds are set once so each draw can position the icon with canvas translation
            // alone.
            mDelete.setBounds(0, 0, mDelete.getIntrinsicWidth(), mDelete.getIntrinsicHeight());
            mPadding = AppManager.getRes().getDimensionPixelSize(2131362030);
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Each view holder decides its own drag or swipe directions, but only if the touched
            // child view allows drag or swipe; other holders cannot move.
            if (viewHolder instanceof BaseVH) {
                final BaseVH vh = (BaseVH) viewHolder;
                return vh.isDragEnabledForClickedView() || vh.isSwipeEnabledForClickedView()
                        ? vh.getMovementFlags() : 0;
            }
            return 0;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return true;
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView,
                RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState,
                boolean isCurrentlyActive) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            // The backdrop is drawn only during a swipe with a non-zero offset, on the side the
            // row is moving away from.
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX != 0.0f) {
                Drawable icon = mDelete;
                mPaint.setColor(AppManager.getColor(2131689480));
                int iconTop;

                int itemTop = viewHolder.itemView.getTop();
                int itemBottom = viewHolder.itemView.getBottom();
                int itemRight = viewHolder.itemView.getRight();

                // The icon is centered vertically: a row from 100 to 200 with a 48-pixel icon
                // gives 100 + (100 - 48) / 2 = 126.
                iconTop = itemTop + (itemBottom - itemTop - icon.getIntrinsicHeight()) / 2;

                if (dX > 0.0f) {
                    c.drawRect(0, itemTop, dX, itemBottom, mPaint);
                    // The icon appears once the swipe passes padding plus icon width, then fades
                    // in over one more icon width. With padding 16 and icon 48, dX 80 gives alpha
                    // 255 * 16 / 48 = 85, and dX 112 or more gives 255.
                    if ((dX - mPadding) > icon.getIntrinsicWidth()) {
                        int iconLeft = mPadding;
                        int iconTransformSize = icon.getIntrinsicWidth();
                        c.save();
                        c.translate(iconLeft, iconTop);
                        icon.setAlpha((int) Math.min(255, 255 * ((dX - mPadding - iconTransformSize) / iconTransformSize)));
                        icon.draw(c);
                        c.restore();
                    }
                } else {
                    // A left swipe has a negative dX, so the backdrop runs from the right edge
                    // leftwards and the icon sits padding pixels in from the right, using the same
                    // fade.
                    c.drawRect(itemRight + dX, itemTop, itemRight, itemBottom, mPaint);
                    if ((-dX - mPadding) > icon.getIntrinsicWidth()) {
                        int iconLeft = itemRight - mPadding - icon.getIntrinsicWidth();
                        int iconTransformSize = icon.getIntrinsicWidth();
                        c.save();
                        c.translate(iconLeft, iconTop);
                        icon.setAlpha((int) Math.min(255, 255 * ((-dX - mPadding - iconTransformSize) / iconTransformSize)));
                        icon.draw(c);
                        c.restore();
                    }
                }
            }
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from,
                RecyclerView.ViewHolder to) {
            // A move is refused between different view types and for any type other than 3, which
            // the existing comment marks as check items.
            final int fromViewType = mItemAdapter.getItemViewType(from.getAdapterPosition());
            final int toViewType = mItemAdapter.getItemViewType(to.getAdapterPosition());
            if (fromViewType != toViewType) {
                return false;
            }
            // Only check items can be reordered
            if (fromViewType != 3) {
                return false;
            }
            final CheckItemModel fromModel = mItemAdapter.getCheckItemModel(from.getAdapterPosition());
            final CheckItemModel toModel = mItemAdapter.getCheckItemModel(to.getAdapterPosition());

            if (null != fromModel && null != toModel) {
                // Done and undone check items cannot swap places, which keeps the two groups
                // apart.
                if (fromModel.isDone() != toModel.isDone()) {
                    return false;
                }
            }

            // Adapter positions are converted into positions among items of the same type before
            // the controller reorders the check list.
            final int fromPosition = mItemAdapter.getTypedPosition(from.getAdapterPosition());
            final int toPosition = mItemAdapter.getTypedPosition(to.getAdapterPosition());

            mItemController.onCheckMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // The adapter position is captured before the dialog opens, because the dialog result
            // arrives later.
            final int position = viewHolder.getAdapterPosition();
            SwipeDialog.swipe(getActivity(),
                    AppManager.getString(2131296498),
                    AppManager.getString(2131296486))
                    .subscribe(new Observer<Integer>() {
                        private boolean isHandled = false;

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(Integer result) {
                            // A result of 1 deletes the row and 0 restores it. A -1 restores it
                            // only if neither of those has already been handled, so a later -1
                            // cannot undo a choice already made.
                            if (result == 1) {
                                mItemAdapter.deleteItem(position);
                                isHandled = true;
                            } else if (result == 0) {
                                mItemAdapter.undoDeleteItem();
                                isHandled = true;
                            } else if (!isHandled && result == -1) {
                                mItemAdapter.undoDeleteItem();
                            }
                        }
                    });
        }
    }
}
