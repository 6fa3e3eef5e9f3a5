/*
 * Drives the edit screen of one check item: actions from the fragment update the in-memory
 * CheckItemViewModel, and each change is saved through an ItemManager observable subscribed with
 * an empty observer. Picker screens are started with request codes, and their results come back
 * through onActivityResult. That method turns a result into a (type, attachment) pair with
 * makeAttachModel, applies the pair to the model on the UI thread, then adds or removes the stored
 * attachment. The assign sheet sends its choice into that same path as request code 1110. Edits
 * set the model's changed flag, and onBackPressed reads it to decide whether to hand the model to
 * the fragment's result listener.
 */
package com.symezo.android.ui.controllers;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Pair;

import com.symezo.android.AppManager;
import com.symezo.android.api.models.AttachmentModel;
import com.symezo.android.db.rows.CompanyProfileRow;
import com.symezo.android.managers.ItemManager;
import com.symezo.android.ui.activities.BaseActivity;
import com.symezo.android.ui.activities.CheckListActivity;
import com.symezo.android.ui.activities.DatePickerActivity;
import com.symezo.android.ui.activities.ItemActivity;
import com.symezo.android.ui.activities.ReminderSettingsActivity;
import com.symezo.android.ui.activities.RtaHistoryActivity;
import com.symezo.android.ui.dialogs.AddLinkDialog;
import com.symezo.android.ui.fragments.AssignBottomSheetDialogFragment;
import com.symezo.android.ui.fragments.BaseFragment;
import com.symezo.android.ui.fragments.CheckItemFragment;
import com.symezo.android.ui.models.AddressModel;
import com.symezo.android.ui.models.AttachModel;
import com.symezo.android.ui.models.CheckItemModel;
import com.symezo.android.ui.models.CheckItemViewModel;
import com.symezo.android.ui.models.CollaborationModel;
import com.symezo.android.ui.models.DateTimeViewModel;
import com.symezo.android.ui.models.ItemCommentViewModel;
import com.symezo.android.ui.models.ItemViewModel;
import com.symezo.android.ui.models.ProfileListsModel;
import com.symezo.android.utils.GsonInstance;
import com.symezo.android.utils.KeyboardUtil;
import com.symezo.android.utils.MyObservers;
import com.symezo.android.utils.attachments.AttachmentHelper;

import java.util.Collections;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.joda.time.DateTime;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Bound to a CheckItemFragment and also its adapter listener, so checkbox toggles in the checklist
 * arrive at onCheckChangedClick.
 */
public class FragmentCheckItemController extends ItemController implements CheckItemFragment.CheckItemAdapterListener {

    /**
     * The fragment given to the base constructor, kept with its concrete type for the calls only
     * CheckItemFragment offers: bottom sheets, pending permission codes, the menu and the result
     * listener.
     */
    private CheckItemFragment mCheckItemFragment;

    public FragmentCheckItemController(BaseActivity activity, BaseFragment fragment) {
        super(activity, fragment);
        // The cast throws ClassCastException for any other fragment type, so this controller can
        // only be built for a CheckItemFragment.
        mCheckItemFragment = (CheckItemFragment) fragment;
    }

    /**
     * Narrows the base model's type. Every getModel() call in this class relies on the base
     * controller holding a CheckItemViewModel, or the cast fails.
     */
    @Override
    public CheckItemViewModel getModel() {
        return (CheckItemViewModel) super.getModel();
    }

