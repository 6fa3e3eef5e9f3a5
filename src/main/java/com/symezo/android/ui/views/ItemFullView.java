/*
 * A full-screen item screen that inflates its layout, binds its child views and wires a recycler
 * list, floating button, toolbar, pull-to-refresh and share sheet to listeners supplied by the
 * host. It observes an ItemViewModel: onModelChanged with code 0 installs the model and builds the
 * ItemAdapter the first time, and other codes restyle the toolbar and floating button or scroll to
 * an attachment. updateToolbarView derives one toolbar colour from the model's prioritized,
 * shared, done and colour values, and uses it for the status bar, toolbar background, tint and
 * refresh spinner; updateFABView uses the same colour for the floating button. A scroll listener
 * moves the app bar with the list and cross-fades the toolbar background. Most methods dereference
 * mModel or mItemAdapter, so a model must arrive through onModelChanged before they run.
 */
package com.symezo.android.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Looper;
import android.support.design.R;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.AppManager;
import com.symezo.android.ui.activities.BaseActivity;
import com.symezo.android.ui.adapters.AddAttachAdapter;
import com.symezo.android.ui.adapters.FABAdapterImpl;
import com.symezo.android.ui.adapters.ItemAdapter;
import com.symezo.android.ui.decorators.BottomOffsetDecoration;
import com.symezo.android.ui.decorators.HeaderDecoration;
import com.symezo.android.ui.decorators.TopOffsetDecoration;
import com.symezo.android.ui.interfaces.ItemEditListener;
import com.symezo.android.ui.interfaces.ItemShareListener;
import com.symezo.android.ui.interfaces.ItemStatusListener;
import com.symezo.android.ui.interfaces.KeyboardListener;
import com.symezo.android.ui.interfaces.StatusBarUpdateListener;
import com.symezo.android.ui.models.AttachModel;
import com.symezo.android.ui.models.ItemViewModel;
import com.symezo.android.ui.models.TipModel;
import com.symezo.android.ui.models.interfaces.ModelObserver;
import com.symezo.android.utils.Colors;
import com.symezo.android.utils.FabUtils;
import com.symezo.android.utils.SystemUtils;
import com.symezo.android.utils.ToolbarUtils;
import com.symezo.android.utils.Views;

import java.util.Arrays;
import java.util.Collections;

import timber.log.Timber;

/**
 * The public view fields from appBar to shareBottomSheet are assigned by the injector and stay
 * null until init's inject call.
 */
public class ItemFullView extends FrameLayout implements ModelObserver {

    public static final String TAG = ItemFullView.class.getSimpleName();

    public AppBarLayout appBar;
    public Toolbar toolbarView;
    public TextView titleView;

    public View itemViewGroup;

    public ObservableRecyclerView recyclerView;

    public SwipeRefreshLayout swipeRefreshView;

    public ImageButton restoreFromArchiveView;

    public RecyclerView addAttachView;
    public View addAttachGroup;

    public FloatButton floatButton;

    public ShareBottomSheet shareBottomSheet;

    /**
     * The decorations are created on first use and then reused, so they can be removed and
     * re-added without stacking copies on the list.
     */
    private RecyclerView.ItemDecoration mTopDecoration;
    private RecyclerView.ItemDecoration mBottomDecoration;
    private RecyclerView.ItemDecoration mBottomExtraDecoration;

    private AddAttachAdapter mAddAttachAdapter;

    private ItemAdapter mItemAdapter;

    private ItemViewModel mModel;

    /**
     * Last colour resolved by updateToolbarView; the scroll listener reads it to paint the toolbar
     * while editing.
     */
    private int mToolbarColor;
    /**
     * Toolbar background that the scroll listener restores and fades to: at first the layout's own
     * background, then the gradient built in updateToolbarView.
     */
    private Drawable mToolbarDrawable;

    private ItemAdapterListener mItemAdapterListener;
    private ItemEditListener mItemEditListener;
    private ItemStatusListener mItemStatusListener;
    private KeyboardListener mKeyboardListener;
    private StatusBarUpdateListener mStatusBarUpdateListener;
    private ItemShareListener mShareListener;
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener;
    private FABAdapterImpl mFABAdapter;

