/*
 * Controller behind the item editing fragment. It turns fragment callbacks (check items, color,
 * priority, done state, password, attachments, menus) into model updates and saves, and routes
 * each activity result to a handler by its request code. It also opens the check item detail and
 * checklist settings screens and handles what they send back. While setSyncInProgress(true) is in
 * effect, several handlers also record their latest values in mUnsavedChanges.
 * applyUnsyncChangesObservable later writes those values back onto the model, clears them and
 * calls onSave. setModel must receive a model before the handlers run, since nearly all of them
 * read getModel(); the controller also registers itself as that model's observer.
 */
package com.symezo.android.ui.controllers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.symezo.android.AppManager;
import com.symezo.android.managers.ItemManager;
import com.symezo.android.ui.activities.BaseActivity;
import com.symezo.android.ui.activities.CheckItemActivity;
import com.symezo.android.ui.activities.ChecklistSettingsActivity;
import com.symezo.android.ui.dialogs.ConfirmDialog;
import com.symezo.android.ui.fragments.BaseFragment;
import com.symezo.android.ui.fragments.ItemFragment;
import com.symezo.android.ui.models.AddressModel;
import com.symezo.android.ui.models.AttachModel;
import com.symezo.android.ui.models.CheckItemModel;
import com.symezo.android.ui.models.CheckItemViewModel;
import com.symezo.android.ui.models.CollaborationModel;
import com.symezo.android.ui.models.ItemViewModel;
import com.symezo.android.ui.models.interfaces.ModelObserver;
import com.symezo.android.ui.models.interfaces.ObservableModel;
import com.symezo.android.ui.views.ColorMenuView;
import com.symezo.android.ui.views.PopupMenuView;
import com.symezo.android.utils.CryptUtils;
import com.symezo.android.utils.KeyboardUtil;
import com.symezo.android.utils.MyObservers;
import com.symezo.android.utils.Strings;
import com.symezo.android.utils.SystemUtils;
import com.symezo.android.utils.attachments.AttachmentHelper;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class FragmentItemController extends ItemController implements ModelObserver, PopupMenuView.ViewListener {

    /**
     * Values recorded during a sync, keyed by the change ids used below: 14 done, 15 prioritized,
     * 16 password, 17 color, 21 list of removed collaborators, 25 parent id, 26 content. Values
     * are stored as Object, so readers cast by key; a second put on the same key keeps only the
     * latest value.
     */
    private SparseArray<Object> mUnsavedChanges = new SparseArray<>();
    /**
     * Check item whose detail screen is open. It is set only after the save in onOpenDetails
     * succeeds, read by the 1110 result and cleared once that result's save emits; if that save
     * fails it stays set.
     */
    private CheckItemModel mPendingCheckItemModel;

    /**
     * Same fragment the base class holds, cast once so ItemFragment-only calls (menu, loaders,
     * bottom sheet, recycler view) are available.
     */
    private ItemFragment mItemFragment;
    private boolean mSyncInProgress;

    /**
     * The fragment passed in must be an ItemFragment, otherwise the cast throws
     * ClassCastException.
     */
    public FragmentItemController(BaseActivity activity, BaseFragment fragment) {
        super(activity, fragment);
        mItemFragment = (ItemFragment) fragment;
    }

    @Override
    public void setModel(ObservableModel model) {
        super.setModel(model);
        if (model != null) {
            // Each attachment's downloading flag is refreshed from the remote storage manager, and
            // change 20 is sent with that attachment so it can be redrawn; attachments still
            // downloading are passed again to onDownloadAttachClick with false.
            for (AttachModel attach : getModel().getAttachments()) {
                attach.setDownloading(AppManager.getInstance().getRemoteStorageManager().isDownloading(attach.getUrl()));
                getModel().notifyChange(20, attach);
                if (attach.isDownloading()) {
                    onDownloadAttachClick(attach, false);
                }
            }
            // Registered after the loop, so the change 20 notifications above never reach this
            // controller's onModelChanged, which handles only change 11.
            getModel().registerObserver(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 2001 and 2003 go to the base class; any code not listed here goes to
        // mDocumentHelper.
        switch (requestCode) {
            case 1105:
                if (data != null) {
                    boolean isShared = data.getBooleanExtra("com.symezo.android.Extra.RESULT_EXTRA", false);
                    // The share flag is written only when it differs; loader 2 is initialised even
                    // when no data came back.
                    if (mItemFragment.getModel().isShared() != isShared) {
                        mItemFragment.getModel().setIsShared(isShared);
                    }
                }
                mItemFragment.getLoaderManager().initLoader(2, null, mItemFragment);
                break;
            case 1106:
                AddressModel addressModel = null;
                // On OK the current location attachment is removed first, so the item keeps at
                // most one; if no address was returned, the old location is simply removed and
                // nothing is added.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        addressModel = data.getParcelableExtra("com.symezo.android.Extra.RESULT_EXTRA");
                    }
                    if (getModel().getLocation() != null) {
                        removeAttach(getModel().getLocation());
                    }
                    if (addressModel != null) {
                        addAttach(AttachmentHelper.makeLocation(addressModel, getModel().getId(), getModel().isAttachesEmpty()));
                    }
                }
                break;
            case 1107:
                if (resultCode == Activity.RESULT_OK) {
                    // The contact attachment is built from the returned URI on the io scheduler,
                    // then added on the main thread; the observer is empty, so any failure is
                    // dropped.
                    FragmentItemController.this.bind(
                            Observable.create(new Observable.OnSubscribe<AttachModel>() {
                                @Override
                                public void call(Subscriber<? super AttachModel> subscriber) {
                                    AttachModel attachModel = AttachmentHelper.makeContact(data.getData(), FragmentItemController.this.getModel().getId(), FragmentItemController.this.getModel().isAttachesEmpty());
                                    subscriber.onNext(attachModel);
                                    subscriber.onCompleted();
                                }
                            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()))
                            .doOnNext(new Action1<AttachModel>() {
                                @Override
                                public void call(AttachModel attachModel) {
                                    FragmentItemController.this.addAttach(attachModel);
                                }
                            }).subscribe(MyObservers.<AttachModel>empty());
                }

                break;
            case 1108:
                if (resultCode == Activity.RESULT_OK) {
                    final Uri uri = data.getData();
                    // The picked URI becomes an attachment model, created with type argument 7.
                    addAttach(AttachmentHelper.makeUiModelFromUri(uri, getModel().getId(), getModel().isAttachesEmpty(),
                            7));
                }
                break;
            case 1109:
                if (data != null) {
                    // If the extra is missing, the current parent id is the fallback, so
                    // onMoveConfirm receives the parent the item already has.
                    long parentId = data.getLongExtra("com.symezo.android.Extra.RESULT_EXTRA", getModel().getParentId());
                    onMoveConfirm(parentId);
                }
                break;
            case 1110:
                if (data != null && mPendingCheckItemModel != null) {
                    CheckItemViewModel checkItem = data.getParcelableExtra("com.symezo.android.Extra.RESULT_EXTRA");
                    // The edited fields are copied from the returned CheckItemViewModel onto the
                    // pending check item; for comments only the count is kept, not the list.
                    mPendingCheckItemModel.setText(checkItem.getContent());
                    mPendingCheckItemModel.setPrioritized(checkItem.isPrioritized());
                    mPendingCheckItemModel.setPrioritizedAt(checkItem.getPrioritizedAt());
                    mPendingCheckItemModel.setAttachments(checkItem.getAllAttachmentModels());
                    mPendingCheckItemModel.setComments(checkItem.getItemComments().size());

                    // Loader 3 is destroyed before the save and restarted only in onNext, after
                    // the pending item is cleared; change 11 refreshes the toolbar through
                    // onModelChanged.
                    mItemFragment.getLoaderManager().destroyLoader(3);
                    getModel().notifyChange(11);
                    save(false).subscribe(new Observer<ItemViewModel>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Timber.e(e.getMessage());
                        }

                        @Override
                        public void onNext(ItemViewModel itemViewModel) {
                            mPendingCheckItemModel = null;
                            mItemFragment.getLoaderManager().restartLoader(3, null, mItemFragment);
                        }
                    });
                }
                break;
            case 1111:
                if (data != null) {
                    ItemViewModel itemViewModel = data.getParcelableExtra("com.symezo.android.Extra.RESULT_EXTRA");
                    // Logotype, background and rto come from the model returned by the settings
                    // screen.
                    getModel().updateLogotype(itemViewModel.getLogotype());
                    getModel().updateBackground(itemViewModel.getBackground());
                    getModel().updateRto(itemViewModel.getRto());
                }
                break;
            case 2001:
            case 2003:
                super.onActivityResult(requestCode, resultCode, data);
                break;
            case 2004:
                getFragment().getLoaderManager().restartLoader(0, null, mItemFragment);
                break;
            default:
                mDocumentHelper.onActivityResult(getActivity(), requestCode, resultCode, data);
        }
    }

    @Override
    public void onCheckChangedClick(CheckItemModel model, boolean checked) {
        // Checking a check item that holds its own checklist is refused while none of its children
        // are done: change 48 is sent with the item and a snackbar is shown, and the base handler
        // is skipped. Example: a nested list with 0 of 3 done is refused; with 1 of 3 done, the
        // base handler runs.
        if (checked && model.hasChecklistInside() && model.getChecklistDoneChildCount() < 1) {
            getModel().notifyChange(48, model);
            snackbar(getString(2131296468));
        } else {
            super.onCheckChangedClick(model, checked);
        }
    }

    @Override
    public void onContentFocus(boolean isNeedShow) {
        super.onContentFocus(isNeedShow);
    }

    @Override
    public void onDone(boolean checked) {
        // The base applies the change, then the menu is prepared again to reflect the new state;
        // during a sync the value is also kept so it can be applied again afterwards.
        // onPrioritize, onProtectChanged, onContentChange and onMoveConfirm follow the same
        // pattern.
        super.onDone(checked);
        onPrepareOptionsMenu(mItemFragment.getMenu());

        if (mSyncInProgress) {
            mUnsavedChanges.put(14, checked);
        }
    }

    @Override
    public void onPrioritize(boolean isPrioritized) {
        super.onPrioritize(isPrioritized);
        onPrepareOptionsMenu(mItemFragment.getMenu());

        if (mSyncInProgress) {
            mUnsavedChanges.put(15, isPrioritized);
        }
    }

    @Override
    protected void onColorMenuItemSelected(MenuItem item) {
        super.onColorMenuItemSelected(item);
        // Read after super, so this is the newly selected color used for both the menu view and
        // the recorded change.
        int color = getModel().getColor();
        if (item.getActionView() instanceof ColorMenuView) {
            ((ColorMenuView) item.getActionView()).setType(getModel().getType()).setColor(color);
        }
        // The menu is closed before it is prepared again; onPrepareOptionsMenu is still called
        // when the menu is null.
        Menu menu = mItemFragment.getMenu();
        if (menu != null) {
            menu.close();
        }
        onPrepareOptionsMenu(menu);

        if (mSyncInProgress) {
            mUnsavedChanges.put(17, color);
        }
    }

    @Override
    protected void onProtectChanged(String password) {
        super.onProtectChanged(password);
        onPrepareOptionsMenu(mItemFragment.getMenu());

        if (mSyncInProgress) {
            mUnsavedChanges.put(16, password);
        }
    }

    @Override
    public void onContentChange(CharSequence text) {
        super.onContentChange(text);
        if (mSyncInProgress) {
            mUnsavedChanges.put(26, text);
        }
    }

    @Override
    public void onEditableChange() {
        super.onEditableChange();
        getModel().setContentEditable(true);
    }

    @Override
    protected void onMoveConfirm(Long targetId) {
        super.onMoveConfirm(targetId);
        if (mSyncInProgress) {
            mUnsavedChanges.put(25, targetId);
        }
    }

    @Override
    public void onRemoveCollaborator(CollaborationModel model) {
        super.onRemoveCollaborator(model);
        // Removed collaborators build up in one list under key 21 instead of being overwritten;
        // the list is created and appended only when the key is absent.
        if (mSyncInProgress) {
            List<CollaborationModel> list;
            if (mUnsavedChanges.indexOfKey(21) > -1) {
                list = (List<CollaborationModel>) mUnsavedChanges.get(21);
            } else {
                list = new ArrayList<>();
                mUnsavedChanges.append(21, list);
            }
            list.add(model);
        }
    }

    @Override
    public void onOpenDetails(final CheckItemModel model) {
        super.onOpenDetails(model);
        final BaseActivity activity = getActivity();
        if (null != activity) {
            final BaseFragment fragment = getFragment();
            if (null != fragment) {
                // A check item with empty text only triggers a toast. Otherwise the item is saved
                // first, and CheckItemActivity opens under request 1110 only after the save emits,
                // so a failed save opens nothing.
                if (TextUtils.isEmpty(model.getText())) {
                    fragment.toast(AppManager.getString(2131296817));
                } else {
                    save(true).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Timber.e(e, "Failed to save item");
                        }

                        @Override
                        public void onNext(Object o) {
                            mPendingCheckItemModel = model;
                            // The position comes from indexOf, which is -1 if the model is not in
                            // the current check list.
                            fragment.startActivityForResult(CheckItemActivity.getIntent(activity,
                                    getModel().getCheckList().indexOf(model),
                                    model.getId(),
                                    model.getServerId(),
                                    getModel().getId(),
                                    getModel().getOwnerId(),
                                    model.getText() != null ? model.getText().toString() : null,
                                    getModel().getSharePermission(),
                                    model.isPrioritized(),
                                    model.getPrioritizedAt(),
                                    getModel().getRootParentId()),
                                    1110);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onSettingsClick() {
        super.onSettingsClick();
        final BaseActivity activity = getActivity();
        if (null != activity) {
            final BaseFragment fragment = getFragment();
            if (null != fragment) {
                // Settings open only when at least one check item has text, and only after a
                // successful save; the result returns as 1111.
                if (!getModel().hasNotEmptyCheckItems()) {
                    fragment.toast(AppManager.getString(2131296817));
                } else {
                    save(true).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Timber.e(e, "Failed to save item");
                        }

                        @Override
                        public void onNext(Object o) {
                            fragment.startActivityForResult(
                                    ChecklistSettingsActivity.getIntent(activity, getModel()),
                                    1111);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onCheckItemFocusLost(CheckItemModel model) {
        super.onCheckItemFocusLost(model);
        // A new check item with text is saved. Any item whose text is empty, new or not, is
        // removed. An existing item with text needs no further action.
        if (model.isNew() && !TextUtils.isEmpty(model.getText())) {
            save(true).subscribe(MyObservers.<ItemViewModel>empty());
        } else if (TextUtils.isEmpty(model.getText()))
            onRemoveCheckItem(model);
    }

    @Override
    public void onCheckItemRemoved() {
        super.onCheckItemRemoved();
        save(true).subscribe(MyObservers.<ItemViewModel>empty());
    }

    @Override
    public void onCheckItemBackDeleted(CheckItemModel model) {
        // Deleting with backspace removes an empty check item only when others remain, so this
        // path never empties the list.
        if (TextUtils.isEmpty(model.getText()) && getModel().getCheckList().size() > 1) {
            getModel().removeCheck(model);
        }
    }

    public void onSave() {
        final Activity activity = getActivity();
        if (null != activity) {
            KeyboardUtil.hide(getActivity());

            final ItemViewModel model = getModel();
            // An item whose id is 0 or less is closed right after save is subscribed, without
            // waiting for it. An item that already has an id stays open: focus is cleared and the
            // bottom sheet hidden at once, while the title, flags and toolbar update in the save
            // callbacks.
            final boolean finishAfterSave = model.getId() <= 0;
            save(true).subscribe(new Observer<ItemViewModel>() {
                @Override
                public void onCompleted() {
                    if (!finishAfterSave) {
                        mItemFragment.updateToolbarView(model);
                        model.setCheckListChanged();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    Timber.e(e, "Failed to save item");
                }

                @Override
                public void onNext(ItemViewModel item) {
                    if (!finishAfterSave) {
                        model.setChanged(false);
                        model.setContentEditable(false);
                        model.setTitle(model.getName());
                    }
                }
            });

            if (!finishAfterSave) {
                getModel().setRequestFocus(false, false);
                mItemFragment.hideBottomSheetView();
            } else {
                getActivity().finish();
            }
        }
    }

    @Override
    protected void onSaved() {
        // Same view cleanup as the existing-item branch of onSave.
        getModel().setRequestFocus(false, false);
        mItemFragment.hideBottomSheetView();
    }

    public void onNavigationButton() {
        Activity activity = getActivity();
        if (null != activity) {
            activity.onBackPressed();
        }
    }

    public void onAddAttach() {
        mItemFragment.showAddAttachmentsView();
        KeyboardUtil.hide(getActivity());
    }

    @Override
    public void onAddAttach(int type) {
        mItemFragment.hideBottomSheetView();
        super.onAddAttach(type);
    }

    @Override
    public void onRefresh() {
        // Reloads the fragment from the current model, with true as the second argument.
        mItemFragment.updateItem(getModel(), true);
    }

    @Override
    protected void onDeleteConfirm() {
        super.onDeleteConfirm();
        final Activity activity = getActivity();
        if (null != activity) {
            // The changed flag is cleared before the activity finishes.
            getModel().setChanged(false);
            activity.finish();
        }
    }

    /**
     * Returns true only when there is nothing to handle, telling the caller to go ahead with the
     * default back action. Content being edited with changes asks to discard; other unsaved
     * changes are saved and the activity finishes without waiting for the save.
     */
    public boolean onBackPressed() {
        boolean result = false;
        if (getModel() != null && getModel().isContentEditable() && getModel().isChanged()) {
            ConfirmDialog.confirm(getActivity(), getString(2131296506), "")
                    .subscribe(makeOnDiscardObserver());
        } else if (getModel() != null && (getModel().isChanged() || getModel().isCheckListChanged())) {
            Activity activity = getActivity();
            if (null != activity) {
                KeyboardUtil.hide(getActivity());
                save(true).subscribe(new Observer<ItemViewModel>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.e(e, "Failed to save item");
                    }

                    @Override
                    public void onNext(ItemViewModel item) {
                    }
                });
                getActivity().finish();
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * The activity finishes only when the dialog emits true; errors and a false answer leave it
     * open.
     */
    private Observer<? super Boolean> makeOnDiscardObserver() {
        return new Observer<Boolean>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Boolean result) {
                if (result) {
                    final Activity activity = getActivity();
                    if (null != activity) {
                        activity.finish();
                    }
                }
            }
        };
    }

    public void onUpdateStatusBar(int color) {
        final BaseActivity activity = getActivity();
        if (null != activity) {
            activity.setStatusBarColor(color);
        }
    }

    @Override
    public void onCheckItemAdded(int newItemPos) {
        super.onCheckItemAdded(newItemPos);
        // Analytics receives the check list size after the new item was added.
        AppManager.getAnalytics().createGdlTask(getModel().getCheckList().size());
        scrollToItem(newItemPos);
    }

    @Override
    public void onReminderAdded(int position) {
        scrollToItem(position);
    }

    /**
     * Scrolls only when the target is outside the fully visible range. Example: first fully
     * visible position 5 and target 2 with a translucent status bar gives
     * scrollToPositionWithOffset(2, statusBarHeight), so the item is not under the status bar;
     * last fully visible 10 and target 12 gives a plain scroll to 12. The layout manager must be a
     * LinearLayoutManager.
     */
    private void scrollToItem(int position) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) mItemFragment.getRecyclerView().getLayoutManager();
        if (layoutManager.findFirstCompletelyVisibleItemPosition() > position) {
            if (SystemUtils.isStatusTranslucent(getActivity())) {
                layoutManager.scrollToPositionWithOffset(position, SystemUtils.getStatusBarHeight());
            } else {
                layoutManager.scrollToPosition(position);
            }
        } else if (layoutManager.findLastCompletelyVisibleItemPosition() < position) {
            mItemFragment.getRecyclerView().scrollToPosition(position);
        }
    }

    @Override
    public void showShareMenu() {
        KeyboardUtil.hide(getActivity());
        mItemFragment.showCollaborateView();
    }

    @Override
    protected void initColorMenuItem(MenuItem item) {
        super.initColorMenuItem(item);
        if (item.getActionView() instanceof ColorMenuView) {
            final ColorMenuView colorMenuView = ((ColorMenuView) item.getActionView());
            // The color view is enabled only when the model can be edited; a click opens its popup
            // using the menu item and the clicked view.
            colorMenuView.setEnabled(getModel().isCanEdit());
            colorMenuView.setType(getModel().getType())
                    .setColor(getModel().getColor())
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            colorMenuView.showPopup(item, v);
                        }
                    });
        }
    }

    /**
     * Controls whether the handlers above record their values in mUnsavedChanges.
     */
    public void setSyncInProgress(boolean syncInProgress) {
        mSyncInProgress = syncInProgress;
    }

    public Observable<ItemViewModel> applyUnsyncChangesObservable() {
        // With nothing recorded, the current model is emitted at once and onSave is not called.
        // Otherwise the recorded values are applied on the io scheduler, completion is emitted
        // without an item, and onSave runs on the main thread from doOnCompleted.
        return (mUnsavedChanges.size() == 0) ? Observable.just(getModel()) : Observable.create(new Observable.OnSubscribe<ItemViewModel>() {
            @Override
            public void call(Subscriber<? super ItemViewModel> subscriber) {
                final ItemViewModel model = getModel();
                // The fragment is detached as an observer while the setters run and attached again
                // after the changes are cleared.
                unregisterObserver(mItemFragment);
                for (int i = 0; i < mUnsavedChanges.size(); i++) {
                    int key = mUnsavedChanges.keyAt(i);
                    switch (key) {
                        case 14:
                            setUnsavedDone(model);
                            break;
                        case 16:
                            setUnsavedPassword(model);
                            break;
                        case 17:
                            setUnsavedColor(model);
                            break;
                        case 15:
                            setUnsavedPriority(model);
                            break;
                        case 25:
                            setUnsavedParent(model);
                            break;
                        case 26:
                            setUnsavedContent(model);
                            break;
                    }
                }
                // After the changes are applied, the model is flagged as changed and the record is
                // emptied, so the same changes are not applied twice.
                model.setChanged(true);
                mUnsavedChanges.clear();
                registerObserver(mItemFragment);
                subscriber.onCompleted();
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        onSave();
                    }
                });
    }

    private void setUnsavedPriority(ItemViewModel model) {
        boolean isPrioritized = (boolean) mUnsavedChanges.get(15);
        model.setPrioritized(isPrioritized);
        // Prioritizing stamps the current time in milliseconds, and unprioritizing writes 0;
        // setUnsavedDone treats archiveAt the same way.
        model.setPrioritizedAt(isPrioritized ? DateTime.now().getMillis() : 0);
    }

    private void setUnsavedColor(ItemViewModel model) {
        model.setColor((int) mUnsavedChanges.get(17));
    }

    private void setUnsavedDone(ItemViewModel model) {
        boolean is_done = (boolean) mUnsavedChanges.get(14);
        model.setDone(is_done);
        model.setArchiveAt(is_done ? DateTime.now().getMillis() : 0);
    }

    private void setUnsavedPassword(ItemViewModel model) {
        String password = (String) mUnsavedChanges.get(16);
        // The password is stored together with its SHA1 hash, computed here from the recorded
        // value.
        model.setPassword(password, CryptUtils.SHA1(password));
    }

    private void setUnsavedContent(ItemViewModel model) {
        model.setContent((CharSequence) mUnsavedChanges.get(26));
    }

    private void setUnsavedParent(ItemViewModel model) {
        model.setParentId((Long) mUnsavedChanges.get(25));
    }

    @Override
    protected void requestWriteExternalStorage(int actionCode) {
        // Maps the action code to a pending permission code kept on the fragment, for example 1
        // becomes 5 and 3 becomes 9. Codes outside 0 to 3 leave the pending code unchanged, and
        // the base request still runs in every case.
        int code = -1;
        switch (actionCode) {
            case 0:
                code = 8;
                break;
            case 1:
                code = 5;
                break;
            case 2:
                code = 6;
                break;
            case 3:
                code = 9;
                break;
            default:
                break;
        }
        if (code != -1) {
            mItemFragment.setPendingPermissionCode(code);
        }
        super.requestWriteExternalStorage(actionCode);
    }

    @Override
    protected void requestReadContacts() {
        mItemFragment.setPendingPermissionCode(2);
        super.requestReadContacts();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        return onOptionsItemSelected(menuItem, getFragment());
    }

    @Override
    public void prepareMenu(Menu menu) {
        onPrepareOptionsMenu(menu);
    }

    @Override
    protected void addAttach(AttachModel newAttach) {
        // For an enhanced model, a type 10 attachment goes to addLocation and bypasses the base
        // method. Then an item with no id (0 or less) is saved as a whole, but a plain item is
        // saved only if its content is non-empty after trimHtml. An item with an id sends just the
        // new attachment through ItemManager.
        if(getModel().isEnhanced() && newAttach.getType() == 10) {
            getModel().addLocation(newAttach);
        }else {
            super.addAttach(newAttach);
        }
        if (getModel().getId() <= 0) {
            if (!getModel().isItem() || !TextUtils.isEmpty(Strings.trimHtml(getModel().getContent())))
                save(false).subscribe(MyObservers.<ItemViewModel>empty());
        } else {
            ItemManager.addAttachmentObservable(getModel(), newAttach).subscribe(MyObservers.empty());
        }
    }

    @Override
    public void onModelChanged(int actionId, Object payload) {
        // Only change 11 is handled, and it refreshes the toolbar from the model.
        switch (actionId) {
            case 11:
                if (null != mItemFragment) {
                    mItemFragment.updateToolbarView(getModel());
                }
                break;
        }
    }

    @Override
    public void onModelChanged(Object payload) {

    }

    @Override
    protected void onFreezed() {
        super.onFreezed();
        // After the base handling, loader 0 restarts to reload the item.
        getFragment().getLoaderManager().restartLoader(0, null, mItemFragment);
    }
}