    /**
     * Maps a finished picker's request code and result intent to an attachment type and a newly
     * built AttachModel. A request code not listed leaves the type at 0 and the attachment null,
     * and onActivityResult then passes the result to the document helper and saves nothing.
     * Example: code 2003 with a long extra gives type 20 and a due-date attachment.
     */
    private Pair<Integer, AttachModel> makeAttachModel(int requestCode, Intent data) {
        int type = 0;
        AttachModel attach = null;
        switch (requestCode) {
            case 1108:
                type = 7;
                attach = AttachmentHelper.makeUiModelFromUri(data.getData(), getModel().getId(), getModel().isAttachesEmpty(), type);
                break;

            case 1107:
                type = 4;
                attach = AttachmentHelper.makeContact(data.getData(), getModel().getId(), getModel().isAttachesEmpty());
                break;

            case 1106:
                type = 10;
                AddressModel address = data.getParcelableExtra("com.symezo.android.Extra.RESULT_EXTRA");
                attach = AttachmentHelper.makeLocation(address, getModel().getId(), getModel().isAttachesEmpty());
                break;

            case 2001:
                type = 9;
                DateTimeViewModel dateTime = data.getParcelableExtra("com.symezo.android.Extra.RESULT_EXTRA");
                // The reminder's title comes from extractTitle on the item content.
                attach = AttachmentHelper.makeReminder(dateTime, ItemManager.extractTitle(getModel().getContent()), getModel().isAttachesEmpty());
                // An existing reminder is passed with the new one to
                // updateReminderWithCustomFields. A first reminder is used as built.
                AttachModel reminder = getModel().getReminder();
                if (reminder != null) {
                    AttachmentHelper.updateReminderWithCustomFields(reminder, attach);
                }
                break;

            case 2002:
                type = 24;
                DateTimeViewModel recurringTask = data.getParcelableExtra("com.symezo.android.Extra.RESULT_EXTRA");
                attach = AttachmentHelper.makeRecurringTask(recurringTask, ItemManager.extractTitle(getModel().getContent()));
                break;

            case 2003:
                type = 20;
                // Defaulting to the current time means a result without the extra still yields a
                // due date, set to now.
                long dueDate = data.getLongExtra("com.symezo.android.Extra.RESULT_EXTRA", DateTime.now().getMillis());
                // Null content becomes an empty string for the due-date text, while the title
                // still comes from extractTitle on the raw content.
                attach = AttachmentHelper.makeDueDate(dueDate, getModel().getContent() != null ? getModel().getContent().toString() : "",
                        ItemManager.extractTitle(getModel().getContent()));
                break;

            case 1110:
                // This is the only case that checks data for null. A null collaboration returns
                // type 21 with a null attachment, and the persistence step then removes both the
                // type 21 and the type 28 attachments.
                CollaborationModel collaborationModel = null;
                if (data != null) {
                    collaborationModel = data.getParcelableExtra("com.symezo.android.Extra.RESULT_EXTRA");
                }
                if (collaborationModel != null) {
                    // isRole chooses between a role attachment (type 28) from the role's server id
                    // and name, and a person assignment (type 21) from the recipient's server id,
                    // email and names.
                    if (collaborationModel.isRole()) {
                        type = 28;
                    } else {
                        type = 21;
                    }
                    if (collaborationModel.isRole()) {
                        attach = AttachmentHelper.makeRole(collaborationModel.getRoleServerId(), collaborationModel.getRoleName());
                    } else {
                        attach = AttachmentHelper.makeAssign(collaborationModel.getRecipientServerId(), collaborationModel.getRecipientEmail(),
                                collaborationModel.getRecipientFirstName(), collaborationModel.getRecipientLastName());
                    }
                } else {
                    // no result: the assign attachment is removed
                    type = 21;
                }
                break;
        }
        // first holds the type and second the attachment, which may be null.
        return new Pair<>(type, attach);
    }