    private ItemTouchHelper mItemTouchHelper;
    /**
     * A non-null tip makes both hasImages in updateToolbarView and toolbarWithGradient false, so
     * previews are then styled as if absent.
     */
    private TipModel mTipModel;
    /**
     * While true the floating button is kept hidden; setSyncStatus sets it and showFloatButton
     * checks it.
     */
    private boolean mSyncStatus;

    /**
     * Every constructor passes into init, so inflation and wiring happen whichever constructor the
     * inflater or calling code uses.
     */
    public ItemFullView(Context context) {
        super(context);
        init(context, null);
    }

    public ItemFullView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ItemFullView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ItemFullView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Inflates the layout into this view and binds the fields first, because every later step
     * dereferences a bound view. The list adapter is not made here; it is created when the first
     * model arrives in onModelChanged.
     */
    private void init(final Context context, AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(2130968727, this, true);
        ButterKnife.inject(this);

        final Resources res = getContext().getResources();

        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        // With no item animator, adapter notifications update rows at once.
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // Keeps the app bar offset and toolbar background in step with list scrolling.
        recyclerView.registerOnScrollListener(new ToolBarUpdateScrollListener());

        mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                if (viewHolder instanceof ItemAdapter.BaseVH) {
                    ItemAdapter.BaseVH vh = (ItemAdapter.BaseVH) viewHolder;
                    return vh.isDragEnabledForClickedView() ? vh.getMovementFlags() : 0;
                } else {
                    return 0;
                }
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // Long press starts a drag in addition to the explicit startCheckItemDragging
                // call.
                return true;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return false;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView,
                                  RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                // Adapter positions are converted with getTypedPosition before reaching the
                // listener. Returning true, only when a listener took the move, tells
                // ItemTouchHelper the rows changed places; otherwise the row does not move.
                final int fromType = mItemAdapter.getItemViewType(from.getAdapterPosition());
                final int toType = mItemAdapter.getItemViewType(to.getAdapterPosition());
                // only check items (view type 1) can be moved among each other
                if (fromType != toType || fromType != 1) {
                    return false;
                } else if (mItemAdapterListener != null) {
                    final int fromPos = mItemAdapter.getTypedPosition(from.getAdapterPosition());
                    final int toPos = mItemAdapter.getTypedPosition(to.getAdapterPosition());
                    mItemAdapterListener.onCheckMoved(fromPos, toPos);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        });

        mItemTouchHelper.attachToRecyclerView(recyclerView);

        // The attachment picker lays out its options in a three-column grid; its click listener is
        // attached later, in setItemAdapterListener.
        mAddAttachAdapter = new AddAttachAdapter(context);
        addAttachView.setLayoutManager(new GridLayoutManager(context, 3));
        addAttachView.setAdapter(mAddAttachAdapter);

        String emptyText = "";
        // Starts with no secondary buttons and one main button in fixed resource colours;
        // updateFABView replaces it once a model is known.
        mFABAdapter = new FABAdapterImpl(
                context,
                Collections.<FABAdapterImpl.ButtonModel>emptyList(),
                new FABAdapterImpl.ButtonModel(
                        emptyText,
                        2130837733,
                        FabUtils.makeFabBackgroundWithShadow(res.getColor(2131755013)),
                        res.getColor(2131755012)));

