/*
 * Drives multi-select editing of an item list inside an Android action mode. A preview click
 * starts the mode, or ends it once the selection is empty, and each change re-runs
 * onPrepareActionMode to retitle the bar with the selection count and show only the actions the
 * selection allows. Each action builds a forward observable and an inverse one and passes both to
 * performActions. That method runs the forward change, clears the selection, ends the mode and
 * shows a snackbar whose undo runs the inverse. A move first opens MoveActivity and resumes in
 * onActivityResult with the chosen parent.
 */
package com.symezo.android.ui.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.design.widget.Snackbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.managers.AnalyticsManager;
import com.symezo.android.managers.ItemManager;
import com.symezo.android.ui.activities.BaseActivity;
import com.symezo.android.ui.activities.MoveActivity;
import com.symezo.android.ui.adapters.ListItemAdapter;
import com.symezo.android.ui.dialogs.ConfirmDialog;
import com.symezo.android.ui.fragments.ItemListFragment;
import com.symezo.android.ui.models.ItemViewModel;
import com.symezo.android.ui.models.ListItemModel;
import com.symezo.android.ui.models.ProfileListsModel;
import com.symezo.android.ui.views.SnackbarHelper;
import com.symezo.android.utils.MyObservers;
import com.symezo.android.utils.ToolbarUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Set;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ListEditController extends BaseController implements ActionMode.Callback, ListItemAdapter.EditViewListener {
    /**
     * Held weakly so the controller does not keep a detached fragment alive; every use goes
     * through getFragment and may see null.
     */
    private WeakReference<ItemListFragment> mFragment;
    /**
     * True from launching MoveActivity until its result is handled here; exposed through
     * isPendingActivityResult.
     */
    private boolean mPendingActivityResult;
    /**
     * Set in onCreateActionMode and cleared in onDestroyActionMode, so it is non-null while the
     * mode is open; isEditItems reads it.
     */
    private ActionMode mActionMode;
    private long mParentId;
    /**
     * The last completed action's snackbar, held weakly, paired with the listener that can undo
     * that action; lets the next action retire the previous undo.
     */
    private Pair<WeakReference<Snackbar>, SnackbarHelper.ResultListener> mLastSnackbar;

    public ListEditController(final BaseActivity activity, ItemListFragment fragment, long parentId) {
        super(activity);
        mFragment = new WeakReference<>(fragment);
        mParentId = parentId;
    }

    public boolean isEditItems() {
        return mActionMode != null;
    }

    @Override
    public void onBroadcastReceived(Context context, Intent intent) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The pending flag is cleared only when the fragment is attached and visible; otherwise
        // the result is dropped and the flag stays set.
        super.onActivityResult(requestCode, resultCode, data);
        ItemListFragment fragment = getFragment();
        if (!ensureFragment(fragment)) {
            return;
        }
        mPendingActivityResult = false;
        switch (requestCode) {
            case 1109:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // A result without the extra gives -1 as the target parent.
                        moveAction(fragment.getAdapter(), data.getLongExtra("com.symezo.android.Extra.RESULT_EXTRA", -1));
                        break;
                }
                break;
        }
    }

    @Override
    public void resetController() {

    }

    @Override
    public boolean onCreateActionMode(final ActionMode mode, Menu menu) {
        final ItemListFragment fragment;
        // Returning false here makes Android abort the mode, so mActionMode stays null.
        if (!ensureFragment((fragment = getFragment()))) {
            return false;
        }
        mActionMode = mode;

        mode.getMenuInflater().inflate(R.menu.actions, menu);
        // Icons are tinted to contrast with the bar color that startActionMode applies.
        Collection<Drawable> icons = new ArrayList<>();
        for (int index = 0; index < menu.size(); ++index) {
            icons.add(menu.getItem(index).getIcon());
        }
        ToolbarUtils.applyTint(icons, getTintColor());

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        if (menu == null) {
            return false;
        }
        ItemListFragment fragment;
        if (!ensureFragment((fragment = getFragment()))) {
            return false;
        }
        ListItemAdapter adapter = fragment.getAdapter();
        MenuItem markDone = menu.findItem(R.id.action_archive_done);
        MenuItem unDone = menu.findItem(R.id.action_archive_undone);

        MenuItem markPriority = menu.findItem(R.id.action_prioritazing);
        MenuItem unPriority = menu.findItem(R.id.action_removing_prioritazing);

        MenuItem moveAction = menu.findItem(R.id.action_move);
        MenuItem deleteAction = menu.findItem(R.id.action_trash);

        markDone.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        unDone.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        markPriority.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        unPriority.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);


        moveAction.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        deleteAction.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        Set<ListItemModel> models = adapter.getSelectedModels();

        // The title is the selected count in the same tint as the icons, for example "3" for three
        // selected items.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(String.valueOf(models.size()));
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getTintColor()), 0, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mode.setTitle(spannableStringBuilder);

        int doneCount = 0;
        int prioritizeCount = 0;
        boolean existsLists = false;
        boolean existsProtectedItems = false;

        // Items of these special lists cannot be moved
        boolean isEnhanced = getModel().getId() == -102L || getModel().getId() == -103L;


        // For each pair of flags, bit 1 records that some selected item has the property and bit 2
        // that some lacks it. A model with parentId 0 counts as a list, and a non-empty password
        // marks a protected item.
        for (ListItemModel model : models) {
            doneCount |= (model.done ? 1 : 2);
            prioritizeCount |= (model.prioritized ? 1 : 2);
            existsLists = existsLists || model.parentId == 0L;
            existsProtectedItems = existsProtectedItems || !TextUtils.isEmpty(model.mPassword);
        }

        // The value must be exactly 1. Two done items and one open item give 3, so mark-done
        // shows; three done items give 1, so mark-done hides and undone shows instead.
        boolean onlyDone = ((doneCount & 1) > 0) && ((doneCount & 2) == 0);
        markDone.setVisible(!onlyDone && !existsLists && !existsProtectedItems);
        // Each "un" action shows only when its mark action is hidden, so at most one item of each
        // pair is visible.
        unDone.setVisible(!markDone.isVisible() && !existsLists && !existsProtectedItems);
        boolean onlyPrioritized = ((prioritizeCount & 1) > 0) && ((prioritizeCount & 2) == 0);
        markPriority.setVisible(!onlyPrioritized && !existsLists && !existsProtectedItems);
        unPriority.setVisible(!markPriority.isVisible() && !existsLists && !existsProtectedItems);

        // With nothing selected both flags stay 0, and the two "un" actions are forced hidden.
        if (models.isEmpty()) {
            unDone.setVisible(false);
            unPriority.setVisible(false);
        }

        // Any list in the selection hides both move and delete; the special-list check hides only
        // move.
        moveAction.setVisible(!existsLists && !isEnhanced);
        deleteAction.setVisible(!existsLists);

        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
        ItemListFragment fragment;
        if (!ensureFragment((fragment = getFragment()))) {
            return false;
        }
        final ListItemAdapter adapter = fragment.getAdapter();
        // Clicks that arrive after the mode has been torn down are ignored.
        if (!isEditItems()) {
            return false;
        }
        switch (menuItem.getItemId()) {
            case R.id.action_archive_done:
            case R.id.action_archive_undone:
                // One handler serves both items of a pair; the boolean says which direction to
                // apply.
                doneAction(adapter, menuItem.getItemId() == R.id.action_archive_done);
                return true;
            case R.id.action_prioritazing:
            case R.id.action_removing_prioritazing:
                prioritizeAction(adapter, menuItem.getItemId() == R.id.action_prioritazing);
                return true;
            case R.id.action_move:
                // Only the first selected model's parent and id go to MoveActivity, in the set's
                // iteration order; moveAction later moves every selected id.
                if (!adapter.getSelectedIds().isEmpty()) {
                    mPendingActivityResult = true;
                    ListItemModel model = adapter.getSelectedModels().iterator().next();
                    Intent intent = new Intent(getActivity(), MoveActivity.class);
                    intent.putExtra("com.symezo.android.Extra.ITEM_PARENT_ID_EXTRA", model.parentId);
                    intent.putExtra("com.symezo.android.Extra.ITEM_ID_EXTRA", model.id);
                    fragment.startActivityForResult(intent, 1109);
                }
                return true;
            case R.id.action_trash:
                // Deletion waits for confirmation; a declined dialog leaves the selection and the
                // mode as they were.
                ConfirmDialog.confirm(getActivity(), AppManager.getString(R.string.dialog_title_delete_folder), null)
                        .doOnNext(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean accept) {
                                if (accept) {
                                    deleteAction(adapter);
                                }
                            }
                        }).subscribe(MyObservers.<Boolean>empty());
                return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        ItemListFragment fragment;
        // Cleared before the fragment check so isEditItems turns false even when the fragment is
        // already gone.
        mActionMode = null;
        if ((fragment = getFragment()) == null) {
            return;
        }
        ListItemAdapter adapter = fragment.getAdapter();
        adapter.setSelectable(false);
    }

    @Override
    public void onPreviewClick(View previewView, ListItemModel itemModel, boolean selection) {
        ItemListFragment fragment;
        if (!ensureFragment((fragment = getFragment()))) {
            return;
        }
        // Android calls onCreateActionMode inside startActionMode, which sets mActionMode before
        // the menu refresh below reads it.
        if (!isEditItems()) {
            startActionMode();
        } else {
            // Deselecting the last item ends the mode instead of leaving an empty bar.
            if (fragment.getAdapter().isSelectionEmpty()) {
                stopActionMode();
                return;
            }
        }
        onPrepareActionMode(mActionMode, mActionMode.getMenu());
    }

    private boolean ensureFragment(ItemListFragment fragment) {
        // All four must hold: the fragment still exists, is attached, is not being removed and is
        // visible.
        return fragment != null && fragment.isAdded() && !fragment.isRemoving() && fragment.isVisible();
    }

    protected ItemListFragment getFragment() {
        return mFragment.get();
    }

    public void stopActionMode() {
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    public void startActionMode() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.startActionMode(this);
        // The bar and close button are looked up by id in the decor view after the mode starts; if
        // either is missing, it keeps its default look.
        View actionMode = activity.getWindow().getDecorView().findViewById(R.id.action_mode_bar);
        if (actionMode != null) {
            actionMode.setBackgroundColor(getModelColor());
        }
        View actionModeClose = activity.getWindow().getDecorView().findViewById(R.id.action_mode_close_button);
        if (actionModeClose != null && actionModeClose instanceof ImageView) {
            ImageView imageView = (ImageView) actionModeClose;
            ToolbarUtils.applyTint(Arrays.asList(imageView.getDrawable()), getTintColor());
        }
    }

    public boolean isPendingActivityResult() {
        return mPendingActivityResult;
    }

    @Override
    public ItemViewModel getModel() {
        return (ItemViewModel) super.getModel();
    }

    protected int getModelColor() {
        ItemViewModel itemViewModel = getModel();
        // The bar color comes from the shown list's prioritized, shared and done state and its own
        // color.
        return ToolbarUtils.resolveToolbarColor(itemViewModel.isPrioritized(), itemViewModel.isShared(), itemViewModel.isDone(), itemViewModel.getColor());
    }

    private int getTintColor() {
        return ToolbarUtils.resolveToolbarTint(getActivity(), getModelColor());
    }

    protected void doneAction(final ListItemAdapter adapter, boolean done) {
        AppManager.getAnalytics().massEdit(AnalyticsManager.Values.Action.ARCHIVE);
        final String message = getString(done ? R.string.dialog_archiving_items_finished : R.string.dialog_archiving_items_unfinished);
        Observable<Void> observable = ItemManager.doneItemsObservable(adapter.getSelectedIds(), done);
        // The inverse passes the opposite flag, so undo restores the previous done state of the
        // same ids.
        Observable<Void> undoneObservable = ItemManager.doneItemsObservable(adapter.getSelectedIds(), !done);
        performActions(adapter, observable, undoneObservable, message);
    }

    protected void deleteAction(final ListItemAdapter adapter) {

        AppManager.getAnalytics().massEdit(AnalyticsManager.Values.Action.TRASH);
        Observable<Void> observable = Observable.from(adapter.getSelectedModels()).flatMap(new Func1<ListItemModel, Observable<Void>>() {
            @Override
            public Observable<Void> call(ListItemModel itemModel) {
                return ItemManager.deleteObservable(itemModel.id, itemModel.ownerId, itemModel.parentId);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        // In the trash list or the company item list, deletion runs at once with no snackbar and
        // no undo.
        if (getModel().getId() == AppManager.getInstance().getAccount().getTrashId() || getModel().getId() == ProfileListsModel.getInstance().getCompanyItemId()) {
            observable.subscribe(MyObservers.<Void>empty());
        } else {
            // Copied because performActions clears the adapter's selection when the action
            // completes, while the undo iterates these models later.
            final Collection<ListItemModel> selectedModels = new ArrayList<>(adapter.getSelectedModels());
            // Undo for a trash move is a move back into each item's original parent.
            Observable<Void> undoneObservable = Observable.from(selectedModels).flatMap(new Func1<ListItemModel, Observable<Void>>() {
                @Override
                public Observable<Void> call(ListItemModel itemModel) {
                    return ItemManager.moveObservable(itemModel.parentId, new Long[]{itemModel.id});
                }
            });
            performActions(adapter, observable, undoneObservable, getString(R.string.dialog_trash_items_finished));
        }
    }

    protected void prioritizeAction(final ListItemAdapter adapter, boolean prioritize) {
        AppManager.getAnalytics().massEdit(AnalyticsManager.Values.Action.PRIORITIZE);
        final Set<Long> selectedIds = adapter.getSelectedIds();
        // The plural form follows the selected count, so one item and five items get different
        // wording.
        final String message = AppManager.getRes().getQuantityString(prioritize ? R.plurals.dialog_moving_items_prioritization : R.plurals.dialog_moving_items_removing_prioritization, selectedIds.size());
        Observable<Void> observable = ItemManager.prioritizeItemsObservable(selectedIds, prioritize);
        Observable<Void> undoneObservable = ItemManager.prioritizeItemsObservable(selectedIds, !prioritize);
        performActions(adapter, observable, undoneObservable, message);
    }

    protected void moveAction(final ListItemAdapter adapter, long parentId) {
        AppManager.getAnalytics().massEdit(AnalyticsManager.Values.Action.MOVE);
        Set<Long> selectedIds = adapter.getSelectedIds();
        Observable<Void> observable = ItemManager.moveObservable(parentId, selectedIds.toArray(new Long[selectedIds.size()]));
        // Undo moves the items back into the list currently shown, identified by the model's id.
        Observable<Void> undoneAction = ItemManager.moveObservable(getModel().getId(), selectedIds.toArray(new Long[selectedIds.size()]));
        performActions(adapter, observable, undoneAction, AppManager.getRes().getQuantityString(R.plurals.dialog_moving_items, selectedIds.size()));
    }

    protected Snackbar makeSnackbar(String text) {
        // Reads the fragment without a null check; performActions calls this only after
        // getFragment returned non-null.
        return Snackbar.make(mFragment.get().coordinatorLayout, text, Snackbar.LENGTH_LONG);
    }

    protected void performActions(final ListItemAdapter adapter, Observable<Void> action, final Observable<Void> undoneAction, final String text) {
        // If the previous snackbar is still alive, its listener's onHide runs and the reference is
        // cleared, so only the newest action keeps an undo.
        Snackbar lastSnackbar = mLastSnackbar != null ? mLastSnackbar.first.get() : null;
        if (lastSnackbar != null && mLastSnackbar != null) {
            mLastSnackbar.second.onHide();
            mLastSnackbar.first.clear();
        }
        // Every forward action and every undo calls onStartWithProgress once and
        // onCompleteWithProgress once, on success or error.
        onStartWithProgress();
        bindWithProgress(action, getString(R.string.progress_loading)).doOnCompleted(new Action0() {
            @Override
            public void call() {
                // The selection is cleared and selection mode turned off before stopActionMode
                // ends the mode.
                adapter.clearSelectedModels();
                adapter.setSelectable(false);
                stopActionMode();

                if (getFragment() != null) {
                    SnackbarHelper.ResultListener resultListener = new SnackbarResultListener(undoneAction);
                    Snackbar snackbar = SnackbarHelper.show(makeSnackbar(text), resultListener, getString(R.string.undo));
                    mLastSnackbar = new Pair<>(new WeakReference<>(snackbar), resultListener);
                }

                onCompleteWithProgress();
            }
        }).doOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On error the selection and the mode are kept, so the same items can be acted on
                // again.
                onCompleteWithProgress();
            }
        }).subscribe(MyObservers.empty());
    }

    /**
     * Empty hooks here; subclasses can override them to react to the start and end of a mass edit.
     */
    protected void onStartWithProgress() {

    }

    protected void onCompleteWithProgress() {

    }

    /**
     * Links snackbar events to the inverse action; showing the snackbar triggers nothing.
     */
    private class SnackbarResultListener implements SnackbarHelper.ResultListener {

        private Observable<Void> mUndoneAction;

        public SnackbarResultListener(Observable<Void> undoneAction) {
            this.mUndoneAction = undoneAction;
        }

        @Override
        public void onShow() {

        }

        @Override
        public void onAction() {
            onStartWithProgress();
            // Runs the inverse action with the same progress hooks as the forward one.
            bindWithProgress(mUndoneAction, getString(R.string.progress_loading)).doOnCompleted(new Action0() {
                @Override
                public void call() {
                    onCompleteWithProgress();
                }
            }).doOnError(new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    onCompleteWithProgress();
                }
            }).subscribe(MyObservers.empty());
            // Clears the snackbar held in mLastSnackbar, so the next action skips the onHide call
            // in performActions.
            mLastSnackbar.first.clear();
        }

        @Override
        public void onHide() {
            // Same clearing when the snackbar goes away without undo, which ends the undo chance
            // for that action.
            mLastSnackbar.first.clear();
        }
    }
}