    /**
     * Results other than RESULT_OK are ignored. Code 1111 comes back from the checklist editor.
     * Every other code runs a bound Observable in three steps: build the pair, apply it to the
     * model on the UI thread, then persist it.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1111) {
                ItemViewModel checkList = null;
                if (data != null) {
                    checkList = data.getParcelableExtra("com.symezo.android.Extra.RESULT_EXTRA");
                }
                // A checklist with no non-empty items counts as a deletion, so onDeleteChecklist
                // removes it from storage and clears it from the model.
                if (checkList != null && checkList.hasNotEmptyCheckItems()) {
                    getModel().setCheckListItem(checkList);
                    // The checklist just set on the model is saved, with true as the second
                    // argument.
                    ItemManager.saveObservable(getModel().getCheckListItem(), true).subscribe(MyObservers.<Void>empty());
                } else {
                    onDeleteChecklist();
                }
            } else {
                bind(Observable.create(new Observable.OnSubscribe<Pair<Integer, AttachModel>>() {
                    @Override
                    public void call(Subscriber<? super Pair<Integer, AttachModel>> subscriber) {
                        // The pair is built once and emitted once, so the UI step and the
                        // persistence step work on the same AttachModel object.
                        final Pair<Integer, AttachModel> pair = makeAttachModel(requestCode, data);
                        subscriber.onNext(pair);
                        subscriber.onCompleted();
                    }
                }).doOnNext(new Action1<Pair<Integer, AttachModel>>() {
                    @Override
                    public void call(final Pair<Integer, AttachModel> pair) {
                        final Activity activity = getActivity();
                        // Without an activity the model update is skipped, but the flatMap step
                        // below still persists the change.
                        if (activity != null) {
                            // update the UI model on the main thread
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // runOnUiThread posts the Runnable when it is called off the
                                    // main thread, so this update may run after the persistence
                                    // step has started.
                                    int type = pair.first;
                                    AttachModel attach = pair.second;
                                    // Types 21 and 28 are mutually exclusive, so setting one
                                    // clears the other in the model. Analytics counts an
                                    // assignment only when neither existed before. The changed
                                    // model is reported back to the list on the way back.
                                    getModel().setChanged(true);
                                    switch (type) {
                                        // addAttach is this class's override. It adds the
                                        // attachment to the list, records analytics by type and
                                        // starts its own save.
                                        case 4:
                                        case 7:
                                        case 10:
                                            addAttach(attach);
                                            break;

                                        // Replaces any existing reminder. Among the date types,
                                        // only the reminder reports an attachment to analytics
                                        // here.
                                        case 9:
                                            getModel().updateReminder(attach);
                                            AppManager.getAnalytics().addGdlAttachment(type);
                                            break;
                                        case 24:
                                            getModel().updateRecurringTask(attach);
                                            break;
                                        case 20:
                                            getModel().updateDueDate(attach);
                                            break;
                                        case 21:
                                            // The analytics check comes before the updates,
                                            // because updateAssign with a non-null attachment sets
                                            // one of the two again.
                                            if (getModel().getAssign() == null && getModel().getRole() == null) {
                                                AppManager.getAnalytics().addGdlAssign();
                                            }
                                            getModel().updateRole(null);
                                            getModel().updateAssign(attach);
                                            break;
                                        case 28:
                                            if (getModel().getAssign() == null && getModel().getRole() == null) {
                                                AppManager.getAnalytics().addGdlAssign();
                                            }
                                            getModel().updateAssign(null);
                                            getModel().updateRole(attach);
                                            break;
                                        // Type 0, meaning a request code that makeAttachModel does
                                        // not handle, goes to the document helper with the
                                        // original arguments.
                                        default:
                                            mDocumentHelper.onActivityResult(getActivity(), requestCode, resultCode, data);
                                            break;
                                    }
                                }
                            });
                        }
                    }
                }).flatMap(new Func1<Pair<Integer, AttachModel>, Observable<?>>() {
                    @Override
                    public Observable<?> call(final Pair<Integer, AttachModel> pair) {
                        // persist the attachment change; assign and role exclude each other
                        int type = pair.first;
                        AttachModel attach = pair.second;
                        Observable<Void> observable;
                        // Types 0 and 4 emit a single null and persist nothing here. For the other
                        // types, a null attachment means removal by item id and type. Example: the
                        // assign sheet returns no collaboration, so type 21 is removed.
                        if (type != 0 && type != 4) {
                            if (attach != null) {
                                observable = ItemManager.addAttachmentObservable(getModel(), attach);
                            } else {
                                observable = ItemManager.removeAttachmentObservable(getModel().getId(), type);
                            }
                            // The opposite type is 28 for 21 and 21 for 28. concatMap runs that
                            // removal once for each item the first observable emits, after it
                            // emits.
                            if (type == 21 || type == 28) {
                                observable = observable.concatMap(new Func1<Void, Observable<Void>>() {
                                    @Override
                                    public Observable<Void> call(Void aVoid) {
                                        return ItemManager.removeAttachmentObservable(getModel().getId(), type == 21 ? 28 : 21);
                                    }
                                });
                            }
                        } else {
                            observable = Observable.just(null);
                        }
                        return observable;
                    }
                })).subscribe(MyObservers.<Object>empty());
            }
        }
    }

    /**
     * Empty or null text is stored as null rather than an empty string. The changed flag makes
     * onBackPressed report the model.
     */
    @Override
    public void onContentChange(CharSequence contentToSave) {
        getModel().setContent(!TextUtils.isEmpty(contentToSave) ? contentToSave.toString() : null);
        getModel().setChanged(true);
    }