        floatButton.setAdapter(mFABAdapter);
        floatButton.setNestedScrollBehaviorEnabled(true);
        // In edit mode the button adds an attachment, otherwise it asks to enter editing. It reads
        // mModel, so it relies on a model having arrived.
        floatButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemEditListener != null) {
                    if (mModel.isEditable()) {
                        mItemEditListener.onAddAttach();
                    } else {
                        mItemEditListener.onEdit();
                    }
                }
            }
        });
        // The navigation button saves while editing and otherwise acts as normal navigation.
        toolbarView.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemEditListener != null) {
                    if (mModel.isEditable()) {
                        mItemEditListener.onSave();
                    } else {
                        mItemEditListener.onNavigationButton();
                    }
                }
            }
        });

        mToolbarDrawable = toolbarView.getBackground();
        // The share sheet and the floating button exclude each other: showing the sheet also
        // closes the attachment panel and hides the button, and hiding it brings the button back
        // subject to showFloatButton's checks.
        shareBottomSheet.setViewListener(new ShareBottomSheet.ViewListener() {
            @Override
            public void onHide() {
                showFloatButton();
            }

            @Override
            public void onShow() {
                Views.gone(addAttachGroup);
                hideFloatButton();
            }
        });

        // Tapping the attachment panel's group view closes both bottom panels.
        addAttachGroup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBottomSheetView();
            }
        });

        // The restore button reports the item as not done. updateToolbarView shows it only for
        // done items outside edit mode.
        restoreFromArchiveView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemStatusListener != null) {
                    mItemStatusListener.onDone(false);
                }
            }
        });

        // Pull-to-refresh starts disabled, and setIsEditable disables it again. The inner listener
        // forwards to the field, so the host's listener can be swapped at any time.
        swipeRefreshView.setEnabled(false);
        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mOnRefreshListener != null) {
                    mOnRefreshListener.onRefresh();
                }
            }
        });

        // Names the title for shared-element transitions.
        ViewCompat.setTransitionName(titleView, "titleView");
    }

    /**
     * Must be called after the first model has arrived, because mItemAdapter is only created in
     * onModelChanged. It also wires picker clicks, which pass the chosen model's type to the edit
     * listener.
     */
    public void setItemAdapterListener(ItemAdapterListener itemAdapterListener) {
        mItemAdapterListener = itemAdapterListener;
        mItemAdapter.setItemAdapterListener(mItemAdapterListener);
        mAddAttachAdapter
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (mItemEditListener != null) {
                            mItemEditListener.onAddAttach(mAddAttachAdapter.getModel(position).type);
                        }
                    }
                });
    }

    public void setKeyboardListener(KeyboardListener keyboardListener) {
        mKeyboardListener = keyboardListener;
    }

    public void setItemEditListener(ItemEditListener itemEditListener) {
        mItemEditListener = itemEditListener;
    }

    public void setItemStatusListener(ItemStatusListener itemStatusListener) {
        mItemStatusListener = itemStatusListener;
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener onRefreshListener) {
        mOnRefreshListener = onRefreshListener;
    }

    public void setStatusBarUpdateListener(StatusBarUpdateListener listener) {
        mStatusBarUpdateListener = listener;
    }

    /**
     * The share listener is kept here and also handed straight to the sheet.
     */
    public void setShareListener(ItemShareListener listener) {
        mShareListener = listener;
        shareBottomSheet.setShareListener(listener);
    }

    /**
     * Height changes are read as the soft keyboard: a taller view means it closed, anything else
     * means it opened and the content row is re-notified. A width-only change has equal heights
     * and so counts as opening; the first layout, with oldh 0, counts as closing.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mKeyboardListener != null) {
            if (oldh < h) {
                mKeyboardListener.onKeyboardHide();
            } else {
                mKeyboardListener.onKeyboardShow();
                mItemAdapter.notifyItemChanged(mItemAdapter.getContentPosition());
            }
        }
    }

    /**
     * Calls from other threads are logged and dropped, since views may only be touched on the main
     * thread. The what code picks the reaction: code 0 carries a new model as object, and codes 8
     * and 12 carry an AttachModel.
     */
    @Override
    public void onModelChanged(int what, Object object) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Timber.e("Model observer notifyed changed not in main thread");
            return;
        }
        switch (what) {
            // Codes 2, 15, 17 and 21 restyle the toolbar and floating button from the current
            // model.
            case 2:
            case 15:
            case 17:
            case 21:
                updateToolbarView(mModel);
                updateFABView(mModel);
                break;
            case 0:
                // The first model creates the adapter and header decoration; later models only
                // replace the adapter's model, so neither is created twice.
                mModel = (ItemViewModel) object;
                if (mItemAdapter == null) {
                    mItemAdapter = new ItemAdapter(mModel);
                    HeaderDecoration.apply(recyclerView, mItemAdapter, false);
                    mItemAdapter.setTip(mTipModel);
                } else {
                    mItemAdapter.setItemModel(mModel);
                }
                setIsEditable(mModel.isEditable());
                shareBottomSheet.setShareEnabled(mModel.isCanEdit());
                break;
            case 4:
                // Code 4: when the preview list now holds exactly one entry, the toolbar switches
                // to image styling and row 0 is inserted. The list then scrolls to the top either
                // way.
                if (mModel.getWithPreview().size() == 1) {
                    updateToolbarView(mModel);
                    mItemAdapter.notifyItemInserted(0);
                }
                recyclerView.scrollToPosition(0);
                break;
            case 6:
                // Code 6 mirrors code 4: row 0 is removed only once no previews remain.
                if (mModel.getWithPreview().isEmpty()) {
                    updateToolbarView(mModel);
                    mItemAdapter.notifyItemRemoved(0);
                }
                break;
            case 22:
                setIsEditable(mModel.isEditable());
                break;
            case 8: {
                AttachModel model = (AttachModel) object;
                // A negative position means the adapter has no row for that attachment, so the
                // list does not scroll.
                int attachPosition = mItemAdapter.getAttachPosition(model);
                if (attachPosition >= 0) {
                    recyclerView.scrollToPosition(attachPosition);
                }
            }
            break;
            case 14:
                // Code 14 can turn editing off for a done item but can never turn it on.
                mModel.setEditable(!mModel.isDone() && mModel.isEditable());
                break;
            case 18: {
                updateToolbarView(mModel);
                updateFABView(mModel);
            }
            break;
            case 12: {
                AttachModel model = (AttachModel) object;
                int attachPosition = mItemAdapter.getAttachPosition(model);
                if (attachPosition >= 0) {
                    recyclerView.scrollToPosition(attachPosition);
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onModelChanged(Object object) {
        onModelChanged(0, object);
    }

    /**
     * Lets a row start a drag without a long press; getMovementFlags still decides whether that
     * holder can move.
     */
    public void startCheckItemDragging(ItemAdapter.BaseVH checkVH, View imgView) {
        mItemTouchHelper.startDrag(checkVH);
    }

    /**
     * Rebuilds the single floating button in the toolbar colour and its matching tint, with one
     * icon in edit mode and another otherwise.
     */
    private void updateFABView(ItemViewModel model) {
        int toolbarColor = ToolbarUtils.resolveToolbarColor(
                model.isPrioritized(), model.isShared(),
                model.isDone(), model.getColor());
        int toolbarTintColor = ToolbarUtils.resolveToolbarTint(
                toolbarView.getContext(), toolbarColor);

        if (mModel.isEditable()) {
            mFABAdapter.setButtons(
                    Collections.<FABAdapterImpl.ButtonModel>emptyList(),
                    new FABAdapterImpl.ButtonModel(
                            "",
                            2130837725,
                            FabUtils.makeFabBackgroundWithShadow(toolbarColor),
                            toolbarTintColor
                    )
            );
        } else {
            mFABAdapter.setButtons(
                    Collections.<FABAdapterImpl.ButtonModel>emptyList(),
                    new FABAdapterImpl.ButtonModel(
                            "",
                            2130837733,
                            FabUtils.makeFabBackgroundWithShadow(toolbarColor),
                            toolbarTintColor
                    )
            );
        }
    }

    /**
     * The main restyling step, run after most model changes and from setIsEditable. hasImages is
     * true only when previews exist and no tip is set. In that case the app bar loses its
     * elevation, the top offset is removed so images sit under the toolbar, and the background
     * becomes a darker-to-transparent gradient.
     */
    public void updateToolbarView(ItemViewModel model) {
        mModel = model;

        boolean hasImages = !model.getWithPreview().isEmpty() && mTipModel == null;

        final int toolbarColor = ToolbarUtils.resolveToolbarColor(
                model.isPrioritized(), model.isShared(),
                model.isDone(), model.getColor());

        addExtraBottomDecorationIfNeed();

        ViewCompat.setElevation(appBar, hasImages ? 0 :
                AppManager.getRes().getDimensionPixelSize(2131427412));
        if (!hasImages) {
            if (mTopDecoration == null) {
                mTopDecoration = makeTopDecoration();
            }
            // Removing before adding stops the decoration from being applied twice when this runs
            // repeatedly.
            recyclerView.removeItemDecoration(mTopDecoration);
            recyclerView.addItemDecoration(mTopDecoration);
        } else {
            if (mTopDecoration != null) {
                recyclerView.removeItemDecoration(mTopDecoration);
            }
        }

        int actionBarHeight = Views.resolveSizeAttribute(getContext(), android.R.attr.actionBarSize);
        // The spinner starts one action-bar height down and travels to twice that, so it appears
        // below the toolbar. For example, a 56 px bar gives 56 and 112 px.
        swipeRefreshView.setProgressViewOffset(true, actionBarHeight, actionBarHeight * 2);

        // The navigation icon is a tinted save-style icon while editing. Otherwise the theme's
        // navigation icon is used, and the restore button is shown only for done items.
        if (mModel.isEditable()) {
            final Drawable navigationIcon = AppManager.getDrawable(2130837832);
            navigationIcon.setColorFilter(new PorterDuffColorFilter(
                    ToolbarUtils.resolveToolbarTint(toolbarView.getContext(), toolbarColor),
                    PorterDuff.Mode.SRC_ATOP));
            toolbarView.setNavigationIcon(navigationIcon);
            Views.gone(restoreFromArchiveView);
        } else if (mModel.isDone()) {
            toolbarView.setNavigationIcon(Views.resolveDrawable(getContext(), R.attr.navigationIcon));
            Views.show(restoreFromArchiveView);
        } else {
            toolbarView.setNavigationIcon(Views.resolveDrawable(getContext(), R.attr.navigationIcon));
            Views.gone(restoreFromArchiveView);
        }
        // Re-checked here because done state, edit permission and sync state all decide whether
        // the button is visible.
        showFloatButton();

        if (mModel.isEditable()) {
            titleView.setText(getContext().getString(2131296498));
            titleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemEditListener != null) {
                        mItemEditListener.onSave();
                    }
                }
            });
        } else if (hasImages || model.isDone()) {
            titleView.setText("");
            titleView.setOnClickListener(null);
        } else {
            titleView.setText("");
            titleView.setOnClickListener(null);
        }

        if (model.isDone()) {
            // The restore icon is white over images and a fixed resource colour over a plain
            // toolbar.
            if (hasImages) {
                restoreFromArchiveView.setColorFilter(AppManager.getColor(android.R.color.white));
            } else {
                restoreFromArchiveView.setColorFilter(AppManager.getColor(2131755013));
            }
        }

        if (mStatusBarUpdateListener != null) {
            // The status bar takes a darker shade of the toolbar colour.
            mStatusBarUpdateListener.onUpdateStatusBar(Colors.darker(toolbarColor));
        }

        // Over images the toolbar fades from the darker shade to transparent; otherwise two stops
        // of one colour give a solid fill. The result is stored for the scroll listener to reuse.
        if (hasImages) {
            mToolbarDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{
                            Colors.darker(toolbarColor),
                            Color.TRANSPARENT});
        } else {
            mToolbarDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{
                            toolbarColor,
                            toolbarColor});
        }
        toolbarView.setBackgroundDrawable(mToolbarDrawable);

        // The tint depends on whether the gradient is showing right now, which toolbarWithGradient
        // decides.
        ToolbarUtils.resolveAndApplyTint(
                toolbarView, toolbarColor, toolbarWithGradient(),
                Arrays.asList(com.symezo.android.R.id.save_title_view));

        mToolbarColor = toolbarColor;

        // The refresh spinner alternates a fixed resource colour with the toolbar colour.
        swipeRefreshView.setColorSchemeColors(
                getResources().getColor(2131755013),
                toolbarColor);
    }

    /**
     * True only when previews exist, no tip is set and the list is at its very top, meaning the
     * first child is adapter position 0 with top edge 0. Scrolled by one pixel the top is -1 and
     * the result is false. With no children laid out yet, it assumes the list is at the top.
     */
    private boolean toolbarWithGradient() {
        if (mModel.getWithPreview().isEmpty() || mTipModel != null) {
            return false;
        }
        View scrollItem = recyclerView.getChildAt(0);
        if (scrollItem != null) {
            int pos = recyclerView.getLayoutManager().getPosition(scrollItem);
            return pos == 0 && scrollItem.getTop() == 0;
        }
        return true;
    }

    /**
     * Decorations change only when the mode actually flips, found by comparing with the button's
     * nested-scroll behaviour, which is enabled exactly when not editing. Edit mode adds space
     * below the last row, equal to the button height plus a margin, so that row can scroll clear
     * of the button. The adapter, refresh state, toolbar and button are refreshed on every call.
     */
    private void setIsEditable(boolean isEditable) {
        boolean behaviorEnabled = !isEditable;
        if (behaviorEnabled != floatButton.isNestedScrollBehaviorEnabled()) {
            floatButton.setNestedScrollBehaviorEnabled(behaviorEnabled);
            if (isEditable) {
                if (mBottomDecoration == null) {
                    // Built once from the button height at that moment; if the button has not been
                    // measured yet, getHeight is 0 and the offset is only the margin.
                    mBottomDecoration = new BottomOffsetDecoration(
                            floatButton.getHeight() +
                                    getResources().getDimensionPixelSize(2131427444));
                }
                recyclerView.removeItemDecoration(mBottomDecoration);
                recyclerView.addItemDecoration(mBottomDecoration);
            } else {
                if (mBottomDecoration != null) {
                    recyclerView.removeItemDecoration(mBottomDecoration);
                }
            }
        }
        mItemAdapter.setIsEditable(mModel.isEditable());
        swipeRefreshView.setEnabled(false);
        updateToolbarView(mModel);
        updateFABView(mModel);
    }

    /**
     * The context must be a BaseActivity for the cast to succeed. The old extra decoration is
     * removed and the button margin is reset first, so repeated calls do not add the status bar
     * height twice. When the window's top display frame is 0 or less, both the list bottom and the
     * button margin grow by the status bar height.
     */
    private void addExtraBottomDecorationIfNeed() {
        BaseActivity activity = (BaseActivity) getContext();
        int statusHeight = SystemUtils.getStatusBarHeight();

        if (mBottomExtraDecoration != null) {
            recyclerView.removeItemDecoration(mBottomExtraDecoration);
        }
        CoordinatorLayout.LayoutParams fabLayoutParams =
                (CoordinatorLayout.LayoutParams) floatButton.getLayoutParams();
        fabLayoutParams.bottomMargin =
                AppManager.getRes().getDimensionPixelSize(2131427444);

        if (SystemUtils.getWindowTopDisplayFrame(activity) <= 0) {
            if (mBottomExtraDecoration == null) {
                mBottomExtraDecoration = new BottomOffsetDecoration(statusHeight);
            }
            recyclerView.addItemDecoration(mBottomExtraDecoration);
            fabLayoutParams.bottomMargin += statusHeight;
        }
    }

    /**
     * Slides the app bar up by its full height over 200 ms; showToolbar slides it back to 0.
     */
    public void hideToolbar() {
        appBar.animate().translationY(-appBar.getHeight()).setDuration(200L).start();
    }

    public void showToolbar() {
        appBar.animate().translationY(0).setDuration(200L).start();
    }

    /**
     * Hidden when there is no model, the item is done, the user cannot edit, or a sync is running.
     * The visibility checks skip calls that would not change the state.
     */
    private void showFloatButton() {
        if (mModel == null ||
                mModel.isDone() || !mModel.isCanEdit() || mSyncStatus) {
            if (floatButton.getVisibility() == View.VISIBLE) {
                hideFloatButton();
            }
        } else {
            if (floatButton.getVisibility() != View.VISIBLE) {
                floatButton.show();
            }
        }
    }

    /**
     * The offset equals the action bar height, plus the status bar height when the status bar is
     * translucent. For example, 56 + 24 gives 80 px, so the first row starts below the toolbar.
     */
    private RecyclerView.ItemDecoration makeTopDecoration() {
        int toolbarHeight = Views.resolveSizeAttribute(
                getContext(), android.R.attr.actionBarSize) +
                (SystemUtils.isStatusTranslucent((BaseActivity) getContext()) ?
                        SystemUtils.getStatusBarHeight() : 0);
        return new TopOffsetDecoration(toolbarHeight);
    }

    public void showAddAttachmentsViewMore() {

    }

    public void hideFloatButton() {
        floatButton.gone();
    }

    /**
     * mHasGradient records the last tint state applied while editing, so the tint is reapplied
     * only when the gradient state flips.
     */
    private class ToolBarUpdateScrollListener extends RecyclerView.OnScrollListener {

        private boolean mHasGradient;
        private ColorDrawable mDrawable;

        public ToolBarUpdateScrollListener() {
            mDrawable = new ColorDrawable();
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // The app bar moves by the scroll delta and is clamped between fully hidden and 0. For
            // example, with height 56 and translation -10, dy 20 gives -30, while dy 60 gives -70,
            // clamped to -56.
            final float currentTranslation = appBar.getTranslationY();
            float newTranslation = currentTranslation - dy;
            newTranslation = Math.max(newTranslation, -appBar.getHeight());
            newTranslation = Math.min(newTranslation, 0);
            appBar.setTranslationY(newTranslation);

            // While editing the toolbar is painted solid in the cached colour; otherwise the
            // stored gradient is put back.
            if (mModel.isEditable()) {
                mDrawable.setColor(mToolbarColor);
                toolbarView.setBackgroundDrawable(mDrawable);
            } else {
                toolbarView.setBackgroundDrawable(mToolbarDrawable);
            }
            if (toolbarWithGradient()) {
                // Padding is saved and restored because setting a background drawable can replace
                // the view's padding with the drawable's.
                final int pB = toolbarView.getPaddingBottom();
                final int pT = toolbarView.getPaddingTop();
                final int pR = toolbarView.getPaddingRight();
                final int pL = toolbarView.getPaddingLeft();
                // Cross-fades from the current background to the stored gradient over 300 ms and
                // brings the app bar fully back into view.
                TransitionDrawable trDrawable = new TransitionDrawable(
                        new Drawable[]{toolbarView.getBackground(), mToolbarDrawable});
                trDrawable.setCrossFadeEnabled(true);
                toolbarView.setBackgroundDrawable(trDrawable);
                toolbarView.setPadding(pL, pT, pR, pB);
                trDrawable.startTransition(300);

                appBar.animate().translationY(0).setDuration(200L).start();
                if (!mHasGradient && mModel.isEditable()) {
                    mHasGradient = true;

                    ToolbarUtils.resolveAndApplyTint(
                            toolbarView, mToolbarColor, true,
                            Arrays.asList(com.symezo.android.R.id.save_title_view));
                }
            } else if (mHasGradient && mModel.isEditable()) {
                mHasGradient = false;

                ToolbarUtils.resolveAndApplyTint(
                        toolbarView, mToolbarColor, false,
                        Arrays.asList(com.symezo.android.R.id.save_title_view));
            }
        }
    }

    public void showCollaborateView() {
        shareBottomSheet.show();
    }

    public boolean isBottomSheetViewVisible() {
        // True if either the attachment panel or the share sheet is up.
        return addAttachGroup.getVisibility() == View.VISIBLE ||
                shareBottomSheet.isShown();
    }

    /**
     * Closes both panels, then lets showFloatButton decide whether the button returns.
     */
    public void hideBottomSheetView() {
        if (addAttachGroup.getVisibility() == View.VISIBLE) {
            Views.gone(addAttachGroup);
        }
        shareBottomSheet.hide();
        showFloatButton();
    }

    /**
     * Closes the share sheet. If the attachment panel is not already up, it animates the button
     * out and opens the panel 150 ms later, after the exit animation has started.
     */
    public void showAddAttachmentsView() {
        if (shareBottomSheet.isShown()) {
            shareBottomSheet.hide();
        }
        if (addAttachGroup.getVisibility() != View.VISIBLE) {
            floatButton.goneWithAnimation();
            floatButton.postDelayed(new Runnable() {
                @Override public void run() {
                    Views.showBottomSheet(addAttachGroup, addAttachView,
                            AppManager.getRes().getDimensionPixelSize(2131427408));
                }
            }, 150L);
        }
    }

    public void inflateMenu(int menuRes) {
        // Clearing first keeps items from an earlier menu from piling up.
        toolbarView.getMenu().clear();
        toolbarView.inflateMenu(menuRes);
    }

    public void setRefreshing(boolean refreshing) {
        if (swipeRefreshView != null) {
            swipeRefreshView.setRefreshing(refreshing);
        }
    }

    /**
     * While syncing the button stays hidden. Since showFloatButton also checks mSyncStatus, other
     * calls cannot reveal it mid-sync.
     */
    public void setSyncStatus(boolean syncStatus) {
        mSyncStatus = syncStatus;
        if (syncStatus) {
            hideFloatButton();
        } else {
            showFloatButton();
        }
    }

    public void showItemGroup() {
        Views.fadeIn(itemViewGroup);
    }

    public Toolbar getToolbarView() {
        return toolbarView;
    }

    public boolean isScrolling() {
        return recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE;
    }

    /**
     * One host object receives the refresh, adapter, content-view and image-view callbacks, plus
     * the check and reminder additions.
     */
    public interface ItemAdapterListener extends
            SwipeRefreshLayout.OnRefreshListener,
            ItemAdapter.ViewListener,
            ContentView.ViewListener,
            ItemImagesView.ViewListener {

        void onCheckItemAdded(int adapterCheckPosition);

        void onReminderAdded(int adapterCheckPosition);

    }
}
