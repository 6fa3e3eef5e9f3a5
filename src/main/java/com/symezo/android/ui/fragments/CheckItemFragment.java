/*
 * Shows the detail screen of one checklist item. Four cursor loaders (and a fifth for the parent
 * checklist's entries when the item has one) read the item, its attachments, its comments and its
 * checklist into a CheckItemViewModel. showView then wires the toolbar, menu and adapter to a
 * FragmentCheckItemController. Model-change notifications arrive in onModelChanged, which builds
 * or refreshes the CheckItemAdapter, the toolbar colors and the floating button. User actions (the
 * floating button, navigation, menu items, posting a comment, swiping a comment, permission
 * results) are handed to the controller, which exists from onAttach until onDestroyView, while the
 * model travels in arguments and saved state under one shared key.
 */
package com.symezo.android.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.commons.Constants;
import com.symezo.android.managers.ItemManager;
import com.symezo.android.ui.activities.BaseActivity;
import com.symezo.android.ui.adapters.CheckItemAdapter;
import com.symezo.android.ui.controllers.FragmentCheckItemController;
import com.symezo.android.ui.decorators.HeaderDecoration;
import com.symezo.android.ui.decorators.TopOffsetDecoration;
import com.symezo.android.ui.dialogs.ConfirmDialog;
import com.symezo.android.ui.interfaces.ItemAdapterListener;
import com.symezo.android.ui.interfaces.OnPermissionResultListener;
import com.symezo.android.ui.models.AttachModel;
import com.symezo.android.ui.models.CheckItemViewModel;
import com.symezo.android.ui.models.ItemCommentViewModel;
import com.symezo.android.ui.models.ItemViewModel;
import com.symezo.android.ui.models.interfaces.ModelObserver;
import com.symezo.android.ui.views.ObservableRecyclerView;
import com.symezo.android.utils.SystemUtils;
import com.symezo.android.utils.ToolbarUtils;
import com.symezo.android.utils.Views;

import java.lang.ref.WeakReference;
import java.util.Collections;

import rx.Observer;

import timber.log.Timber;

/**
 * Serves as its own loader callback (passed as `this` to the loader manager, with queries supplied
 * by getCursor), as the permission result listener and as the model observer, while the controller
 * decides most actions.
 */