    /**
     * Sends navigation through the activity's own back handling instead of finishing directly.
     */
    public void onNavigationButton() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /**
     * The keyboard is hidden after the attachment chooser is shown, so it does not cover the
     * chooser.
     */
    public void onAddAttach() {
        mCheckItemFragment.showAddAttachmentsView();
        KeyboardUtil.hide(getActivity());
    }

    @Override
    public void onAddAttach(int attach) {
        // The bottom sheet is hidden before the base controller handles the chosen attachment
        // kind.
        mCheckItemFragment.hideBottomSheetView();
        super.onAddAttach(attach);
    }

    /**
     * Has two paths. If the activity was opened with the push-assign action, it navigates up to
     * ItemActivity for this item's parent. Otherwise a changed model is passed to the fragment's
     * result listener, if one is set. It returns true on both paths.
     */
    public boolean onBackPressed() {
        if (getActivity() != null && "com.symezo.android.Action.PUSH_ASSIGN".equals(getActivity().getIntent().getAction())) {
            ItemViewModel parent = new ItemViewModel();
            // The parent is loaded by local id through the UI data provider and copied into a
            // fresh ItemViewModel.
            parent.readItem(AppManager.getInstance().getUIDataProvider().getItemByLocalId(getModel().getParentId()));

            Intent intent = NavUtils.getParentActivityIntent(getActivity());
            intent = ItemActivity.populateIntent(getActivity(), intent, parent);
            // When NavUtils reports that the up target is not in the current task, a new task is
            // built with the parent stack. Otherwise it navigates up within the existing task.
            if (NavUtils.shouldUpRecreateTask(getActivity(), intent)) {
                TaskStackBuilder.create(getActivity())
                        .addNextIntentWithParentStack(intent)
                        .startActivities();
            } else {
                NavUtils.navigateUpTo(getActivity(), intent);
            }

        } else {
            if (getModel() != null && getModel().isChanged()) {
                CheckItemFragment.ResultListener resultListener = mCheckItemFragment.getResultListener();
                if (resultListener != null) {
                    resultListener.onResult(getModel());
                }
            }
        }
        return true;
    }

    /**
     * Stores a pending permission code on the fragment before the base request runs: type 0 maps
     * to 8, 1 to 5, 2 to 6 and 3 to 9. Example: type 2 stores 6.
     */
    @Override
    protected void requestWriteExternalStorage(int type) {
        // remember which action to continue once the permission result arrives
        int pendingPermissionCode = -1;
        switch (type) {
            case 0:
                pendingPermissionCode = 8;
                break;

            case 1:
                pendingPermissionCode = 5;
                break;

            case 2:
                pendingPermissionCode = 6;
                break;

            case 3:
                pendingPermissionCode = 9;
                break;
        }
        // The -1 marker means other types leave the fragment's pending code as it was.
        if (pendingPermissionCode != -1) {
            mCheckItemFragment.setPendingPermissionCode(pendingPermissionCode);
        }
        super.requestWriteExternalStorage(type);
    }

    @Override
    public void onPrioritize(boolean isPrioritize) {
        super.onPrioritize(isPrioritize);
        // The options menu is prepared again after the base handling, so it shows the new priority
        // state.
        onPrepareOptionsMenu(mCheckItemFragment.getMenu());
    }

    @Override
    protected void requestReadContacts() {
        // remember which action to continue once the permission result arrives
        int pendingPermissionCode = 2;
        // Code 2 is stored before the base request, in the same order as the storage permission
        // path.
        mCheckItemFragment.setPendingPermissionCode(pendingPermissionCode);
        super.requestReadContacts();
    }

    /**
     * Collects profile ids through a create/doOnNext chain with subscribeOn on the io scheduler.
     * The item owner's id is always first, and for company items it is followed by each profile id
     * stored for the current company. Example: a company with two profiles gives a three-element
     * array. The sheet's choice re-enters onActivityResult as code 1110.
     */
    @Override
    public void onAssign() {
        //
        // expand to avoid mainthread request
        //
        Observable.create(new Observable.OnSubscribe<Pair<Boolean, Long[]>>() {
            @Override
            public void call(Subscriber<? super Pair<Boolean, Long[]>> subscriber) {
                Long[] ids = new Long[]{mCheckItemFragment.getModel().getOwnerId()};
                boolean company = getModel().isCompanyItem();
                if (company) {
                    // Looks up CompanyProfileRow entries by the current company id. The keys of
                    // the returned map are taken as profile ids.
                    Set<String> companyIdList = AppManager.getInstance().getUIDataProvider().get(CompanyProfileRow.class, Collections.singleton(String.valueOf(ProfileListsModel.getInstance().getCompanyId())), "company_profiles_company_id", "company_profiles_profile_id").keySet();
                    // The array has one extra slot, at index 0, for the owner id.
                    ids = new Long[companyIdList.size() + 1];
                    ids[0] = mCheckItemFragment.getModel().getOwnerId();
                    int i = 1;
                    for (String s : companyIdList) {
                        // Long.parseLong throws NumberFormatException if a key is not numeric.
                        ids[i++] = Long.parseLong(s);
                    }
                }
                subscriber.onNext(new Pair<>(company, ids));
                subscriber.onCompleted();
            }
        }).doOnNext(new Action1<Pair<Boolean, Long[]>>() {
            @Override
            public void call(Pair<Boolean, Long[]> info) {
                // Reads the owner, parent and assignee name from the fragment's model. toPrimitive
                // unboxes the ids into a long array for the sheet.
                AssignBottomSheetDialogFragment assignBottomSheetDialogFragment = AssignBottomSheetDialogFragment.newInstance(mCheckItemFragment.getModel().getParentId(), ArrayUtils.toPrimitive(info.second), mCheckItemFragment.getModel().getAssignName(), info.first);
                assignBottomSheetDialogFragment.setListener(new AssignBottomSheetDialogFragment.AssignResultListener() {
                    @Override
                    public void onResult(CollaborationModel collaboration) {
                        // Wraps the collaboration in a new intent so it goes through the same
                        // handling as picker results. A null collaboration becomes a removal.
                        onActivityResult(1110, Activity.RESULT_OK, new Intent().putExtra("com.symezo.android.Extra.RESULT_EXTRA", collaboration));
                    }
                });
                assignBottomSheetDialogFragment.show(getFragment().getFragmentManager(), AssignBottomSheetDialogFragment.TAG);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(MyObservers.<Object>empty());
    }

    /**
     * With no model, builds a new type 2 child item one level below this one, owned by the current
     * profile. Its path is this item's path plus its id and a slash: path "1/" and id 7 give
     * "1/7/". Name and content use the same string resource. Created and updated times are equal.
     * The result returns as code 1111.
     */
    @Override
    public void onEditCheckList(ItemViewModel model) {
        if (model == null) {
            model = new ItemViewModel();
            model.setOwnerId(ProfileListsModel.getInstance().getProfileId());
            model.setParentId(getModel().getId());
            model.setRootParentId(getModel().getRootParentId());
            model.setType(2);
            model.setName(getString(2131296340));
            model.setContent(getString(2131296340));
            model.setLevel(getModel().getLevel() + 1);
            model.setPath(getModel().getPath() + getModel().getId() + "/");
            model.setCreatedAt(DateTime.now().getMillis());
            model.setUpdatedAt(model.getCreatedAt());
        }
        getFragment().startActivityForResult(CheckListActivity.getIntent(getActivity(), model), 1111);
    }

    @Override
    public void onDeleteChecklist() {
        // Storage is deleted only if a checklist exists, but the model's checklist is cleared in
        // every case.
        ItemViewModel checkList = getModel().getCheckListItem();
        if (checkList != null) {
            ItemManager.deleteObservable(checkList.getId()).subscribe(MyObservers.<Void>empty());
        }
        getModel().setCheckListItem(null);
    }

    @Override
    public void onDueDate() {
        // The picker opens at the existing due date, or at now if there is none. The result
        // returns as code 2003.
        long dueDateMillis = getModel().getDueDate() != null ? getModel().getDueDateMillis() : DateTime.now().getMillis();
        getFragment().startActivityForResult(DatePickerActivity.getIntent(getActivity(), dueDateMillis), 2003);
    }

    @Override
    public void onDeleteDueDate() {
        // The model is cleared first, then the type 20 attachment is removed from storage. The
        // reminder (9) and recurring task (24) deletions below work the same way.
        getModel().updateDueDate(null);
        ItemManager.removeAttachmentObservable(getModel().getId(), 20).subscribe(MyObservers.<Void>empty());
    }

    @Override
    public void onReminder() {
        // If a reminder exists, its JSON data is decoded into millis, recurring type and rule and
        // passed with its id, so the settings screen edits it. Without one, the screen opens
        // empty. Both ways return as code 2001.
        AttachModel attach = getModel().getReminder();
        if (attach == null) {
            getFragment().startActivityForResult(ReminderSettingsActivity.getIntent(getActivity()), 2001);
        } else {
            final AttachmentModel.DateTimeData dateTimeData = GsonInstance.get().fromJson(attach.getData(), AttachmentModel.DateTimeData.class);
            getFragment().startActivityForResult(ReminderSettingsActivity.getIntent(getActivity(), new DateTimeViewModel(attach.getId(), dateTimeData.getMillis(), dateTimeData.getRecurringType(), dateTimeData.getRecurringRule())), 2001);
        }
    }

    @Override
    public void onDeleteReminder() {
        getModel().updateReminder(null);
        ItemManager.removeAttachmentObservable(getModel().getId(), 9).subscribe(MyObservers.<Void>empty());
    }

    @Override
    public void onRecurringTask() {
        // Does nothing without an activity. An existing recurring task is decoded the same way as
        // a reminder, and a title string is passed. The result returns as code 2002.
        BaseActivity activity = getActivity();
        if (activity != null) {
            DateTimeViewModel recurringTask = null;
            AttachModel attachModel = getModel().getRecurringTask();
            if (attachModel != null) {
                AttachmentModel.RecurringTaskData recurringTaskData = GsonInstance.get().fromJson(attachModel.getData(), AttachmentModel.RecurringTaskData.class);
                recurringTask = new DateTimeViewModel(attachModel.getId(), recurringTaskData.getMillis(), recurringTaskData.getRecurringType(), recurringTaskData.getRecurringRule());
            }
            getFragment().startActivityForResult(ReminderSettingsActivity.getIntent(getActivity(), recurringTask, AppManager.getString(2131296793)), 2002);
        }
    }

    @Override
    public void onDeleteRecurringTask() {
        getModel().updateRecurringTask(null);
        ItemManager.removeAttachmentObservable(getModel().getId(), 24).subscribe(MyObservers.<Void>empty());
    }

    @Override
    public void onAddLink() {
        // The dialog emits a flag with a (name, url) pair. Only a true flag creates a link,
        // through addAttach, which also records analytics and saves.
        AddLinkDialog.addLink(getActivity()).doOnNext(new Action1<Pair<Boolean, Pair<String, String>>>() {
            @Override
            public void call(Pair<Boolean, Pair<String, String>> booleanPairPair) {
                if (booleanPairPair.first) {
                    AttachModel attach = AttachmentHelper.makeLink(booleanPairPair.second.first, booleanPairPair.second.second);
                    addAttach(attach);
                }
            }
        }).subscribe(MyObservers.<Object>empty());
    }

    @Override
    public void onEditLink(final AttachModel attachModel) {
        // Prefills the dialog with the link's name and the url stored in its JSON data.
        AddLinkDialog.editLink(getActivity(), attachModel.getName(), attachModel.data(AttachmentModel.LinkData.class).link.url)
                .doOnNext(new Action1<Pair<Boolean, Pair<String, String>>>() {
                    @Override
                    public void call(Pair<Boolean, Pair<String, String>> booleanPairPair) {
                        if (booleanPairPair.first) {
                            // The existing AttachModel is changed in place: new JSON data with the
                            // url from second.second, and the name from second.first. It is passed
                            // as both the old and new attachment to updateAttach, then saved.
                            AttachmentModel.LinkData linkData = new AttachmentModel.LinkData();
                            AttachmentModel.Link link = new AttachmentModel.Link();
                            link.url = booleanPairPair.second.second;
                            linkData.link = link;
                            attachModel.setData(linkData.toJson());
                            attachModel.setName(booleanPairPair.second.first);
                            updateAttach(attachModel, attachModel);
                            ItemManager.addAttachmentObservable(getModel(), attachModel).subscribe(MyObservers.<Void>empty());
                        }
                    }
                }).subscribe(MyObservers.<Object>empty());
    }

    @Override
    public void onDeleteLink(AttachModel attachModel) {
        // Only the base removeAttach runs here. This class starts no separate storage call.
        removeAttach(attachModel);
    }

    @Override
    public void onRtaHistory() {
        BaseActivity activity = getActivity();
        if (activity != null) {
            // Opens the history screen for this item's id, only while an activity is present.
            RtaHistoryActivity.start(activity, getModel().getId());
        }
    }

    public void onAddComment(ItemCommentViewModel commentViewModel) {
        // The model is updated first, then the comment is stored. Deletion below follows the same
        // order.
        getModel().addComment(commentViewModel);
        ItemManager.addCommentObservable(commentViewModel).subscribe(MyObservers.<Void>empty());
    }

    public void onDeleteComment(ItemCommentViewModel commentViewModel) {
        getModel().deleteComment(commentViewModel);
        ItemManager.deleteCommentObservable(commentViewModel).subscribe(MyObservers.<Void>empty());
    }

    @Override
    public void onDeleteAssign() {
        // Assignment and role are exclusive, so both are cleared. concat runs the type 21 removal
        // before the type 28 removal.
        getModel().updateRole(null);
        getModel().updateAssign(null);
        bind(Observable.concat(ItemManager.removeAttachmentObservable(getModel().getId(), 21),
                ItemManager.removeAttachmentObservable(getModel().getId(), 28))).subscribe(MyObservers.<Object>empty());
    }

    @Override
    protected void addAttach(AttachModel attach) {
        // The base list update runs first, then analytics records the attachment type, then the
        // save starts.
        super.addAttach(attach);
        AppManager.getAnalytics().addGdlAttachment(attach.getType());
        ItemManager.addAttachmentObservable(getModel(), attach).subscribe(MyObservers.<Void>empty());
    }

    @Override
    public void onCheckChangedClick(CheckItemModel checkItem, boolean checked) {
        // A toggle is ignored when the item has no checklist. Otherwise the model changes first,
        // and then storage is updated by the check item's id.
        ItemViewModel checkList = getModel().getCheckListItem();
        if (checkList != null) {
            checkList.checkChange(checkItem, checked);
            ItemManager.changeCheckObservable(checkItem.getId(), checked).subscribe(MyObservers.<Void>empty());
        }
    }
}