public class CheckItemFragment
        extends BaseFragmentWithLoader
        implements OnPermissionResultListener, ModelObserver {

    //region Interfaces
    public interface ResultListener {

        /**
         * onAttach keeps a reference to the host activity only when the activity implements this
         * interface.
         */
        void onResult(CheckItemViewModel model);
    }
    //endregion

    //region Interfaces
    public interface CheckItemAdapterListener extends ItemAdapterListener {

        /**
         * These row actions add links, assignment, due date, reminder, recurring task and
         * checklist editing on top of ItemAdapterListener.
         */
        void onAddLink();

        void onEditLink(AttachModel link);

        void onDeleteLink(AttachModel link);

        void onAssign();

        void onDeleteAssign();

        void onDueDate();

        void onDeleteDueDate();

        void onReminder();

        void onDeleteReminder();

        void onRecurringTask();

        void onDeleteRecurringTask();

        void onDeleteChecklist();

        void onRtaHistory();

        void onEditCheckList(ItemViewModel checkList);
    }
    //endregion

    //region Inner classes
    private class ToolBarUpdateScrollListener
            extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Moves the app bar with the list, clamped to [-height, 0]: scrolling down (dy > 0)
            // pushes it up. With height 56 and translation -10, dy = 20 gives -30, dy = 100 gives
            // max(-110, -56) = -56 (fully hidden), and dy = -50 from -30 gives min(20, 0) = 0
            // (fully shown).
            final float transY = appBar.getTranslationY();
            final float transYNew = Math.min(
                    Math.max(transY - dy, -appBar.getHeight()),
                    0
            );

            appBar.setTranslationY(transYNew);
        }
    }

    private class SwipeController
            extends ItemTouchHelper.Callback {

        /**
         * Taken lazily from the RecyclerView in getMovementFlags; onChildDraw and onSwiped use it
         * without a null check, so they rely on getMovementFlags having run first for that swipe.
         */
        private CheckItemAdapter mAdapter;
        //
        private Paint mPaint = new Paint();
        /**
         * The icon drawn behind a row being swiped.
         */
        private Drawable mDelete = AppManager.getDrawable(2130837775);
        /**
         * The gap in pixels between the row edge and the icon, which is also the extra swipe
         * distance needed before the icon starts to appear.
         */
        private int mPadding;

        SwipeController() {
            // Bounds are fixed at the origin once, so each draw only has to translate the canvas
            // to place the icon.
            mDelete.setBounds(0, 0, mDelete.getIntrinsicWidth(), mDelete.getIntrinsicHeight());
            mPadding = AppManager
                    .getRes()
                    .getDimensionPixelSize(2131362030);
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView,
                                    RecyclerView.ViewHolder viewHolder) {

            if (mAdapter == null) {
                mAdapter = (CheckItemAdapter) recyclerView.getAdapter();
            }
            // Only rows for which the adapter returns a comment can move, and only leftward, when
            // the comment is the user's own or the item is mine. Every other row gets 0, which
            // ItemTouchHelper treats as not swipeable.
            final ItemCommentViewModel comment = mAdapter.getModel(viewHolder.getAdapterPosition());

            return comment != null && (comment.isMy() || mModel.isMine())
                    ? makeMovementFlags(0, ItemTouchHelper.LEFT)
                    : 0;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView,
                              RecyclerView.ViewHolder viewHolder,
                              RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            // Swiping is disabled for every row unless both edit checks pass; the floating button
            // and the comment field use the same pair.
            return mModel.canEdit() && mModel.isCanEdit();
        }

        @Override
        public void onChildDraw(Canvas c,
                                RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder,
                                float dX,
                                float dY,
                                int actionState,
                                boolean isCurrentlyActive) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

            // The cast relies on only comment rows being given swipe flags in getMovementFlags.
            final CheckItemAdapter.CommentHolder fromVH = (CheckItemAdapter.CommentHolder)viewHolder;
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                final ItemCommentViewModel model = mAdapter.getModel(fromVH.getAdapterPosition());
                if (model != null) {
                    if (dX != 0) {
                        final Drawable icon = mDelete;
                        mPaint.setColor(AppManager.getColor(2131689480));

                        final int top = viewHolder.itemView.getTop();
                        final int bottom = viewHolder.itemView.getBottom();
                        final int right = viewHolder.itemView.getRight();
                        // Centers the icon vertically in the row: with top 100, bottom 196 and an
                        // icon 48 high, imageTop = 100 + (96 - 48) / 2 = 124.
                        final int imageTop = top
                                + (bottom - top - icon.getIntrinsicHeight()) / 2;
                        // A rightward swipe paints from the left edge up to dX and places the icon
                        // mPadding in from the left.
                        if (dX > 0) {
                            c.drawRect(0, top, dX, bottom, mPaint);
                            if (dX - mPadding > icon.getIntrinsicWidth()) {
                                final int imageLeft = mPadding;
                                final int imageWidth = icon.getIntrinsicWidth();
                                // save/restore keeps the translation from leaking into the drawing
                                // of the other children on the same canvas.
                                c.save();
                                c.translate(imageLeft, imageTop);
                                icon.setAlpha((int)Math.min(
                                        255,
                                        255 * ((dX - mPadding - imageWidth) / imageWidth))
                                );
                                icon.draw(c);
                                c.restore();
                            }
                        }
                        else {
                            // A leftward swipe paints the strip uncovered at the right edge. The
                            // icon appears only once the swipe exceeds padding plus icon width,
                            // then its alpha ramps over the next icon-width pixels. With width 48,
                            // padding 16 and dX = -100: 84 > 48, so alpha = 255 * (36 / 48) = 191;
                            // from dX = -112 on, it stays 255.
                            c.drawRect(right + dX, top, right, bottom, mPaint);
                            if (-dX - mPadding > icon.getIntrinsicWidth()) {
                                final int imageRight = right - mPadding;
                                final int imageLeft = imageRight - icon.getIntrinsicWidth();
                                final int imageWidth = icon.getIntrinsicWidth();
                                c.save();
                                c.translate(imageLeft, imageTop);
                                icon.setAlpha((int) Math.min(
                                        255,
                                        255 * ((-dX - mPadding - imageWidth) / imageWidth))
                                );
                                icon.draw(c);
                                c.restore();
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
            // The position is captured now because the dialog answers later. On refusal,
            // notifyItemChanged(position) rebinds the row, which brings the swiped-away view back
            // into place.
            final int position = viewHolder.getAdapterPosition();
            final ItemCommentViewModel model = mAdapter.getModel(viewHolder.getAdapterPosition());
            if (model != null) {
                ConfirmDialog.confirm(
                        getActivity(),
                        getString(2131296498),
                        getString(2131296486)
                ).subscribe(new Observer<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Boolean result) {
                        if (result) {
                            // On confirmation, deleting the comment is left to the controller.
                            mItemController.onDeleteComment(model);
                        }
                        else {
                            mAdapter.notifyItemChanged(position);
                        }
                    }
                });
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
        }
    }
    //endregion

    //region VARS
    public final static String TAG = CheckItemFragment.class.getSimpleName();
    //
    protected FragmentCheckItemController mItemController;
    /**
     * An empty placeholder until onViewCreated replaces it. It is replaced again on every full
     * model notification (what = 0).
     */
    protected CheckItemViewModel          mModel = new CheckItemViewModel();
    //
    protected CheckItemAdapter      mItemAdapter;
    // The comments request made in onViewCreated; left in onDestroyView.
    private rx.Subscription mCommentsSubscription;
    /**
     * Built once and reused, so updateToolbarView can remove and re-add the very same instance.
     */
    protected RecyclerView.ItemDecoration mTopDecoration;

    /**
     * Starts as an empty reference, so getResultListener returns null rather than failing when the
     * activity is not a ResultListener.
     */
    private WeakReference<ResultListener> mResultListener = new WeakReference<>(null);
    //
    private int   mPendingPermissionCode = -1;
    /**
     * Taken from the toolbar in showView, and null until then.
     */
    private Menu  mMenu;
    //endregion

    //region Narrow binding
    public AppBarLayout          appBar;
    public Toolbar               toolbarView;
    public View                  itemViewGroup;
    public ObservableRecyclerView recyclerView;
    public FloatingActionButton   floatButton;
    //
    public EditText editComment;
    public View     postView;

    //endregion

    //region LifeCycle
    private void initLoaders() {
        // Ids 0 to 3 query the item, its attachments, its comments and its checklist item (see
        // getCursor). Loader 4 is started from onLoadFinished only when a checklist item exists.
        getLoaderManager().initLoader(0, null, this);
        getLoaderManager().initLoader(1, null, this);
        getLoaderManager().initLoader(2, null, this);
        getLoaderManager().initLoader(3, null, this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof ResultListener) {
            mResultListener = new WeakReference<>((ResultListener)activity);
        }

        // The cast requires a BaseActivity host. A new controller is built on every attach and
        // dropped in onDestroyView.
        mItemController = new FragmentCheckItemController((BaseActivity) activity, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The current model is saved under the same key that newInstance uses, so onViewCreated
        // reads it from either bundle in the same way.
        super.onSaveInstanceState(outState);
        //
        outState.putParcelable("KEY_MODEL", mModel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View rootView = inflater.inflate(
                2130968679,
                container,
                false
        );
        //
        ButterKnife.inject(this, rootView);
        //
        final ItemTouchHelper.Callback callback = new SwipeController();
        // The helper routes swipe gestures on the list to SwipeController; it is attached below,
        // once the list is configured.
        final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);

        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Отключаем анимашки
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(false);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        //
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        // The grid has two columns. While the list's adapter is a CheckItemAdapter, it decides
        // each row's span; with any other adapter, or none, each row spans both columns.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return recyclerView.getAdapter() instanceof CheckItemAdapter
                        ? ((CheckItemAdapter)recyclerView.getAdapter()).getSpanSize(position)
                        : 2;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        //
        recyclerView.registerOnScrollListener(new ToolBarUpdateScrollListener());
        //
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemController.onAddAttach();
            }
        });
        //
        toolbarView.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mItemController.onNavigationButton();
            }
        });

        // Only afterTextChanged does work, keeping the post button in step with whether the field
        // has text.
        editComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updatePostView(s);
            }
        });
        postView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment is built from the current model and text. updateEditComment then
                // clears the field, which fires afterTextChanged with empty text and hides
                // postView again, and scrolls to the last row.
                mItemController.onAddComment(new ItemCommentViewModel(
                        mModel,
                        editComment.getText().toString()
                ));
                updateEditComment();
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // On first creation, the model comes from the arguments set by newInstance, and its name
        // is overwritten with a fixed string. On restoration, the saved model is used as is.
        if (savedInstanceState == null) {
            mModel = getArguments().getParcelable("KEY_MODEL");
            mModel.setName(AppManager.getString(2131296575));
        }
        else {
            mModel = savedInstanceState.getParcelable("KEY_MODEL");
        }

        // The loaders query by mModel.getId(), so they must start after the model is assigned.
        initLoaders();
        //
        mCommentsSubscription = ItemManager.getCommentsObservable(mModel.getId()).subscribe(new rx.Observer<Void>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Void aVoid) {
                // Each comments signal re-runs loader 2 only. Because onLoadFinished destroys
                // every loader after delivery, a new comments query is run each time.
                getLoaderManager().restartLoader(
                        2,
                        null,
                        CheckItemFragment.this
                );
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Attachments and comments for the item are requested again on every start, not only on
        // the first one.
        ItemManager.readAttachmentsAndComments(mModel.getId());
    }

    @Override
    public String getTransactionTag() {
        return TAG;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //
        mItemController.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //
        mCommentsSubscription.unsubscribe();
        // The controller is notified, then released; a later onAttach creates a new one.
        mItemController.onFragmentDestroyed();
        mItemController = null;
    }
    //endregion

    @Override
    public boolean onBackPressed() {
        // Whether the back press is consumed is decided entirely by the controller.
        return mItemController.onBackPressed();
    }

    //region Event Handlers
    @Override
    public void onGrantedPermission(int requestCode) {
        // Only the request recorded through setPendingPermissionCode is handled, and the code is
        // reset to -1 first, so a repeated result is ignored. Each handled code maps to one fixed
        // attach type for the controller; other matching codes are just cleared.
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

    @Override
    public void onDeniedPermission(int requestCode) {
        // A denial only clears the pending code, so nothing is added.
        if (mPendingPermissionCode == requestCode) {
            mPendingPermissionCode = -1;
        }
    }

    @Override
    public void onModelChanged(Object model) {
        // A notification without a code is treated as code 0, the full model replacement.
        onModelChanged(0, model);
    }

    @Override
    public void onModelChanged(int what, Object model) {
        // Оповещение может приходить не в основном потоке,
        //  игнорируем такие случаи, но оставляем в логе
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Timber.e("Model observer notified changed not in main thread");
        }
        else {
            // Only case 0 creates mItemAdapter, and the other cases dereference it, so they depend
            // on a case 0 notification having arrived first. Codes not listed are ignored.
            switch (what) {
                case 0:
                    // For code 0 the payload must be a CheckItemViewModel, and it replaces the
                    // fragment's model.
                    mModel = (CheckItemViewModel)model;
                    if (mItemAdapter == null) {
                        mItemAdapter = new CheckItemAdapter(mModel);

                        // The header decoration is applied once, together with the first adapter;
                        // later full notifications only hand the new model to the same adapter.
                        HeaderDecoration.apply(recyclerView, mItemAdapter, false);
                    }
                    else {
                        mItemAdapter.setItemModel(mModel);
                    }

                    //
                    updateToolbarView(mModel);
                    updateFABView(mModel);
                    break;

                case 1:
                    mItemAdapter.updateAttachment();
                    break;

                case 4:
                case 6:
                    mItemAdapter.notifyDataSetChanged();
                    break;

                case 15:
                    // Recolors the toolbar and floating button from the current model without
                    // replacing it.
                    updateToolbarView(mModel);
                    updateFABView(mModel);
                    break;

                case 100:
                case 111:
                    mItemAdapter.notifyAssignChanged();
                    break;

                case 101:
                    mItemAdapter.notifyDueDateChanged();
                    break;

                case 102:
                    // For these link codes the payload is an AttachModel rather than the item
                    // model.
                    mItemAdapter.notifyLinkAdded((AttachModel)model);
                    break;

                case 103:
                    mItemAdapter.notifyLinkRemoved();
                    break;

                case 104:
                    mItemAdapter.notifyLinkUpdated((AttachModel)model);
                    break;

                case 105:
                case 106:
                case 107:
                    mItemAdapter.notifyDataSetChanged();
                    break;

                case 108:
                    mItemAdapter.notifyReminderChanged();
                    break;

                case 109:
                    mItemAdapter.notifyRecurringTaskChanged();
                    break;
            }
        }
    }
    //endregion

    //region OnLoaderFinished
    @Override
    protected Cursor getCursor(int loader, Bundle args) {
        // Every query is keyed by the local id of the current model. Loader 4 lists the children
        // of the checklist item, using the checklist projection and an extra sort, so it needs
        // getCheckListItem() to be non-null, which onLoadFinished checks before starting it.
        switch (loader) {
            case 0:
                return AppManager
                        .getInstance()
                        .getUIDataProvider()
                        .getItemByLocalId(mModel.getId());

            case 1:
                return AppManager
                        .getInstance()
                        .getUIDataProvider()
                        .getAttachmentListByItemLocalId(mModel.getId());
            case 2:
                return AppManager
                        .getInstance()
                        .getUIDataProvider()
                        .getItemCommentsListByItemLocalId(mModel.getId());

            case 3:
                return AppManager
                        .getInstance()
                        .getUIDataProvider()
                        .getItemCheckListItemByItemLocalId(mModel.getId());

            case 4:
                return AppManager
                        .getInstance()
                        .getUIDataProvider()
                        .makeListBuilder()
                        .projection(Constants.Item.Projections.CHECK_LIST)
                        .parentId(mModel.getCheckListItem().getId())
                        .appendSort(3)
                        .build();
        }

        // Any id outside 0 to 4 is a programming error and fails immediately.
        throw new IllegalArgumentException("Invalid loader: " + String.valueOf(loader));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Each finished cursor is read into the shared model under its loader id.
        switch (loader.getId()) {
            case 0:
                mModel.readItem(cursor);
                break;

            case 1:
                mModel.readCheckItemAttachments(cursor);

                break;

            case 2:
                mModel.readItemComments(cursor);
                break;

            case 3:
                mModel.readCheckListItem(cursor);
                //
                if (mModel.getCheckListItem() == null) {
                    // Without a parent checklist there is nothing more to load, so the view is
                    // shown now.
                    showView();
                }
                else {
                    // Otherwise showing waits until loader 4 has read the checklist's entries.
                    getLoaderManager().initLoader(
                            4,
                            null,
                            this
                    );
                }
                break;

            case 4:
                mModel.readCheckListItemCheckList(cursor);
                showView();
                break;
        }

        // Destroying each loader after its delivery makes every load one-shot, so later refreshes
        // happen only through restartLoader or a new initLoader.
        getLoaderManager().destroyLoader(loader.getId());
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
    //endregion

    //region Inflaters
    public void inflateMenu(int menuId) {
        // The menu is cleared first, so a repeated call does not duplicate items.
        toolbarView.getMenu().clear();
        toolbarView.inflateMenu(menuId);
    }
    //endregion

    //region Other methods
    public void hideBottomSheetView() {
        // Closing the sheet re-evaluates the floating button instead of showing it
        // unconditionally.
        showFloatButton();
    }

    public void hideFloatButton() {
        floatButton.hide();
    }

    private void scrollToBottom() {
        if (mItemAdapter != null) {
            // Targets the last adapter position.
            recyclerView.scrollToPosition(mItemAdapter.getItemCount() - 1);
        }
    }

    public void showItemGroup() {
        Views.fadeIn(itemViewGroup);
    }

    public void setPendingPermissionCode(int pendingPermissionCode) {
        // Must be set before a permission request. onGrantedPermission and onDeniedPermission act
        // only when the result's code equals this value, and -1 means none is pending.
        mPendingPermissionCode = pendingPermissionCode;
    }
    //endregion

    //region Another methods
    private void showFloatButton() {
        // The button stays visible only while both edit checks pass. The visibility tests skip
        // show or hide calls that would change nothing.
        if (mModel != null && mModel.isCanEdit() && mModel.canEdit()) {
            if (floatButton.getVisibility() != View.VISIBLE) {
                floatButton.show();
            }
        }
        else if (floatButton.getVisibility() == View.VISIBLE) {
            hideFloatButton();
        }
    }

    public void showAddAttachmentsView() {
        // The sheet offers a fixed list of attach types, and the chosen type goes straight to the
        // controller.
        final AddAttachmentFragment addAttachmentFragment = AddAttachmentFragment.newInstance(
                new int[] { 0, 1, 3, 4, 7, 6, 2 }
        );
        addAttachmentFragment.setOnAddAttachmentFragmentEventListener(
                new AddAttachmentFragment.OnAddAttachmentFragmentEventListener() {
                    @Override
                    public void onAddAttach(int attachType) {
                        mItemController.onAddAttach(attachType);
                    }
                }
        );
        addAttachmentFragment.show(getFragmentManager(), AddAttachmentFragment.TAG);
    }
    //endregion

    //region Private methods
    public static CheckItemFragment newInstance(CheckItemViewModel model) {
        final CheckItemFragment fragment = new CheckItemFragment();
        final Bundle args = new Bundle();
        // Uses the same key that onViewCreated and onSaveInstanceState read and write.
        args.putParcelable("KEY_MODEL", model);
        fragment.setArguments(args);

        return fragment;
    }

    private RecyclerView.ItemDecoration makeTopDecoration() {
        // The offset is the action bar height, plus the status bar height when the status bar is
        // translucent; for example, 56 + 24 = 80 px.
        int size = Views.resolveSizeAttribute(getContext(), android.R.attr.actionBarSize);

        if (!SystemUtils.isStatusTranslucent(getActivity())) {
            return new TopOffsetDecoration(size);
        }
        else {
            size += SystemUtils.getStatusBarHeight();
            return new TopOffsetDecoration(size);
        }
    }

    protected void showView() {
        // One-time setup runs while the controller has no model; setModel fills it, so later calls
        // only refresh the comment field. This branch also needs mItemAdapter to exist, and it is
        // created only in onModelChanged case 0.
        if (mItemController.getModel() == null) {
            mItemController.setModel(mModel);
            //
            mMenu = toolbarView.getMenu();
            toolbarView.setTitle(AppManager.getString(2131296780));

            toolbarView.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return mItemController.onOptionsItemSelected(item, CheckItemFragment.this);
                }
            });
            // From here on, model changes reach onModelChanged.
            mItemController.registerObserver(this);
            //
            showItemGroup();
            //
            inflateMenu(2131886084);
            mItemController.onPrepareOptionsMenu(mMenu);
            //
            mItemAdapter.setItemAdapterListener(mItemController);
        }

        // Commenting is enabled only when both edit checks pass.
        Views.setEnabled(mModel.canEdit() && mModel.isCanEdit(), editComment);
        mModel.notifyChange(0);
    }

    public Menu getMenu() {
        return mMenu;
    }

    public CheckItemViewModel getModel() {
        return mModel;
    }

    public ResultListener getResultListener() {
        // May return null when the activity is not a ResultListener, or when it has already been
        // collected.
        return mResultListener.get();
    }

    public void updateToolbarView(CheckItemViewModel model) {
        // The color is derived from the same four properties as in updateFABView, so the toolbar
        // and the button always match.
        final int toolbarColor = ToolbarUtils.resolveToolbarColor(
                model.isPrioritized(),
                model.isShared(),
                model.isDone(),
                model.getColor()
        );

        ViewCompat.setElevation(
                appBar,
                AppManager.getRes().getDimensionPixelSize(2131361895)
        );

        // Обновляем декоратор
        // Добавляем верхнюю декорацию
        if (mTopDecoration == null) {
            mTopDecoration = makeTopDecoration();
        }
        // Removing before adding keeps exactly one top offset, even though this runs on every full
        // and code 15 notification.
        recyclerView.removeItemDecoration(mTopDecoration);
        recyclerView.addItemDecoration(mTopDecoration);

        // Добавляем градиент
        final GradientDrawable gdBackground =  new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] { toolbarColor, toolbarColor }
        );
        // A gradient whose two stops are the same color gives a solid fill.
        toolbarView.setBackgroundDrawable(gdBackground);
        ToolbarUtils.resolveAndApplyTint(
                toolbarView,
                toolbarColor,
                false,
                Collections.singletonList(R.id.help)
        );

        // Edit rights may have changed along with the model, so the floating button is
        // re-evaluated here.
        showFloatButton();
    }

    private void updateFABView(ItemViewModel model) {
        final int color = ToolbarUtils.resolveToolbarColor(
                model.isPrioritized(),
                model.isShared(),
                model.isDone(),
                model.getColor()
        );
        // Tints the floating button with the same color as the toolbar.
        floatButton.setBackgroundTintList(ColorStateList.valueOf(color));
    }

    private void updatePostView(Editable s) {
        // The post button is visible only while the text is non-empty; TextUtils.isEmpty also
        // treats null as empty.
        Views.setVisible(postView, !TextUtils.isEmpty(s));
    }

    private void updateEditComment() {
        // Clearing the text also triggers afterTextChanged, which hides postView.
        editComment.setText("");
        scrollToBottom();
    }
    //endregion
}
