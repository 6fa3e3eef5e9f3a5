/*
 * Applies item edits to the local database first, stamps the changed rows with sync values, and
 * then asks the account to start a sync so the changes reach the server. Most public methods wrap
 * this work in RxJava Observables that run on the IO or computation scheduler and deliver on the
 * Android main thread; some set no scheduler and run wherever the subscriber subscribes. The main
 * save path runs updateItemRow, then updateCheckList, updateAttachments and updateCollaborations,
 * then updateCalendarEvents, and finally requestSync. updateItemRow must come first because it
 * writes the item's local id into the model, and the child rows are stored under that id. Other
 * groups of methods handle moves and trash, password checks, publishing and sharing, comments,
 * notifications, run history and roles, several of them calling the server API directly. The only
 * static state is LOCK_SAVE, which keeps the Observable-wrapped item saves from running at the
 * same time.
 */
package com.symezo.android.managers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Patterns;

import com.symezo.android.App;
import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.account.SymezoAccount;
import com.symezo.android.api.SymezoApiImpl;
import com.symezo.android.api.exceptions.ApiException;
import com.symezo.android.api.models.AddToAccountModel;
import com.symezo.android.api.models.AttachmentModel;
import com.symezo.android.api.models.ItemCommentModel;
import com.symezo.android.api.models.ItemModel;
import com.symezo.android.api.models.ProfileModel;
import com.symezo.android.api.models.ProtectResponseModel;
import com.symezo.android.api.models.PublishModel;
import com.symezo.android.api.models.RoleModel;
import com.symezo.android.api.models.RtaHistoryItemModel;
import com.symezo.android.api.models.UserNotificationModel;
import com.symezo.android.commons.Constants;
import com.symezo.android.db.Contract;
import com.symezo.android.db.dataproviders.SyncDataProvider;
import com.symezo.android.db.dataproviders.UIDataProvider;
import com.symezo.android.db.rows.AttachmentRow;
import com.symezo.android.db.rows.CollaborationRow;
import com.symezo.android.db.rows.CompanyRow;
import com.symezo.android.db.rows.ItemCommentRow;
import com.symezo.android.db.rows.ItemRow;
import com.symezo.android.db.rows.ProfileRow;
import com.symezo.android.db.rows.RoleRow;
import com.symezo.android.db.rows.RtaEventRow;
import com.symezo.android.db.rows.RtaHistoryItemRow;
import com.symezo.android.db.rows.UserNotificationRow;
import com.symezo.android.db.utils.CursorReader;
import com.symezo.android.db.utils.CursorReaderFactory;
import com.symezo.android.ui.activities.BaseActivity;
import com.symezo.android.ui.dialogs.TextInputDialog;
import com.symezo.android.ui.models.AttachModel;
import com.symezo.android.ui.models.CheckItemModel;
import com.symezo.android.ui.models.CollaborationModel;
import com.symezo.android.ui.models.InviteModel;
import com.symezo.android.ui.models.ItemCommentViewModel;
import com.symezo.android.ui.models.ItemShareModel;
import com.symezo.android.ui.models.ItemViewModel;
import com.symezo.android.ui.models.ProfileListsModel;
import com.symezo.android.ui.models.RoleViewModel;
import com.symezo.android.utils.Colors;
import com.symezo.android.utils.CryptUtils;
import com.symezo.android.utils.HtmlUtils;
import com.symezo.android.utils.MyObservers;
import com.symezo.android.utils.NetworkUtils;
import com.symezo.android.utils.Objects;
import com.symezo.android.utils.Strings;
import com.symezo.android.utils.ToolbarUtils;
import com.symezo.android.utils.attachments.AttachmentHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Manager for {@link ItemViewModel}
 *
 * @see ItemRow
 */
public class ItemManager {

    /**
     * Checks or unchecks item and make request sync
     *
     * @param id          item id
     * @param isDone      flag
     * @param requestSync performs requestSync?
     */
    public static void changeCheck(long id, boolean isDone, boolean requestSync) {
        // Writes through the UI data provider with a partial ContentValues, so only the done flag,
        // archive time and sync column of the row change; every other column keeps its stored
        // value.
        UIDataProvider dataProvider = AppManager.getInstance().getUIDataProvider();

        // Update dbItem (will update UI)
        ContentValues cv = new ContentValues();
        cv.put("item_done", isDone);
        // The archive time is set only when the item is marked done; unchecking resets
        // item_archive_at to 0, so an item that is reopened loses its archive timestamp.
        cv.put("item_archive_at", isDone? DateTime.now().getMillis() : 0);
        // The sync column gets the fixed value 2 here, not a value combined with what the row
        // already held; changeCheckObservable passes requestSync false, so in that path no sync is
        // requested at all.
        cv.put("sync", 2);
        dataProvider.updateItemById(id, cv);

        // Request sync
        if (requestSync) {
            requestSync(false);
        }
    }

    /**
     * Monitor held by the saveObservable wrappers around the full and light item saves, so two
     * such saves on IO threads cannot interleave their reads and writes of items, check items and
     * attachments. Calling save directly from other code does not take this lock.
     */
    private static final Object LOCK_SAVE = new Object();

    /**
     * Writes all editable flat fields of one item at once and then requests a delayed sync. The
     * prioritized and archive times are set to the current clock only when the matching flag is
     * true, and to 0 otherwise, so clearing a flag also clears its time.
     */
    public static void save(long id, String name, boolean prioritized, boolean done, int color) {
        UIDataProvider dataProvider = AppManager.getInstance().getUIDataProvider();

        // Update dbItem (will update UI)
        ContentValues cv = new ContentValues();
        cv.put("item_color", color);
        cv.put("item_name", name);
        cv.put("item_prioritized", prioritized);
        cv.put("item_prioritized_at", prioritized ? System.currentTimeMillis() : 0);
        cv.put("item_done", done);
        cv.put("item_archive_at", done ? System.currentTimeMillis() : 0);
        // A fixed sync constant is written for this bulk edit; it is assigned as is, not ORed with
        // the row's earlier sync value.
        cv.put("sync", 2307);
        dataProvider.updateItemById(id, cv);

        // Request sync
        requestSync(true);
    }

    /**
     * Replaces the assignment attachment of an item: the first live attachment of type 21 is
     * stamped with sync Integer.MIN_VALUE, then, when assign is given, a new row is built from it
     * and created. Passing null only clears the old assignment. No scheduler is set, so the
     * database work runs where the subscriber subscribes.
     */
    public static Observable<Void> updateAssignObservable(final long ownerId, final long itemId,
                                                          final AttachModel assign) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                UIDataProvider dataProvider = AppManager.getInstance().getUIDataProvider();

                // Loads every attachment row of the item keyed by local _id; when several live
                // type-21 rows exist, the first one the map yields is taken.
                Map<String, AttachmentRow> attachmentRows = dataProvider.get(AttachmentRow.class,
                        Collections.singletonList(String.valueOf(itemId)),
                        "attach_item_id",
                        "_id");

                AttachmentRow oldAssign = null;

                for (AttachmentRow row : attachmentRows.values()) {
                    // Rows already stamped with Integer.MIN_VALUE fail the greater-than test, so
                    // an assignment cleared earlier is never picked again.
                    if (row.getType() == 21 && row.getSync() > Integer.MIN_VALUE) {
                        oldAssign = row;
                        break;
                    }
                }

                if (oldAssign != null) {
                    // The old row is updated in place with the Integer.MIN_VALUE stamp rather than
                    // deleted in this method.
                    oldAssign.setSync(Integer.MIN_VALUE);
                    dataProvider.update(Collections.singletonList(oldAssign));
                }

                if (assign != null) {
                    AttachmentRow row = makeAttachRow(assign, ownerId, itemId);
                    dataProvider.create(row);
                }

                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Writes the assignment of a check item back to its live type-21 attachment, or creates that
     * row when none is live. The model's assign must not be null on either branch, since its data
     * is read in both. When the check item is open and has a role, the assignee inside the data is
     * first replaced by whoever holds that role elsewhere in the parent's checklist.
     */
    public static Observable<Void> updateCompletedByObservable(final long parentId, final CheckItemModel model) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {

                long ownerId = model.getOwnerId();
                long itemId = model.getId();
                AttachModel assign = model.getAssign();

                UIDataProvider dataProvider = AppManager.getInstance().getUIDataProvider();

                Map<String, AttachmentRow> attachmentRows = dataProvider.get(AttachmentRow.class,
                        Collections.singletonList(String.valueOf(itemId)),
                        "attach_item_id",
                        "_id");

                AttachmentRow oldAssign = null;

                for (AttachmentRow row : attachmentRows.values()) {
                    if (row.getType() == 21 && row.getSync() > Integer.MIN_VALUE) {
                        oldAssign = row;
                        break;
                    }
                }

                if (oldAssign != null) {
                    // Only open items with a role are re-pointed; done items keep the assignee
                    // already stored in their model.
                    if (!model.isDone() && model.getRole() != null) {
                        AttachmentModel.AssignData.Assign actualAssign = getActualAssignForRole(parentId,
                                AttachmentHelper.getRoleId(model.getRole()));

                        // The assign JSON is parsed, patched and serialised back into the caller's
                        // AttachModel, so the caller sees the new assignee as well. When
                        // getActualAssignForRole finds no holder it returns null and the assignee
                        // in the data becomes null.
                        AttachmentModel.AssignData assignData = AttachmentModel.AssignData.fromJson(assign.getData());
                        assignData.assign = actualAssign;
                        assign.setData(assignData.toJson());
                    }

                    oldAssign.setData(assign.getData());
                    oldAssign.setUpdatedAt(assign.getUpdatedAt());
                    // Sync is set to 1 rather than ORed, so any other value pending on this row is
                    // replaced by 1.
                    oldAssign.setSync(1L);
                    dataProvider.update(Collections.singletonList(oldAssign));
                } else {
                    // Without a live assignment row a new one is created from the model, even for
                    // done items.
                    oldAssign = makeAttachRow(assign, ownerId, itemId);
                    dataProvider.create(oldAssign);
                }

                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Finds, among the parent's checklist items that are not done, the first with a type-28
     * attachment whose role id equals roleId, then returns the assign object from that same item's
     * type-21 attachment. Returns null when no open item has the role or the matching item has no
     * type-21 attachment. Example: open items 5 and 7, item 7 holds role 3 and a type-21
     * attachment, so a lookup for role 3 returns item 7's assign object.
     */
    private static AttachmentModel.AssignData.Assign getActualAssignForRole(long parentId, long roleId) {
        UIDataProvider dataProvider = AppManager.getInstance().getUIDataProvider();
        CursorReaderFactory readerFactory = AppManager.getInstance().getReaderFactory();

        List<ItemRow> checkListRows = readerFactory.reader(ItemRow.class)
                .toList(dataProvider.getCheckListByLocalId(parentId));

        // Done items are left out of the id set, so a role held only by finished items is not
        // found.
        Set<String> itemsIds = new HashSet<>();

        for (ItemRow row : checkListRows) {
            if (!row.isDone()) {
                itemsIds.add(String.valueOf(row.getId()));
            }
        }

        List<AttachmentRow> attachmentRows = readerFactory.reader(AttachmentRow.class)
                .toList(dataProvider.getAttachmentListByItemsLocalIds(itemsIds.toArray(new String[0])));

        // 0 stands for no match; the second pass only runs for a positive local item id.
        long actualItemId = 0;

        for (AttachmentRow row : attachmentRows) {
            // Role data is parsed from JSON only for type-28 rows; other attachment types are
            // passed over.
            if (row.getType() == 28) {
                AttachmentModel.RoleData roleData = AttachmentModel.RoleData.fromJson(row.getData());
                if (roleData.getId() == roleId) {
                    actualItemId = row.getItemId();
                    break;
                }
            }
        }

        AttachmentModel.AssignData assignData = null;
        if (actualItemId > 0) {
            for (AttachmentRow row : attachmentRows) {
                if (row.getType() == 21 && row.getItemId() == actualItemId) {
                    assignData = AttachmentModel.AssignData.fromJson(row.getData());
                    break;
                }
            }
        }

        return assignData != null ? assignData.assign : null;
    }

    /**
     * Deferred wrapper around changeCheck that never requests a sync, leaving that to whatever is
     * chained after it; no scheduler is set here either.
     */
    public static Observable<Void> changeCheckObservable(final long id, final boolean isDone) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                changeCheck(id, isDone, false);

                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Records a check or uncheck event for an item only when getRtoByItemLocalId returns at least
     * one row for the parent; otherwise nothing is stored. The event holds the item's local and
     * server ids, the current profile's local and server ids, the checked flag and the current
     * time, with server id 0 when the item row cannot be read.
     */
    public static Observable<Void> createRtaEventObservable(final long itemId,
                                                            final long parentItemId,
                                                            final boolean checked) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                UIDataProvider dataProvider = AppManager.getInstance().getUIDataProvider();

                // The cursor is used only to test whether any row exists for the parent, then
                // closed below.
                Cursor cursor = dataProvider.getRtoByItemLocalId(parentItemId);

                if (cursor != null && cursor.getCount() > 0) {
                    ItemRow item = dataProvider.get(itemId, ItemRow.class);
                    RtaEventRow model = new RtaEventRow(itemId,
                            item != null ? item.getServerId() : 0,
                            ProfileListsModel.getInstance().getProfileId(),
                            ProfileListsModel.getInstance().getProfileServerId(),
                            checked,
                            DateTime.now().getMillis());

                    dataProvider.create(model);
                }

                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Runs changePassword on the IO scheduler and emits a single null on the main thread.
     */
    public static Observable<Void> changePasswordObservable(final long id,
                                                            final String password,
                                                            final String passwordHash) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                changePassword(id, password, passwordHash);

                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Stores the given password and hash on the item row with sync 8, then requests a delayed
     * sync.
     */
    private static void changePassword(long id, String password, String passwordHash) {
        UIDataProvider dataProvider = AppManager.getInstance().getUIDataProvider();

        // Update dbItem (will update UI)
        ContentValues cv = new ContentValues();
        cv.put("item_password", password);
        cv.put("item_password_hash", passwordHash);
        cv.put("sync", 8);
        dataProvider.updateItemById(id, cv);

        requestSync(true);
    }

    /**
     * Runs the flat-field save on the IO scheduler and emits a single null on the main thread.
     */
    public static Observable<Void> saveObservable(final long id, final String name, final boolean prioritized, final boolean done, final int color) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                save(id, name, prioritized, done, color);

                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
    
    /**
     * Reads the item first and writes only when the color really changes, so picking the same
     * color again neither stamps the row with sync 2048, nor requests a sync, nor logs the
     * analytics event. The item must exist, since its color is read without a null check.
     */
    public static Observable<Void> saveColorObservable(final long id, final int color) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                UIDataProvider dataProvider = AppManager.getInstance().getUIDataProvider();
                CursorReaderFactory readerFactory = AppManager.getInstance().getReaderFactory();

                ItemRow item = readerFactory.reader(ItemRow.class)
                        .first(dataProvider.getItemByLocalId(id));

                if (item.getColor() != color) {
                    // Update dbItem (will update UI)
                    ContentValues cv = new ContentValues();
                    cv.put("item_color", color);
                    cv.put("sync", 2048);
                    dataProvider.updateItemById(id, cv);

                    // Request sync
                    requestSync(true);

                    AppManager.getAnalytics().changeElementColor();
                }

                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Defaults to a save that is not a template copy and whose sync request uses a delay.
     */
    public static Observable<ItemViewModel> saveObservable(final ItemViewModel item, final boolean onlyItem, final boolean requestSync) {
        return saveObservable(item, onlyItem, requestSync, false);
    }

    /**
     * Defaults withDelay to true, so the sync after the save is requested with a delay.
     */
    public static Observable<ItemViewModel> saveObservable(final ItemViewModel item, final boolean onlyItem,
                                                           final boolean requestSync, final boolean asTemplate) {
        return saveObservable(item, onlyItem, requestSync, asTemplate, true);
    }

    /**
     * Full-item save run on IO under LOCK_SAVE; it emits the same ItemViewModel that was passed
     * in, now carrying the local ids written by the helpers. isNew is read before the Observable
     * is subscribed, so it reflects the model as it was before save assigned an id.
     */
    public static Observable<ItemViewModel> saveObservable(final ItemViewModel item, final boolean onlyItem,
                                                           final boolean requestSync, final boolean asTemplate,
                                                           final boolean withDelay) {

        final boolean isNew = item.isNew();
        return Observable.create(new Observable.OnSubscribe<ItemViewModel>() {
            @Override
            public void call(Subscriber<? super ItemViewModel> subscriber) {
                ItemViewModel savedItem;
                synchronized (LOCK_SAVE) {
                    savedItem = save(item, onlyItem, requestSync, asTemplate, withDelay);
                }

                subscriber.onNext(savedItem);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<ItemViewModel>() {
                    @Override
                    public void call(ItemViewModel savedItem) {
                        // updateItemRow sets the id to -1 when it deletes an item that was saved
                        // empty, so such saves log no new-item event; a template copy is always
                        // counted as new.
                        if ((isNew && savedItem.getId() >= 0) || asTemplate) {
                            AppManager.getAnalytics().newItem();
                        }

                        // Creating a template is logged only for models that were new before the
                        // save.
                        if (isNew && savedItem.isTemplate()) {
                            AppManager.getAnalytics().createTemplate();
                        }
                    }
                });
    }

    /**
     * Same wrapper for the light save(ItemViewModel, boolean) path, also serialised by LOCK_SAVE
     * and delivered on the main thread; unlike the full wrapper, template copies are not counted
     * here.
     */
    public static Observable<ItemViewModel> saveObservable(final ItemViewModel item, final boolean requestSync) {
        final boolean isNew = item.isNew();
        return Observable.create(new Observable.OnSubscribe<ItemViewModel>() {
            @Override
            public void call(Subscriber<? super ItemViewModel> subscriber) {
                ItemViewModel savedItem;
                synchronized (LOCK_SAVE) {
                    savedItem = save(item, requestSync);
                }

                subscriber.onNext(savedItem);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<ItemViewModel>() {
                    @Override
                    public void call(ItemViewModel savedItem) {
                        if (isNew && savedItem.getId() >= 0) {
                            AppManager.getAnalytics().newItem();
                        }

                        if (isNew && savedItem.isTemplate()) {
                            AppManager.getAnalytics().createTemplate();
                        }
                    }
                });
    }

    /**
     * Defaults to a save that is not a template copy, with a delayed sync request.
     */
    public static ItemViewModel save(ItemViewModel item, boolean onlyItem, boolean requestSync) {
        return save(item, onlyItem, requestSync, false, true);
    }

    /**
     * Saves an item and, unless onlyItem is set, its checklist, the attachments and reminders of
     * each check item, its own attachments and its collaborations. updateItemRow runs first
     * because it writes the item's local id into the model and may rewrite its type and checklist;
     * every later step stores rows under that id.
     */
    public static ItemViewModel save(ItemViewModel item, boolean onlyItem, boolean requestSync,
                                     boolean asTemplate, boolean withDelay) {
        UIDataProvider dataProvider = AppManager.getInstance().getUIDataProvider();
        // The owner profile is found by the account's server user id; its local id becomes the
        // owner of rows created during this save.
        ProfileRow ownerProfileRow = dataProvider.getProfileByServerId(AppManager.getInstance().getAccount().getUserId());

        updateItemRow(item, ownerProfileRow.getId(), onlyItem, asTemplate);        // Update Item

        if (!onlyItem) {
            // The checklist is saved before the check items' attachments so new check items
            // already have local ids; the getId() > 0 test then skips items that were not stored,
            // such as new ones with blank text.
            updateCheckList(item, ownerProfileRow.getId());       // Update CheckList
            for (CheckItemModel checkItem : item.getCheckList()) {
                if (checkItem.getId() > 0) {
                    boolean needToUpdate = updateAttachments(checkItem, ownerProfileRow.getId());
                    if (needToUpdate) {
                        ContentValues cv = new ContentValues();
                        // A check item whose attachments changed is stamped with sync 1024 through
                        // a partial ContentValues update.
                        cv.put("sync", 1024);
                        dataProvider.updateItemById(checkItem.getId(), cv);
                    }
                    // Each saved check item has its reminders reconciled against the parent's
                    // trash, done and enhanced state.
                    updateCalendarEvents(checkItem, item);
                }
            }

            // The non-short-circuit | makes sure updateCollaborations runs even when
            // updateAttachments already reported a change.
            boolean needUpdateItem = updateAttachments(item, ownerProfileRow.getId())       // Update Attachments
                    | updateCollaborations(item, ownerProfileRow);          // Update Collaborations

            if (needUpdateItem) {
                ContentValues cv = new ContentValues();
                cv.put("sync", 1024);
                dataProvider.updateItemById(item.getId(), cv);
            }
        }

        // Reminders are reconciled for the item on every save, onlyItem saves included, so a done
        // or trashed item drops its local reminders.
        updateCalendarEvents(item); // Update calendar events

        if (requestSync) {
            requestSync(withDelay);
        }

        // Returns the same model instance, now filled with local ids by the helpers.
        return item;
    }

    /**
     * Light save for edits whose attachments and reminders are handled elsewhere: the item row,
     * checklist and collaborations are always written, but attachments and reminders only for
     * items that had no local id yet. Unlike the full save, the owner comes from
     * ProfileListsModel, check items' attachments are not touched, and the sync is requested
     * without delay.
     */
    public static ItemViewModel save(ItemViewModel model, boolean requestSync) {
        UIDataProvider dataProvider = AppManager.getInstance().getUIDataProvider();
        ProfileRow ownerProfileRow = ProfileListsModel.getInstance().getProfile();

        // Read before updateItemRow, which writes the new local id into the model and would make
        // every item look existing afterwards.
        final boolean isNew = model.getId() <= 0;

        // Update Item
        updateItemRow(model, ownerProfileRow.getId(), false, false);

        // Update CheckList
        updateCheckList(model, ownerProfileRow.getId());

        // Update attachments only for new items
        boolean needUpdateItem = false;
        if (isNew) {
            needUpdateItem = updateAttachments(model, ownerProfileRow.getId());
        }

        // Update Sharing
        needUpdateItem |= updateCollaborations(model, ownerProfileRow);

        // Any attachment or collaboration change stamps the item with sync 1024.
        if (needUpdateItem) {
            ContentValues cv = new ContentValues();
            cv.put("sync", 1024);
            dataProvider.updateItemById(model.getId(), cv);
        }

        // Update calendar events
        if (isNew) {
            updateCalendarEvents(model);
        }

        // request sync?
        if (requestSync) {
            requestSync(false);
        }

        return model;
    }

    /**
     * Reconciles the item's check items with their stored child rows. Models matched by local id
     * update their row with change flags ORed into its sync; unmatched models with text become new
     * child rows; stored rows that no model keeps are deleted. New local and server ids are copied
     * back into the models after the insert.
     */
    private static void updateCheckList(ItemViewModel item, long ownerId) {
        UIDataProvider dataProvider = AppManager.getInstance().getUIDataProvider();

        Cursor cursor = dataProvider.getCheckListByLocalId(item.getId());
        // Stored child rows are keyed by local _id as a string, the same form used to look models
        // up below.
        Map<String, ItemRow> modelsInDb = AppManager.getInstance().getReaderFactory().reader(ItemRow.class)
                .toMap(cursor, "_id");

        List<CheckItemModel> models = item.getCheckList();

        Map<CheckItemModel, ItemRow> toCreate = new HashMap<>();
        List<ItemRow> toUpdate = new ArrayList<>();

        // Detect if need to update sortable rank (some ranks are duplicated)
        Collection<Integer> ranks = new ArrayList<>();
        // Ranks are kept as given unless two models share one; then every kept model is renumbered
        // 0, 1, 2 in list order. Example: ranks 4, 4, 9 become 0, 1, 2, while 3, 5, 7 stay as they
        // are.
        boolean needToUpdate = false;

        for (CheckItemModel model : models) {
            // The scan stops at the first duplicate, since one is enough to renumber the whole
            // list.
            if (ranks.contains(model.getSortableRank())) {
                needToUpdate = true;
                break;
            }
            ranks.add(model.getSortableRank());
        }

        // Prepare values
        int sortableRank = 0;
        // sortableRank only increases for models that are stored, so skipped blank items leave no
        // gap in renumbered ranks.
        for (CheckItemModel model : models) {

            int modelSortableRank = needToUpdate ? sortableRank : model.getSortableRank();
            // Removing matched rows from modelsInDb leaves only rows that no model refers to;
            // those are deleted after the loop.
            ItemRow dbItem = modelsInDb.remove(String.valueOf(model.getId()));
            if (dbItem == null) {
                // A new check item with blank text gets no row and no id.
                if (TextUtils.isEmpty(Strings.trim(model.getText()))) {
                    continue;
                }

                dbItem = new ItemRow();
                dbItem.setType(3);
                dbItem.setOwnerId(ownerId);
                dbItem.setSortableRank(modelSortableRank);
                dbItem.setName(model.getText().toString().trim());
                dbItem.setContent(model.getText().toString().trim());
                dbItem.setDone(model.isDone());
                dbItem.setArchiveAt(model.getArchiveAt());
                dbItem.setPrioritized(model.isPrioritized(), model.getPrioritizedAt());
                dbItem.setServerParentId(item.getServerId());
                dbItem.setParentId(item.getId());
                // A child path is the parent's path plus the parent id and a slash, with level one
                // deeper; a parent with path P, id 7 and level 1 gives path P + "7/" and level 2.
                dbItem.setPath(item.getPath() + item.getId() + "/");
                dbItem.setLevel(item.getLevel() + 1);
                dbItem.setCreatedAt(DateTime.now().getMillis());
                dbItem.setUpdatedAt(dbItem.getCreatedAt());
                // New child rows get the same sync constant as other rows created in this class.
                dbItem.setSync(1073741823L);

                toCreate.put(model, dbItem);
            } else {
                if (TextUtils.isEmpty(Strings.trim(model.getText()))) {
                    // An existing row whose text was cleared goes back into modelsInDb, so
                    // blanking a check item deletes its row.
                    modelsInDb.put(String.valueOf(model.getId()), dbItem);
                    continue;
                }
                // Starts from the row's pending sync value and ORs in one flag per changed field,
                // so flags from earlier unsynced edits survive. Example: a row at 0x200 whose text
                // and done state change ends at 0x200 | 0x100 | 2 = 0x302.
                long sync = dbItem.getSync();

                if (!Objects.equals(dbItem.getContent(), model.getText().toString().trim()))
                    sync |= 0x100L;

                if (!Objects.equals(dbItem.isDone(), model.isDone()))
                    sync |= 2L;

                if (!Objects.equals(dbItem.getSortableRank(), modelSortableRank))
                    sync |= 0x200L;

                if (!Objects.equals(dbItem.isPrioritized(), model.isPrioritized()))
                    sync |= 1L;


                // Every existing check item is rewritten with fresh fields and a new updatedAt,
                // whether or not a flag was added.
                dbItem.setOwnerId(ownerId);
                dbItem.setSortableRank(modelSortableRank);
                dbItem.setName(model.getText().toString().trim());
                dbItem.setContent(model.getText().toString().trim());
                dbItem.setDone(model.isDone());
                dbItem.setArchiveAt(model.getArchiveAt());
                dbItem.setPrioritized(model.isPrioritized(), model.getPrioritizedAt());
                dbItem.setSync(sync);
                dbItem.setUpdatedAt(DateTime.now().getMillis());

                toUpdate.add(dbItem);
            }

            sortableRank++;
        }

        // Update database
        dataProvider.create(toCreate.values(), false);
        dataProvider.update(toUpdate);
        // Leftover rows are deleted through deleteCheckItems rather than passed to markForRemove.
        dataProvider.deleteCheckItems(modelsInDb.values());

        for (Map.Entry<CheckItemModel, ItemRow> entry : toCreate.entrySet()) {
            CheckItemModel model = entry.getKey();
            ItemRow dbItem = entry.getValue();

            model.setId(dbItem.getId());
            model.setServerId(dbItem.getServerId());
        }
    }

    /**
     * Reconciles the item's collaborator models with stored collaborations. New models get a row
     * linked to the recipient profile by email, matched models are rewritten with sync 1 only when
     * their status changed, and stored ones that no model keeps are passed to markForRemove.
     * Returns true when anything was created, updated or marked, which makes callers stamp the
     * item with sync 1024.
     */
    private static boolean updateCollaborations(ItemViewModel item, ProfileRow ownerProfileRow) {
        UIDataProvider dataProvider = AppManager.getInstance().getUIDataProvider();

        // Profiles are made sure of first so each new collaboration can find its recipient row by
        // email; new collaborator models must therefore carry a recipient email.
        Map<String, ProfileRow> profilesInDb = updateProfiles(item);       // Update / Create collaboration profiles
        List<CollaborationModel> models = item.getCollaborators();         // current models
        // Stored collaborations are keyed by local id as a string, matching the lookups by model
        // id below.
        Map<String, CollaborationModel> modelsInDb = getCollaborators(item.getId()); // current db

        Map<CollaborationModel, CollaborationRow> toCreate = new HashMap<>();
        List<CollaborationRow> toUpdate = new ArrayList<>();

        // Prepare values
        for (CollaborationModel model : models) {
            CollaborationModel modelInDb = modelsInDb.remove(String.valueOf(model.getId()));
            if (modelInDb == null) {
                ProfileRow dbProfile = profilesInDb.get(model.getRecipientEmail());
                CollaborationRow dbCollaboration = new CollaborationRow();
                dbCollaboration.setRecipientId(dbProfile.getId());
                dbCollaboration.setItemId(item.getId());
                dbCollaboration.setOwnerId(ownerProfileRow.getId());
                // New collaborations start with status 0 and no sync value set in this method.
                dbCollaboration.setCollaborateStatus(0);
                dbCollaboration.setCompanyName(model.getCompanyName());

                toCreate.put(model, dbCollaboration);
            } else {
                if (modelInDb.getCollaborateStatus() != model.getCollaborateStatus()) {
                    CollaborationRow dbCollaboration = new CollaborationRow();
                    dbCollaboration.setId(model.getId());
                    dbCollaboration.setItemId(item.getId());
                    dbCollaboration.setCollaborateStatus(model.getCollaborateStatus());
                    dbCollaboration.setOwnerId(model.getOwnerId());
                    dbCollaboration.setRecipientId(model.getRecipientId());
                    dbCollaboration.setCompanyName(model.getCompanyName());

                    dbCollaboration.setSync(1L);
                    toUpdate.add(dbCollaboration);
                }
            }
        }

        // Update database
        dataProvider.markForRemove(Contract.Collaborations.CONTENT_URI, modelsInDb.keySet(), "_id");
        dataProvider.create(toCreate.values(), false);
        dataProvider.update(toUpdate);

        for (Map.Entry<CollaborationModel, CollaborationRow> entry : toCreate.entrySet()) {
            CollaborationModel model = entry.getKey();
            CollaborationRow dbCollaboration = entry.getValue();

            // Local ids and the values filled in by create are copied back so the models match
            // their new rows.
            model.setId(dbCollaboration.getId());
            model.setRecipientId(dbCollaboration.getRecipientId());
            model.setOwnerId(dbCollaboration.getOwnerId());
            model.setExpiresAt(dbCollaboration.getExpiresAt());
        }

        return !toUpdate.isEmpty() || !toCreate.isEmpty() || !modelsInDb.isEmpty();
    }

    /**
     * Makes sure a profile row exists for every collaborator email and returns all of them keyed
     * by email. Models without an email are ignored, and when two models share an email the later
     * one wins, so its first and last name are used for a new profile.
     */
    private static Map<String, ProfileRow> updateProfiles(ItemViewModel item) {
        UIDataProvider dataProvider = AppManager.getInstance().getUIDataProvider();

        Map<String, CollaborationModel> models = new HashMap<>();

        Collection<CollaborationModel> itemModels = item.getCollaborators();
        for (CollaborationModel model : itemModels) {
            if (!TextUtils.isEmpty(model.getRecipientEmail())) {
                models.put(model.getRecipientEmail(), model);
            }
        }

        // current profiles in base
        Map<String, ProfileRow> profilesInDb = dataProvider.get(ProfileRow.class, models.keySet(),
                "profiles_email", "profiles_email");

        // Compare and create dbProfile row

        List<ProfileRow> toCreate = new ArrayList<>();

        for (Map.Entry<String, CollaborationModel> entry : models.entrySet()) {
            ProfileRow dbProfile = profilesInDb.get(entry.getKey());
            if (dbProfile == null) {
                // create new and add to base
                ProfileRow newProfile = new ProfileRow();
                newProfile.setEmail(entry.getKey());
                newProfile.setFirstName(entry.getValue().getRecipientFirstName());
                newProfile.setLastName(entry.getValue().getRecipientLastName());

                toCreate.add(newProfile);
            }
        }

        // Update database
        dataProvider.create(toCreate, false);

        // New rows are added so the returned map covers every email, with ids as set by create.
        for (ProfileRow row : toCreate) {
            profilesInDb.put(row.getEmail(), row);
        }

        return profilesInDb;
    }

    /**
     * Reads the item's stored collaborations into models keyed by local id as a string, the key
     * form updateCollaborations removes by. Returns an empty map when the cursor is null or has no
     * rows.
     */
    private static Map<String, CollaborationModel> getCollaborators(long itemLocalId) {
        UIDataProvider dataProvider = AppManager.getInstance().getUIDataProvider();
        Map<String, CollaborationModel> modelsInDb = new HashMap<>();

        Cursor cursor = dataProvider.getCollaboratorsListByItemLocalId(itemLocalId);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                CollaborationModel model = new CollaborationModel();
                model.read(cursor);
                modelsInDb.put(String.valueOf(model.getId()), model);
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return modelsInDb;
    }

    // Return boolean --> need to sync collaboration
    private static boolean updateAttachments(long ownerId, long itemId, List<AttachModel> models) {
        UIDataProvider dataProvider = AppManager.getInstance().getUIDataProvider();
        CursorReaderFactory readerFactory = AppManager.getInstance().getReaderFactory();

        // Detect local attaches check with models
        Map<String, AttachmentRow> modelsInDb = readerFactory.reader(AttachmentRow.class)
                .toMap(dataProvider.getAttachmentListByItemLocalId(itemId), "_id");

        // Prepare values
        Map<AttachmentRow, AttachModel> toCreate = new LinkedHashMap<>();
        List<AttachmentRow> toUpdate = new ArrayList<>();
        List<AttachmentRow> allRows = new ArrayList<>();

        for (AttachModel model : models) {
            AttachmentRow dbAttachment = modelsInDb.remove(String.valueOf(model.getId()));
            if (dbAttachment == null) {
                dbAttachment = makeAttachRow(model, ownerId, itemId);
                toCreate.put(dbAttachment, model);
            } else {
                // An unchanged row still goes into toUpdate so it is written back with the main
                // flag computed below.
                if (Objects.equals(dbAttachment.getData(), model.getData()) &&
                        Objects.equals(dbAttachment.getName(), model.getName()) &&
                        Objects.equals(dbAttachment.getLocalUri(), model.getLocalUri())) {
                    toUpdate.add(dbAttachment);
                } else {
                    dbAttachment.setData(model.getData());
                    dbAttachment.setName(AttachmentHelper.getAttachmentName(itemId, model.getName()));
                    dbAttachment.setLocalUri(model.getLocalUri());
                    // Read-only attachment types get their fields updated but never the sync flag
                    // 1.
                    if (!AttachmentHelper.isReadonlyAttachment(dbAttachment.getType())) {
                        dbAttachment.setSync(dbAttachment.getSync() | 1L);
                    }
                    toUpdate.add(dbAttachment);
                }
            }

            allRows.add(dbAttachment);
        }

        // The main flag and summary are only recomputed when at least one attachment remains; an
        // item whose last attachment goes keeps its previous content list text.
        if (!allRows.isEmpty()) {

            LinkedHashMap<Integer, Integer> attachTypesCount = new LinkedHashMap<>();
            // After sorting by ATTACH_PRIORITY the first row becomes the only main attachment, and
            // counts per type are gathered in that sorted order. Example: rows of types A, A, B
            // give the map {A=2, B=1}, which getAttachesDescription turns into the content list
            // text.
            Collections.sort(allRows, Constants.Attachment.Comparators.ATTACH_PRIORITY);
            for (AttachmentRow row : allRows) {
                row.setIsMain(false);
                attachTypesCount.put(row.getType(),
                        attachTypesCount.containsKey(row.getType()) ? attachTypesCount.get(row.getType()) + 1 : 1);
            }
            allRows.iterator().next().setIsMain(true);
            String chunkList = AttachmentHelper.getAttachesDescription(attachTypesCount);

            ContentValues cv = new ContentValues();
            cv.put("item_content_list", chunkList);
            dataProvider.updateItemById(itemId, cv);
        }


        // Update database
        dataProvider.create(toCreate.keySet(), false);
        dataProvider.update(toUpdate);
        dataProvider.markForRemove(Contract.Attachments.CONTENT_URI, modelsInDb.keySet(), "_id");

        // New ids and data are copied back to the models so they match the rows as stored after
        // makeAttachRow.
        for (Map.Entry<AttachmentRow, AttachModel> entry : toCreate.entrySet()) {
            entry.getValue().setId(entry.getKey().getId());
            entry.getValue().setData(entry.getKey().getData());
        }

        return !toUpdate.isEmpty() || !toCreate.isEmpty() || !modelsInDb.isEmpty();
    }

    /**
     * Reconciles the item's full attachment list, the one returned by getAllAttachmentModels.
     */
    private static boolean updateAttachments(ItemViewModel item, long ownerId) {
        return updateAttachments(ownerId, item.getId(), item.getAllAttachmentModels());
    }

    /**
     * Check items reconcile the list returned by getAllAttaches under their own local id.
     */
    private static boolean updateAttachments(CheckItemModel item, long ownerId) {
        return updateAttachments(ownerId, item.getId(), item.getAllAttaches());
    }

    /**
     * Sorts the item's stored attachments of types 9 and 20 into those still listed among the
     * model's reminders and those to drop, then hands both groups to the attachment manager. An
     * item that is done or directly under trash drops all of them.
     */
    private static void updateCalendarEvents(ItemViewModel item) {
        UIDataProvider dataProvider = AppManager.getInstance().getUIDataProvider();
        CursorReaderFactory readerFactory = AppManager.getInstance().getReaderFactory();

        // All attaches from base for item
        Map<String, AttachmentRow> modelsInDb = dataProvider.get(AttachmentRow.class, Collections.singletonList(String.valueOf(item.getId())),
                "attach_item_id", "_id");

        // Events to sync and to delete
        List<AttachmentRow> toSyncEvents = new ArrayList<>();
        Set<AttachmentRow> toDeleteEvents = new HashSet<>();

        Map<String, AttachmentRow> calendarsInDb = new HashMap<>();
        for (Map.Entry<String, AttachmentRow> entry : modelsInDb.entrySet()) {
            if (entry.getValue().getType() == 9 || entry.getValue().getType() == 20) {
                calendarsInDb.put(entry.getKey(), entry.getValue());
            }
        }

        // Compare and create / update reminders
        if (item.getParentId() != AppManager.getInstance().getAccount().getTrashId() && !item.isDone()) {
            for (AttachModel model : item.getReminders()) {
                // Only reminders that already have a stored row are synced; a reminder model
                // without a row is neither synced nor removed here.
                AttachmentRow attachmentRow = calendarsInDb.remove(String.valueOf(model.getId()));
                if (attachmentRow != null) {
                    toSyncEvents.add(attachmentRow);
                }
            }

            toDeleteEvents.addAll(calendarsInDb.values());
        } else {
            toDeleteEvents.addAll(calendarsInDb.values());
        }

        // The item row is read again so reminders are built from what was just saved rather than
        // from the model.
        ItemRow reminderToItem = readerFactory.reader(ItemRow.class).first(dataProvider.getItemByLocalId(item.getId()));
        syncLocalCalendar(toSyncEvents, toDeleteEvents, reminderToItem);
    }

    /**
     * Same reconciliation for one check item, except that reminders are kept only while the parent
     * item is enhanced as well. The parent's trash and done state decide, not the check item's own
     * done flag.
     */
    private static void updateCalendarEvents(CheckItemModel checkItem, ItemViewModel item) {
        UIDataProvider dataProvider = AppManager.getInstance().getUIDataProvider();
        CursorReaderFactory readerFactory = AppManager.getInstance().getReaderFactory();

        // All attaches from base for item
        Map<String, AttachmentRow> modelsInDb = dataProvider.get(AttachmentRow.class, Collections.singletonList(String.valueOf(checkItem.getId())),
                "attach_item_id", "_id");


        // Events to sync and to delete
        List<AttachmentRow> toSyncEvents = new ArrayList<>();
        Set<AttachmentRow> toDeleteEvents = new HashSet<>();

        Map<String, AttachmentRow> remindersInDb = new HashMap<>();
        for (Map.Entry<String, AttachmentRow> entry : modelsInDb.entrySet()) {
            if (entry.getValue().getType() == 9 || entry.getValue().getType() == 20) {
                remindersInDb.put(entry.getKey(), entry.getValue());
            }
        }

        // Compare and create / update local_events
        if (item.getParentId() != AppManager.getInstance().getAccount().getTrashId() && !item.isDone() && item.isEnhanced()) {
            for (AttachModel model : checkItem.getReminders()) {
                AttachmentRow attachmentRow = remindersInDb.remove(String.valueOf(model.getId()));
                if (attachmentRow != null) {
                    toSyncEvents.add(attachmentRow);
                }
            }

            toDeleteEvents.addAll(remindersInDb.values());
        } else {
            toDeleteEvents.addAll(remindersInDb.values());
        }

        ItemRow reminderToItem = readerFactory.reader(ItemRow.class).first(dataProvider.getItemByLocalId(checkItem.getId()));
        syncLocalCalendar(toSyncEvents, toDeleteEvents, reminderToItem);
    }

    /**
     * Rebuilds a model from the stored item and its attachments so reminders can be reconciled
     * after a move or trash, where no edited model exists; both cursors are closed once read.
     */
    private static void updateCalendarEvents(long itemId) {
        UIDataProvider dataProvider = AppManager.getInstance().getUIDataProvider();

        ItemViewModel item = new ItemViewModel();

        Cursor cursor = dataProvider.getItemByLocalId(itemId);
        item.readItem(cursor);
        cursor.close();

        cursor = dataProvider.getAttachmentListByItemLocalId(itemId);
        item.readAttachments(cursor);
        cursor.close();

        updateCalendarEvents(item);
    }

    /**
     * Each attachment manager call is made only when its list is not empty.
     */
    private static void syncLocalCalendar(Collection<AttachmentRow> toSyncEvents,
                                          Collection<AttachmentRow> toDeleteEvents,
                                          ItemRow toItem) {
        if (!toSyncEvents.isEmpty()) {
            AppManager.getInstance().getAttachmentManager().syncLocalReminders(AppManager.getContext(), toSyncEvents, toItem);
        }

        if (!toDeleteEvents.isEmpty()) {
            AppManager.getInstance().getAttachmentManager().removeLocalReminders(AppManager.getContext(), toDeleteEvents);
        }
    }

    /**
     * Builds an unsaved attachment row from a model; the name passes through getAttachmentName
     * with the item id and createdAt is the current time. The attachment manager may add thumbnail
     * details before the row is returned, and callers do the insert.
     */
    private static AttachmentRow makeAttachRow(AttachModel attachModel, long ownerId, long itemId) {
        AttachmentRow row = new AttachmentRow();

        row.setOwnerId(ownerId);
        row.setItemId(itemId);
        row.setType(attachModel.getType());
        row.setName(AttachmentHelper.getAttachmentName(itemId, attachModel.getName()));
        row.setData(attachModel.getData());
        row.setIsMain(attachModel.isMain());
        row.setLongitude(attachModel.getLongitude());
        row.setLatitude(attachModel.getLatitude());
        row.setUrl(attachModel.getUrl());
        row.setLocalUri(attachModel.getLocalUri());
        row.setSize(attachModel.getSize());
        row.setCreatedAt(GregorianCalendar.getInstance().getTimeInMillis());

        AppManager.getInstance().getAttachmentManager().updateAttachesWithThumbs(row);

        return row;
    }

    /**
     * @param row   to change
     * @param model from which changes
     * @return {@code true} - dbAttachment row has been changed one or more arguments.
     * {@code false} - dbAttachment row hasn't changed
     */
    private static boolean updateAttachRow(AttachmentRow row, AttachModel model) {
        if (Objects.equals(row.getData(), model.getData()) &&
                Objects.equals(row.getName(), model.getName()) &&
                Objects.equals(row.getLocalUri(), model.getLocalUri())) {
            return false;
        } else {
            row.setData(model.getData());
            row.setName(AttachmentHelper.getAttachmentName(model.getItemId(), model.getName()));
            row.setLocalUri(model.getLocalUri());
            if (!AttachmentHelper.isReadonlyAttachment(row.getType())) {
                row.setSync(row.getSync() | 1L);
            }
            return true;
        }
    }

    /**
     * Turns the view model into an ItemRow and inserts or updates it. For an existing item the
     * stored row is read first and one sync bit is ORed in per differing field, so flags from
     * earlier unsynced edits are kept. It may first rewrite the model's type from its checklist,
     * and it refuses to store an item with no text, attachments or check items, deleting the
     * stored row when there was one. Afterwards the model receives the row's id, parent, level and
     * path.
     */
    private static void updateItemRow(ItemViewModel item, long ownerId, boolean onlyItem, boolean asTemplate) {
        UIDataProvider dataProvider = AppManager.getInstance().getUIDataProvider();
        CursorReader<ItemRow> reader = AppManager.getInstance().getReaderFactory().reader(ItemRow.class);

        // asTemplate forces an insert even when the model has an id, so the current model is
        // stored as a new row.
        boolean isNew = item.getId() <= 0 || asTemplate;

        ItemRow itemRow = new ItemRow();
        // The parent row is read in every case because path and level come from it, so the model's
        // parent id must point at a stored item.
        ItemRow parentRow = reader.first(dataProvider.getItemByLocalId(item.getParentId()));
        if (!isNew) {
            itemRow = reader.first(dataProvider.getItemByLocalId(item.getId()));
        }

        // For a new row the starting sync is whatever a fresh ItemRow holds.
        long sync = itemRow.getSync();


        // Only full saves of items that are not lists adjust the type from the checklist: with no
        // check items, or only blank ones, an item reporting isCheckList gets one placeholder
        // check and any other item becomes type 0; with at least one non-blank check the type
        // becomes 2. Example: checks "Milk" and "" leave only "Milk" and set type 2.
        if (!onlyItem && !item.isList()) {

            if (item.getCheckList().isEmpty()) {
                if (item.isCheckList()) {
                    item.addCheckModel(0, new CheckItemModel(AppManager.getString(R.string.new_item_text)));
                } else {
                    item.setType(0);
                }
            } else {
                boolean removeAllCheck = true;
                for (CheckItemModel check : item.getCheckList()) {
                    if (!TextUtils.isEmpty(Strings.trim(check.getText()))) {
                        removeAllCheck = false;
                    } else {
                        item.removeCheck(check, false);
                    }
                }

                if (removeAllCheck) { // all members removed
                    if (item.isCheckList()) {
                        item.addCheckModel(0, new CheckItemModel(AppManager.getString(R.string.new_item_text)));
                    } else {
                        item.setType(0);
                    }
                } else {
                    item.setType(2);
                }
            }
        }

        // Each difference ORs a bit into sync: 0x100 for content or name, 2 done, 1 priority, 0x40
        // type, 0x20 parent, 8 password, 4 share status, 0x10 publish fields, 0x800 color, 0x1000
        // enhanced, 0x2000 template. Example: a row pending 0x100 whose color and done state
        // change ends at 0x100 | 0x800 | 2 = 0x902.
        if (!Objects.equals(itemRow.getContent(), item.getContent())) sync |= 0x100L;
        if (!Objects.equals(itemRow.getName(), item.getName())) sync |= 0x100L;
        if (itemRow.isDone() != item.isDone()) sync |= 2L;
        if (itemRow.isPrioritized() != item.isPrioritized()) sync |= 1L;
        if (itemRow.getType() != item.getType()) sync |= 0x40L;
        if (itemRow.getParentId() != item.getParentId()) sync |= 0x20L;
        if (!Objects.equals(itemRow.getPassword(), item.getPassword())) sync |= 8L;
        if (itemRow.getCollaborateStatus() != item.getShareStatus()) sync |= 4L;
        // A publish link difference counts only when the model has a non-empty link; an emptied
        // link alone adds no bit unless expiry or a publish flag also differs.
        if ((StringUtils.isNotEmpty(item.getPublishLink()) && !Objects.equals(itemRow.getPublishLink(), item.getPublishLink())) ||
            !Objects.equals(itemRow.getPublishExpiredAt(), item.getPublishExpiredAt()) ||
            !Objects.equals(itemRow.isPublishEnabled(), item.isPublishEnabled()) ||
            !Objects.equals(itemRow.isPublishDownloadable(), item.isPublishDownloadable()))
            sync |= 0x10L;
        if (itemRow.getColor() != item.getColor()) sync |= 0x800L;
        if (itemRow.isEnhanced() != item.isEnhanced()) sync |= 0x1000L;
        if (itemRow.isTemplate() != item.isTemplate()) sync |= 0x2000L;

        // The owner is set only for an item without a local id; template copies of existing items
        // keep the owner of the model.
        if (item.getId() <= 0) { // new
            item.setOwnerId(ownerId);
            itemRow.setOwnerId(ownerId);
        }

        // The title is extracted from the model's content before any branch below may replace it;
        // trimHtml decides whether the content counts as empty.
        String newTitle = extractTitle(item.getContent());
        if (TextUtils.isEmpty(Strings.trimHtml(item.getContent()))) {
            List<AttachModel> attaches = item.getAllAttachments();
            List<CheckItemModel> modelsCheck = item.getCheckList();

            // Nothing worth keeping: a toast is shown and, for a stored item, its row is deleted
            // and the model id set to -1 so callers can tell it is gone; a new item is simply not
            // inserted.
            if (attaches.isEmpty() && modelsCheck.isEmpty()) {
                Timber.d("Don't save empty item!");
                AppManager.toast(AppManager.getString(R.string.new_item_empty_warn));
                if (!isNew) {
                    item.setId(-1L);
                    dataProvider.deleteItemById(itemRow.getId());
                }
                return;
            }

            // With no text the first attachment names the item, or else the fixed checklist title
            // is used; the row's stored name is replaced only when it was empty.
            if (!attaches.isEmpty()) {
                AttachModel model = attaches.iterator().next();
                newTitle = AttachmentHelper.makeItemModelNameByAttachModel(model);

                if (TextUtils.isEmpty(itemRow.getName())) {
                    itemRow.setName(newTitle);
                }
            } else if (!modelsCheck.isEmpty()) {
                newTitle = AppManager.getString(R.string.collaborate_checklist);

                if (TextUtils.isEmpty(itemRow.getName())) {
                    itemRow.setName(newTitle);
                }

                StringBuilder content = new StringBuilder(140);
                for (CheckItemModel model : modelsCheck) {
                    content.append(model.getText()).append(", ");
                    if (content.length() > 140) {
                        break;
                    }
                }
            }

            // An item without text stores its name as content.
            itemRow.setContent(itemRow.getName());
        } else {
            // With text present, an empty model name is filled from the extracted title; a given
            // name is kept, trimmed.
            if (TextUtils.isEmpty(item.getName())) {
                item.setName(newTitle);
                itemRow.setName(newTitle);
            } else {
                itemRow.setName(Strings.trim(item.getName()));
            }
        }

        // Rich content is saved as HTML and always renames both model and row to the extracted
        // title, replacing a name set by hand.
        if (item.getContent() instanceof Spannable) {

            // Rich content that is blank and yields no title gets the same empty-item handling as
            // above.
            if (TextUtils.isEmpty(Strings.trimHtml(item.getContent())) && TextUtils.isEmpty(newTitle)) {
                Timber.d("Don't save empty item!");
                AppManager.toast(AppManager.getString(R.string.new_item_empty_warn));
                if (!isNew) {
                    item.setId(-1L);
                    dataProvider.deleteItemById(itemRow.getId());
                }
                return;
            }

            if (!TextUtils.isEmpty(Strings.trimHtml(item.getContent()))) {
                itemRow.setContent(HtmlUtils.toHtml((Spanned) item.getContent()));
            }

            item.setName(newTitle);
            itemRow.setName(newTitle);
        } else {
            // Plain content is stored trimmed; empty content falls back to the name.
            if (!TextUtils.isEmpty(item.getContent())) {
                itemRow.setContent(Strings.trim(item.getContent()));
            } else {
                itemRow.setContent(itemRow.getName());
            }
        }

        if (!TextUtils.isEmpty(item.getContent()) && !item.isCheckList()) {
        }

        // Read before setParentId overwrites it; for a new row it is the parent id of a fresh
        // ItemRow.
        long oldParentId = itemRow.getParentId();
        // Parent, level and path are always recomputed from the parent row; a parent at level 1
        // with path P and id 4 gives level 2 and path P + "4/".
        itemRow.setParentId(parentRow.getId());
        itemRow.setServerParentId(parentRow.getServerId());
        itemRow.setLevel(parentRow.getLevel() + 1);
        itemRow.setPath(parentRow.getPath() + parentRow.getId() + "/");
        itemRow.setColor(item.getColor());
        itemRow.setLatitude(item.getLatitude());
        itemRow.setLongitude(item.getLongitude());
        itemRow.setType(item.getType());
        itemRow.setDone(item.isDone());
        itemRow.setArchiveAt(item.getArchiveAt());
        itemRow.setPrioritized(item.isPrioritized(), item.getPrioritizedAt());
        itemRow.setPassword(item.getPassword());
        itemRow.setPasswordHash(item.getPasswordHash());
        itemRow.setPublishLink(item.getPublishLink());
        itemRow.setPublishText(item.getPublishText());
        itemRow.setPublishExpiredAt(item.getPublishExpiredAt());
        itemRow.setPublishEnabled(item.isPublishEnabled());
        itemRow.setPublishDownloadable(item.isPublishDownloadable());
        itemRow.setEnhanced(item.isEnhanced());
        // A template copy is stored as a template even when the model is not one.
        itemRow.setTemplate(item.isTemplate() || asTemplate);

        itemRow.setUpdatedAt(DateTime.now().getMillis());
        itemRow.setSync(sync);

        // New rows are inserted with create, whose id on itemRow is copied into the model below.
        if (isNew) {
            dataProvider.create(itemRow);
        } else {
            // A changed parent goes through moveItemToList before the field update; with the same
            // parent only the fields are updated.
            if (oldParentId == item.getParentId()) {
                dataProvider.updateItemById(itemRow.getId(), itemRow);
            } else {
                // Moved first, while the row still holds its old path, so the items under it follow
                dataProvider.moveItemToList(itemRow.getId(), item.getParentId(), ownerId);
                dataProvider.updateItemById(itemRow.getId(), itemRow);
            }
        }

        // Writing back id, parent, level and path lets the checklist and attachment steps that
        // follow store child rows under the saved item.
        item.setLevel(itemRow.getLevel());
        item.setId(itemRow.getId());
        item.setParentId(itemRow.getParentId());
        item.setPath(itemRow.getPath());
    }

    /**
     * Picks a title from item content: empty content gives "", content starting with a web address
     * gives that address, and otherwise the first line, trimmed. Content that is not Spannable
     * must be a String and is read as HTML, converted to text first. Example: "Buy milk\nand eggs"
     * gives "Buy milk".
     */
    public static String extractTitle(CharSequence content) {
        String title;
        String raw;

        if (TextUtils.isEmpty(content)) {
            title = "";
        } else {
            if (content instanceof Spannable) {
                raw = content.toString();
            } else {
                raw = Html.fromHtml((String) content).toString();
            }

            // Markdown-style links and images are replaced by a space before matching; since .
            // does not cross line breaks, the greedy groups take everything from the first [ to
            // the last ) on that line, so "see [a](b) and [c](d)" becomes "see  ".
            raw = raw.replaceAll("!?\\[(.*)\\]+\\((.*)\\)", " "); // markdown link don't need
            // Non-breaking spaces are dropped and the text trimmed only for the address test; the
            // first-line branch below works on raw.
            Matcher matcher = Patterns.WEB_URL.matcher(raw.replaceAll("\u00A0", "").trim());

            // The address must start at position 0 after trimming; an address later in the text
            // never becomes the title.
            if (matcher.find() && matcher.start() == 0) {
                title = matcher.group(0);
            } else {
                // With MULTILINE and UNIX_LINES the pattern matches from the start up to the first
                // \n; text starting with a line break yields an empty title.
                Pattern pattern = Pattern.compile("^([^\\n]*)", Pattern.MULTILINE | Pattern.UNIX_LINES);
                matcher = pattern.matcher(raw);
                if (!matcher.find()) {
                    title = Strings.trim(raw);
                } else {
                    title = matcher.group(0);
                    if (!TextUtils.isEmpty(title)) {
                        title = title.trim();
                    }
                }
            }
        }
        return title;
    }

    /**
     * Publishes an item and returns the server's publish settings. An item not yet on the server
     * but under a parent that is gets created through the API first; an item with neither server
     * id fails at once with the share error. Published values that differ from the model are
     * written to the item row before delivery on the main thread.
     */
    public static Observable<PublishModel> publishObservable(final ItemShareModel item) {
        Observable<Long> serveIdObservable;
        // Creation is tried only when the parent has a server id, which the new server item is
        // created under.
        if (item.getServerId() <= 0 && item.getParentServerId() > 0) {
            serveIdObservable = Observable.create(new Observable.OnSubscribe<ItemModel>() {
                @Override
                public void call(Subscriber<? super ItemModel> subscriber) {
                    try {
                        // The content is cast to String, so the model's content must be a String
                        // on this path.
                        ItemModel model = AppManager.getInstance().getApi()
                                .createItem(item.getName(), (String) item.getContent(), item.getParentServerId(),
                                        DateTime.now().getMillis(), item.getType(), 0, 0, "",
                                        0, 0, 0, item.getColor(), false, false);
                        subscriber.onNext(model);
                        subscriber.onCompleted();
                    } catch (Exception e) {
                        subscriber.onError(e);
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                    .flatMap(new Func1<ItemModel, Observable<Long>>() {
                        @Override
                        public Observable<Long> call(ItemModel itemModel) {
                            // Only the new server id is passed on to the publish call.
                            return Observable.just(itemModel.id);
                        }
                    });
        } else if (item.getServerId() <= 0) {
            return Observable.error(new Exception(AppManager.getString(R.string.item_share_error)));
        } else {
            // An item already on the server skips creation; observeOn moves the publish call onto
            // IO.
            serveIdObservable = Observable.just(item.getServerId()).observeOn(Schedulers.io());
        }
        return serveIdObservable.flatMap(new Func1<Long, Observable<PublishModel>>() {
                    @Override
                    public Observable<PublishModel> call(Long itemServerId) {
                        return AppManager.getInstance().getApi()
                                .publishItem(itemServerId);
                    }
                })
                .doOnNext(new Action1<PublishModel>() {
                    @Override
                    public void call(PublishModel model) {
                        // The row is written only when a published value differs from the model,
                        // which avoids a needless database write.
                        if (!Objects.equals(model.link, item.getPublishLink()) ||
                                !Objects.equals(model.getExpiredAt(), item.getPublishExpiredAt()) ||
                                !Objects.equals(model.enabled, item.isPublishEnabled()) ||
                                !Objects.equals(model.downloadable, item.isPublishDownloadable())) {
                            UIDataProvider dataProvider = AppManager.getInstance().getUIDataProvider();
                            dataProvider.updateItemPublish(item.getId(), model);
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fire-and-forget: no scheduler is set, so collaborateInternal runs on the calling thread
     * during subscribe and all its database work is done before collaborate returns.
     */
    public static void collaborate(final long id, final long expiresAt, final int permission, final String comment,
                                   final List<InviteModel> inviteTo) {
        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                collaborateInternal(id, expiresAt, permission, comment, inviteTo);
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        }).subscribe(MyObservers.<Void>empty());

    }

    /**
     * Shares an item. Invites are split into one company invite, one group invite and email
     * invites keyed by email, later entries of a kind replacing earlier ones. Missing profiles are
     * created, a collaboration per email is created or refreshed, the group gets its own
     * collaboration, and a company invite moves the item into the company's list. Every touched
     * collaboration receives the same expiry, comment and permission, a negative permission
     * becoming 1.
     */
    private static void collaborateInternal(long id, long expiresAt, int permission,
                                            String comment,
                                            List<InviteModel> inviteTo) {

        SyncDataProvider dataProvider = AppManager.getInstance().getSyncDataProvider();
        UIDataProvider uiDataProvider = AppManager.getInstance().getUIDataProvider();
        CursorReaderFactory readerFactory = AppManager.getInstance().getReaderFactory();

        InviteModel companyInvite = null;
        InviteModel groupInvite = null;
        Map<String, InviteModel> inviteModels = new HashMap<>();
        for (InviteModel model : inviteTo) {
            if (model.isCompany) {
                companyInvite = model;
            } else if (model.isGroup) {
                groupInvite = model;
            } else {
                inviteModels.put(model.email, model);
            }
        }

        ProfileRow myProfile = dataProvider.getProfile(AppManager.getInstance().getAccount().getUserId());
        ItemRow itemRow = readerFactory.reader(ItemRow.class).first(uiDataProvider.getItemByLocalId(id));

        // Existing collaborations are keyed by recipient email so each email invite can be matched
        // to its row.
        Map<String, CollaborationRow> collaborationsInDb = readerFactory.reader(CollaborationRow.class)
                .toMap(uiDataProvider.getCollaboratorsListByItemLocalId(id), "coll_list_recipient_email");

        Map<String, ProfileRow> profilesInDb = dataProvider.get(ProfileRow.class,
                inviteModels.keySet(), "profiles_email");


        List<ProfileRow> profileToCreate = new ArrayList<>();
        for (Map.Entry<String, InviteModel> entry : inviteModels.entrySet()) {
            if (!profilesInDb.containsKey(entry.getKey())) {
                InviteModel model = entry.getValue();
                // New profiles get server id -1, an empty last name and the invite's name, avatar
                // and email; the loop below reads their local ids from the same objects after
                // create.
                ProfileRow row = new ProfileRow(-1L, model.name, "", model.avatarUri, model.email);
                profileToCreate.add(row);
            }
        }

        dataProvider.create(profileToCreate);

        for (ProfileRow row : profileToCreate) {
            profilesInDb.put(row.getEmail(), row);
        }

        List<CollaborationRow> collaborationsToCreate = new ArrayList<>();
        List<CollaborationRow> collaborationsToUpdate = new ArrayList<>();
        for (Map.Entry<String, InviteModel> entry : inviteModels.entrySet()) {
            ProfileRow profile = profilesInDb.get(entry.getKey());
            CollaborationRow collaboration = collaborationsInDb.get(entry.getKey());
            if (collaboration == null) {
                collaboration = new CollaborationRow();
                collaboration.setItemId(id);
                collaboration.setRecipientId(profile.getId());
                collaboration.setOwnerId(myProfile.getId());
                collaboration.setExpiresAt(expiresAt);
                collaboration.setComment(comment);
                // A negative permission falls back to 1 for new and refreshed collaborations
                // alike.
                collaboration.setPermission(permission < 0 ? 1 : permission);
                collaboration.setCollaborateStatus(0);
                collaboration.setCompanyName(entry.getValue().getCompanyName());
                // New and refreshed collaborations are given the same sync constant.
                collaboration.setSync(1073741823L);
                collaborationsToCreate.add(collaboration);
            } else {
                collaboration.setExpiresAt(expiresAt);
                collaboration.setComment(comment);
                collaboration.setPermission(permission < 0 ? 1 : permission);
                collaboration.setCompanyName(entry.getValue().getCompanyName());
                collaboration.setSync(1073741823L);
                collaborationsToUpdate.add(collaboration);
            }
        }

        if (groupInvite != null) {
            // The group collaboration is looked up through getGroupCollaborator with the group id
            // and keyed by collaborate_group_id.
            Map<String, CollaborationRow> groupCollaborationsInDb = readerFactory.reader(CollaborationRow.class)
                    .toMap(uiDataProvider.getGroupCollaborator(groupInvite.groupId), "collaborate_group_id");
            CollaborationRow collaboration = groupCollaborationsInDb.get(String.valueOf(groupInvite.groupId));
            if (collaboration == null) {
                collaboration = new CollaborationRow();
                collaboration.setItemId(id);
                collaboration.setOwnerId(myProfile.getId());
                collaboration.setGroupId(groupInvite.groupId);
                collaboration.setExpiresAt(expiresAt);
                collaboration.setComment(comment);
                collaboration.setPermission(permission < 0 ? 1 : permission);
                collaboration.setCollaborateStatus(0);
                collaboration.setSync(1073741823L);
                collaborationsToCreate.add(collaboration);
            } else {
                // Update group invite
                collaboration.setExpiresAt(expiresAt);
                collaboration.setComment(comment);
                collaboration.setPermission(permission < 0 ? 1 : permission);
                collaboration.setSync(1073741823L);
                collaborationsToUpdate.add(collaboration);
            }
        }

        dataProvider.create(collaborationsToCreate);
        // Updates are matched by _id when written.
        dataProvider.update(collaborationsToUpdate, "_id");

        // Update item row
        uiDataProvider.update(Collections.singletonList(itemRow));

        if (companyInvite != null) {
            CompanyRow companyRow = uiDataProvider.get(companyInvite.companyId, CompanyRow.class);
            // When the company's list is known only by server id, its local id is looked up in the
            // items table and saved to the company row before the move. If that list is not stored
            // locally the id stays unchanged, and moveInternal ignores parent ids that are not
            // positive.
            if (companyRow.getListId() <= 0 && companyRow.getListServerId() > 0) {
                Map<String, ItemRow> items = uiDataProvider.get(ItemRow.class, Collections.singletonList(String.valueOf(companyRow.getListServerId()))
                        , "item_server_id", "item_server_id");
                ItemRow parentRow = items.get(String.valueOf(companyRow.getListServerId()));
                if (parentRow != null) {
                    companyRow.setListId(parentRow.getId());
                }
                uiDataProvider.update(Collections.singletonList(companyRow));
            }
            moveInternal(id, companyRow.getListId());
        }

        // The invites are also recorded as recent collaborations.
        uiDataProvider.addRecentCollaborations(inviteTo);

        // Collaboration and item observers are notified directly here; the sync request goes out
        // without delay.
        AppManager.getInstance().getUIDataProvider().notifyChange(Contract.Collaborations.CONTENT_URI);
        AppManager.getInstance().getUIDataProvider().notifyChange(Contract.Items.CONTENT_URI);
        requestSync(false);
    }

    /**
     * Deletes the item row outright, never moving it to trash, then requests a delayed sync; ids
     * of 0 or less are ignored.
     */
    public static Observable<Void> deleteObservable(final long id) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                deleteInternal(id);
                requestSync(true);

                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Moves the item to trash or deletes it, as deleteInternal decides, then requests a delayed
     * sync; onNext is emitted before the sync request.
     */
    public static Observable<Void> deleteObservable(final long id, final long ownerId, final long parentId) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                deleteInternal(id, ownerId, parentId);

                subscriber.onNext(null);

                requestSync(true);

                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * An item is moved to trash only when all three hold: it is not already in trash, it is owned
     * by the current user's profile, and its parent is not the company item; otherwise it is
     * deleted. Ids of 0 or less are ignored. A move to trash also drops local reminders, because
     * updateCalendarEvents treats items under trash that way.
     */
    private static void deleteInternal(long id, long ownerId, long parentId) {
        if (id > 0) {
            SymezoAccount account = AppManager.getInstance().getAccount();

            UIDataProvider dataProvider = AppManager.getInstance().getUIDataProvider();

            long trashId = account.getTrashId();
            long ownerProfileId = dataProvider.getProfileByServerId(account.getUserId()).getId();

            long companyItemId = ProfileListsModel.getInstance().getCompanyItemId();

            if (parentId != trashId && ownerProfileId == ownerId && parentId != companyItemId) {
                dataProvider.moveItemToList(id, trashId, ownerProfileId);
                updateCalendarEvents(id);
            } else {
                dataProvider.deleteItemById(id);
            }
        }
    }

    private static void deleteInternal(long id) {
        if (id > 0) {
            UIDataProvider dataProvider = AppManager.getInstance().getUIDataProvider();
            dataProvider.deleteItemById(id);
        }
    }

    /**
     * Accepts or rejects a move suggestion and, on accept, moves the source item under the target;
     * item observers are notified and a delayed sync is requested in both cases.
     */
    public static Observable<Void> smartMoveObservable(final long suggestionId, final long suggestionTargetId,
                                                       final long suggestionSourceId, final boolean accept) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                smartMoveInternal(suggestionId, accept);

                if (accept) {
                    moveInternal(suggestionSourceId, suggestionTargetId);
                }

                AppManager.getInstance().getUIDataProvider().notifyChange(Contract.Items.CONTENT_URI);
                requestSync(true);

                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * The first argument is the target list and the varargs are the items to move. Each item is
     * moved one after another on IO, then a single delayed sync is requested and one null is
     * emitted once all moves are done.
     */
    public static Observable<Void> moveObservable(final Long id, Long... ids) {
        return Observable.from(ids)
                .observeOn(Schedulers.io())
                .doOnNext(new Action1<Long>() {
                    @Override
                    public void call(Long item) {
                        moveInternal(item, id);
                    }
                })
                .toList()
                .flatMap(new Func1<List<Long>, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(List<Long> longs) {
                        requestSync(true);
                        return Observable.just(null);
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Creates a list under source, moves every id into it and emits the new list's local id. The
     * list is created before any move, so if creation fails nothing moves.
     */
    public static Observable<Long> moveToNewListObservable(String newListName, final long source, final Long... ids) {
        return ItemManager.createNewListObservable(newListName, source)
                .flatMap(new Func1<ItemRow, Observable<Long>>() {
                    @Override
                    public Observable<Long> call(final ItemRow newList) {
                        return Observable.from(ids)
                                .observeOn(Schedulers.io())
                                .doOnNext(new Action1<Long>() {
                                    @Override
                                    public void call(Long item) {
                                        moveInternal(item, newList.getId());
                                    }
                                })
                                .toList()
                                .flatMap(new Func1<List<Long>, Observable<Long>>() {
                                    @Override
                                    public Observable<Long> call(List<Long> longs) {
                                        requestSync(true);
                                        return Observable.just(newList.getId());
                                    }
                                });
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private static void smartMoveInternal(long id, boolean accept) {
        if (id >= 0) {
            UIDataProvider dataProvider = AppManager.getInstance().getUIDataProvider();
            if (accept) {
                dataProvider.acceptSuggestion(id);
            } else {
                dataProvider.rejectSuggestion(id);
            }
        }
    }

    /**
     * Moves an item under a new parent for the current user's profile, ignoring non-positive ids
     * and moves of an item into itself; parentId must not be null. Moves into any list but trash
     * are counted in analytics, and reminders are reconciled afterwards so trashed items lose
     * theirs.
     */
    private static void moveInternal(long id, Long parentId) {
        if (id > 0 && parentId > 0 && id != parentId) {

            SymezoAccount account = AppManager.getInstance().getAccount();

            UIDataProvider dataProvider = AppManager.getInstance().getUIDataProvider();
            ProfileRow profile = dataProvider.getProfileByServerId(account.getUserId());
            long ownerId = profile.getId();

            dataProvider.moveItemToList(id, parentId, ownerId);
            if (parentId != AppManager.getInstance().getAccount().getTrashId()) {
                AppManager.getAnalytics().move();
            }
            updateCalendarEvents(id);
        }
    }

    // Emits a pair of the check result and the entered password
    public static Observable<Pair<Boolean, String>> checkPasswordObservable(final BaseActivity activity, long itemId) {

        // The item is read on the calling thread when the method is called, before anything
        // subscribes.
        UIDataProvider dataProvider = AppManager.getInstance().getUIDataProvider();
        CursorReader<ItemRow> reader = AppManager.getInstance().getReaderFactory().reader(ItemRow.class);

        final ItemRow item = reader.first(dataProvider.getItemByLocalId(itemId));

        final Observable<Pair<Boolean, String>> source;

        // Item without password needs no check
        if (TextUtils.isEmpty(item.getPassword())) {
            // An item without a password emits (true, null) without showing the dialog.
            source = Observable.just(new Pair<>(true, null));
        } else {

            // Holds the entered password for the result pair
            final String[] password = new String[1];

            // Each entered password is stored in password[0] before checkPasswordFlow sees it, so
            // the flatMap below pairs the check result with the text entered last.
            source = checkPasswordFlow(
                    TextInputDialog.inputTextObservable(activity, App.getContext().getString(R.string.password_label_password),
                            "", App.getContext().getString(R.string.password_input_error),
                            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                            .doOnNext(new Action1<String>() {
                                @Override
                                public void call(String s) {
                                    password[0] = s;
                                }
                            }),
                    Observable.just(item))

                    .flatMap(new Func1<Boolean, Observable<Pair<Boolean, String>>>() {
                        @Override
                        public Observable<Pair<Boolean, String>> call(Boolean aBoolean) {
                            return Observable.just(new Pair<>(aBoolean, password[0]));
                        }
                    });
        }

        return source;
    }

    /**
     * Checks each entered password against the item through combineLatest, so a new entry reruns
     * the check with the latest item. Each pair yields an inner check Observable that flatMap
     * flattens, and results are delivered on the main thread. The inner check turns its own
     * failures into false, so wrong passwords never end this stream with an error.
     */
    public static Observable<Boolean> checkPasswordFlow(Observable<String> password, Observable<ItemRow> item) {
        return Observable.combineLatest(password.observeOn(Schedulers.io()), item.observeOn(Schedulers.io()),
                new Func2<String, ItemRow, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(final String password, final ItemRow item) {
                        return checkPasswordFlow(password, item);
                    }
                }).flatMap(new Func1<Observable<Boolean>, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(Observable<Boolean> booleanObservable) {
                return booleanObservable;
            }
        }).observeOn(Schedulers.io()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * A stored hash lets the check run offline by comparing it with the SHA-1 of the input;
     * without a hash the server checks the password and, on success, its SHA-1 is stored on the
     * row. Every failure, including no network, shows its message as a toast, logs a
     * wrong-password event and becomes false.
     */
    private static Observable<Boolean> checkPasswordFlow(final String password, final ItemRow item) {

        final UIDataProvider dataProvider = AppManager.getInstance().getUIDataProvider();

        final Context context = App.getContext();

        Observable<Boolean> source;

        if (!TextUtils.isEmpty(item.getPasswordHash())) {
            // Check hash now
            if (Objects.equals(item.getPasswordHash(), CryptUtils.SHA1(password))) {
                source = Observable.just(true);
            } else {
                source = Observable.error(new Exception(context.getString(R.string.password_invalid)));
            }
        } else {

            // With no hash and no network the check fails at once without calling the server.
            if (!NetworkUtils.isConnected()) {
                source = Observable.error(new Exception(context.getString(R.string.password_no_internet)));
            } else {

                source = Observable.create(new Observable.OnSubscribe<ProtectResponseModel>() {
                    @Override
                    public void call(Subscriber<? super ProtectResponseModel> subscriber) {
                        try {
                            ProtectResponseModel response = AppManager.getInstance().getApi()
                                    .checkPassword(item.getServerId(), password);

                            subscriber.onNext(response);
                            subscriber.onCompleted();
                        } catch (Exception e) {
                            subscriber.onError(e);
                        }
                    }
                })
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .flatMap(new Func1<ProtectResponseModel, Observable<Boolean>>() {
                            @Override
                            public Observable<Boolean> call(ProtectResponseModel response) {
                                if (!response.success) {
                                    return Observable.error(new Exception(context.getString(R.string.password_invalid)));
                                } else {
                                    // Storing the hash sends later checks of this item down the
                                    // offline branch.
                                    item.setPasswordHash(CryptUtils.SHA1(password));
                                    dataProvider.update(Collections.singletonList(item));
                                    return Observable.just(response.success);
                                }
                            }
                        });
            }
        }

        return source.onErrorReturn(new Func1<Throwable, Boolean>() {
            @Override
            public Boolean call(Throwable throwable) {
                AppManager.toast(throwable.getMessage());
                AppManager.getAnalytics().wrongProtectPassword();
                return false;
            }
        });
    }

    /**
     * Status -1 deletes the item locally; any other status is stored with sync 4. A sync is
     * requested without delay in both cases.
     */
    public static Observable<Void> changeShareStatusObservable(final long id, final int share_status) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {

                ContentValues cv = new ContentValues();
                cv.put("item_share_status", share_status);
                cv.put("sync", 4);

                if (share_status == -1) {
                    AppManager.getInstance().getUIDataProvider().deleteItemById(id);
                } else {
                    AppManager.getInstance().getUIDataProvider().updateItemById(id, cv);
                }

                requestSync(false);

                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Accepts a shared item on the server by its server id, sets share status 1 locally, then asks
     * RequestSyncManager to sync that item and emits its result.
     */
    public static Observable<Boolean> acceptObservable(final long id) {
        return Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {

                // The local id is mapped to its server id through the sync data provider; the item
                // must have an entry there, since the result is unboxed to long.
                long serverId = AppManager.getInstance().getSyncDataProvider().getItemsServerIdsByLocalIds(Collections.singletonList(id)).get(id);
                AppManager.getInstance().getApi().acceptCollaboratedItem(serverId);

                ContentValues cv = new ContentValues();
                cv.put("item_share_status", 1);
                AppManager.getInstance().getUIDataProvider().updateItemById(id, cv);
                subscriber.onNext(serverId);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).flatMap(new Func1<Long, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(Long serverId) {
                return RequestSyncManager.getInstance().requestSync(serverId, 0);
            }
        });
    }

    /**
     * Marks one collaboration for removal and, when isItemShared reports the item as no longer
     * shared, writes the item row back and notifies item observers; a sync is requested either
     * way.
     */
    public static Observable<Void> removeCollaboration(final long id, final long itemId) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {

                final UIDataProvider uiDataProvider = AppManager.getInstance().getUIDataProvider();

                // Mark for remove collaboration
                uiDataProvider.markForRemove(Contract.Collaborations.CONTENT_URI, Collections.singletonList(String.valueOf(id)),
                        "_id");

                // check item is shared
                boolean isShared = uiDataProvider.isItemShared(itemId);
                if (!isShared) {
                    CursorReaderFactory readerFactory = AppManager.getInstance().getReaderFactory();
                    ItemRow item = readerFactory.reader(ItemRow.class).first(uiDataProvider.getItemByLocalId(itemId));
                    uiDataProvider.update(Collections.singletonList(item));
                    uiDataProvider.notifyChange(Contract.Items.CONTENT_URI);
                }
                requestSync(false);

                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Applies the same ContentValues to each id one by one on the computation scheduler, then
     * requests one sync without delay.
     */
    private static Observable<Void> updateItemsObservable(final Set<Long> ids, final ContentValues cv) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {

                for (Long id : ids) {
                    AppManager.getInstance().getUIDataProvider().updateItemById(id, cv);
                }

                requestSync(false);

                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Done and priority are kept apart: any change here also clears priority, and the archive time
     * is set only when marking done. The values are built once and shared by all ids.
     */
    public static Observable<Void> doneItemsObservable(final Set<Long> ids, final boolean done) {
        return Observable.create(new Observable.OnSubscribe<ContentValues>() {
            @Override
            public void call(Subscriber<? super ContentValues> subscriber) {
                ContentValues cv = new ContentValues(4);
                cv.put("item_done", done);
                cv.put("item_archive_at", done ? Calendar.getInstance().getTimeInMillis() : 0);
                cv.put("item_prioritized", false);
                cv.put("item_prioritized_at", 0);
                cv.put("sync", 3);

                if (done) {
                    AppManager.getAnalytics().archived();
                }

                subscriber.onNext(cv);
                subscriber.onCompleted();
            }
        }).flatMap(new Func1<ContentValues, Observable<Void>>() {
            @Override
            public Observable<Void> call(ContentValues contentValues) {
                return updateItemsObservable(ids, contentValues);
            }
        });
    }

    /**
     * Mirror of doneItemsObservable: any change clears done and the archive time, and the priority
     * time is set only when prioritizing.
     */
    public static Observable<Void> prioritizeItemsObservable(final Set<Long> ids, final boolean prioritize) {
        return Observable.create(new Observable.OnSubscribe<ContentValues>() {
            @Override
            public void call(Subscriber<? super ContentValues> subscriber) {
                ContentValues cv = new ContentValues(4);
                cv.put("item_prioritized", prioritize);
                cv.put("item_prioritized_at", prioritize ? Calendar.getInstance().getTimeInMillis() : 0);
                cv.put("item_done", false);
                cv.put("item_archive_at", 0);
                cv.put("sync", 3);

                subscriber.onNext(cv);
                subscriber.onCompleted();
            }
        }).flatMap(new Func1<ContentValues, Observable<Void>>() {
            @Override
            public Observable<Void> call(ContentValues contentValues) {
                return updateItemsObservable(ids, contentValues);
            }
        });
    }

    /**
     * Empties trash on the server, then locally; if either step throws an Exception, the items
     * directly under trash are deleted locally instead. The finally block requests a sync and
     * completes the stream, so such an Exception does not reach subscribers as an error.
     */
    public static Observable<Void> emptyTrashObservable() {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                try {
                    // Execute api call in background
                    AppManager.getInstance().getApi().emptyTrash();

                    // Delete on client
                    AppManager.getInstance().getUIDataProvider().emptyTrash(AppManager.getInstance().getAccount().getTrashId());
                } catch (Exception e) {
                    AppManager.getInstance().getUIDataProvider()
                            .deleteItemsByParentId(AppManager.getInstance().getAccount().getTrashId());
                } finally {
                    requestSync(false);

                    subscriber.onNext(null);
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Creates the list on IO and emits the new row on the main thread.
     */
    public static Observable<ItemRow> createNewListObservable(final String title, final long parentId) {
        return Observable.create(new Observable.OnSubscribe<ItemRow>() {
            @Override
            public void call(final Subscriber<? super ItemRow> subscriber) {
                subscriber.onNext(ItemManager.createNewList(title, parentId));
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Creates a list item of type 1 under parentId and requests a sync without delay. A parentId
     * of 0 or less picks a default parent: -10, which resolveTitle also maps to the priorities
     * title, means the provider's default priorities list, and any other value means the account
     * inbox. The new list is prioritized only for -10.
     */
    public static ItemRow createNewList(String title, long parentId) {

        boolean isPriority = parentId == -10L;

        // No parent given: use default priorities list or inbox
        if (parentId <= 0) {
            if (isPriority) {
                parentId = AppManager.getInstance().getUIDataProvider().getDefaultPrioritiesId();
            } else {
                parentId = AppManager.getInstance().getAccount().getInboxId();
            }
        }

        UIDataProvider dataProvider = AppManager.getInstance().getUIDataProvider();
        CursorReader<ItemRow> reader = AppManager.getInstance().getReaderFactory().reader(ItemRow.class);
        ItemRow parent = reader.first(dataProvider.getItemByLocalId(parentId));

        ProfileRow profile = dataProvider.getProfileByServerId(AppManager.getInstance().getAccount().getUserId());
        ItemRow row = new ItemRow();
        row.setType(1);
        row.setContent(title);
        row.setName(title);
        row.setOwnerId(profile.getId());
        // The resolved parentId is stored, so path and level follow the default parent when one
        // was chosen.
        row.setParentId(parentId);
        row.setServerParentId(parent.getServerId());
        row.setPrioritized(isPriority, GregorianCalendar.getInstance().getTimeInMillis());
        row.setCreatedAt(GregorianCalendar.getInstance().getTimeInMillis());
        row.setUpdatedAt(row.getCreatedAt());
        row.setLevel(parent.getLevel() + 1);
        row.setPath(parent.getPath() + parent.getId() + "/");
        // New lists always start with the default toolbar color.
        row.setColor(getDefaultColor());

        dataProvider.create(row);
        requestSync(false);

        return row;
    }

    /**
     * Fire-and-forget server call on IO; the local item row is not changed here.
     */
    public static void acceptCollaboratedItem(final long serverId) {
        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                AppManager.getInstance().getApi().acceptCollaboratedItem(serverId);
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).subscribe(MyObservers.<Void>empty());
    }

    /**
     * Fire-and-forget decline on IO, the counterpart of acceptCollaboratedItem; the local row is
     * left as it is.
     */
    public static void declineCollaboratedItem(final long serverId) {
        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                AppManager.getInstance().getApi().declineCollaboratedItem(serverId);
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).subscribe(MyObservers.<Void>empty());
    }

    /**
     * Refreshes one item from the server. No server id emits false; a row with sync greater than 0
     * is synced through RequestSyncManager instead of being overwritten; otherwise the item is
     * fetched with the given password and merged by updateRowWithModel. The row itself is read
     * when updateItem is called, on the caller's thread, because Observable.just evaluates its
     * argument at once.
     */
    public static Observable<Boolean> updateItem(final long id, final long serverId, final String password) {
        return Observable.just(AppManager.getInstance().getUIDataProvider().get(id, ItemRow.class))
                .flatMap(new Func1<ItemRow, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(ItemRow item) {

                        Observable<Boolean> source;

                        if (serverId <= 0) {
                            source = Observable.just(false);
                        } else if (item.getSync() > 0) {
                            source = RequestSyncManager.getInstance().requestSync(serverId, 0);
                        } else {
                            ItemModel itemModel = AppManager.getInstance().getApi().getItemById(serverId, password);
                            updateRowWithModel(item, itemModel);
                            AppManager.getInstance().getUIDataProvider().update(Collections.singletonList(item));
                            source = Observable.just(true);
                        }

                        return source;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Reads the item row on IO and emits it on the main thread.
     */
    public static Observable<ItemRow> getItemRowObservable(final long id) {
        return Observable.create(new Observable.OnSubscribe<ItemRow>() {
            @Override
            public void call(Subscriber<? super ItemRow> subscriber) {
                UIDataProvider dataProvider = AppManager.getInstance().getUIDataProvider();
                CursorReader<ItemRow> reader = AppManager.getInstance().getReaderFactory().reader(ItemRow.class);
                ItemRow item = reader.first(dataProvider.getItemByLocalId(id));
                subscriber.onNext(item);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Replaces the given name with a localized title for the account's lists, inbox and trash ids
     * and for the -10 priorities id; any other id keeps the given name.
     */
    public static String resolveTitle(String name, long id) {
        SymezoAccount account = AppManager.getInstance().getAccount();

        long listsId = account.getListsId();
        long inboxId = account.getInboxId();
        long trashId = account.getTrashId();

        if (id == listsId) {
            name = AppManager.getString(R.string.attoteka_all_lists);
        } else if (id == inboxId) {
            name = AppManager.getString(R.string.attoteka_capture);
        } else if (id == trashId) {
            name = AppManager.getString(R.string.attoteka_trash);
        } else if (id == -10L) {
            name = AppManager.getString(R.string.drawer_item_priorities);
        }

        return name;
    }

    /**
     * Writes the ranks on the computation scheduler, then requests a delayed sync.
     */
    public static Observable<Void> updateSortableRankObservable(final Collection<CheckItemModel> models) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                updateSortableRank(models);
                requestSync(true);

                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * One ContentValues is reused for every model; each put overwrites the previous model's values
     * before the next update. Every row gets its rank, the current time, sync 512 and
     * batch_operation 1.
     */
    private static void updateSortableRank(Collection<CheckItemModel> models) {
        ContentValues cv = new ContentValues(3);
        for (CheckItemModel model : models) {
            cv.put("item_sortable_rank", model.getSortableRank());
            cv.put("updated_at", GregorianCalendar.getInstance().getTimeInMillis());
            cv.put("sync", 512);
            cv.put("batch_operation", 1);
            AppManager.getInstance().getUIDataProvider().updateItemById(model.getId(), cv);
        }
    }

    /**
     * Sends the code, sub-item id and password to the server's addToAccount call; an error in the
     * response becomes onError with text from ErrorManager, otherwise a share-extension new-item
     * event is logged.
     */
    public static Observable<Void> addToAccountObservable(final String code, final int subItemId, final String password) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                AddToAccountModel model = AppManager.getInstance().getApi().addToAccount(code,
                        subItemId, password);
                if (model.hasError()) {
                    subscriber.onError(new Throwable(ErrorManager.makeErrorText(model.error)));
                } else {
                    AppManager.getAnalytics().newItem(AnalyticsManager.Values.Via.SHARE_EXTENSION);
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Copies a server ItemModel onto a local row, overwriting its fields, and sets sync and status
     * to 0, so updateItem will later treat the row as having no pending changes. It may call the
     * server to recheck a saved password, so it must run off the main thread. Returns the same
     * row.
     */
    public static ItemRow updateRowWithModel(ItemRow row, ItemModel model) {
        SymezoApiImpl api = AppManager.getInstance().getApi();

        row.setFullUpdate(true);

        // Server data
        if (model.createdAt != null) {
            row.setCreatedAt(model.createdAt.getMillis());
        }
        row.setServerId(model.id);
        row.setServerParentId(model.parentId);
        row.setSortableRank(model.sortableRank);
        row.setName(model.name);
        row.setContent(model.content);

        // A type-0 item with empty content and an empty content list gets an empty string as its
        // content list.
        if (model.type == 0 && TextUtils.isEmpty(model.content) && TextUtils.isEmpty(row.getContentList())) {
            row.setContentList("");
        }

        row.setLatitude(model.latitude);
        row.setLongitude(model.longitude);

        long ownerId = ProfileListsModel.getInstance().getProfileServerId();

        // Share details are copied only when this user is the share's recipient; otherwise the row
        // keeps its previous share fields.
        if (model.share != null && model.share.recipientId == ownerId) {
            row.setCollaborateStatus(model.share.status);
            row.setCollaborateExpiresAt(model.share.dueDate != null ? model.share.dueDate.getMillis() : 0);
            row.setCollaborateComment(model.share.comment);
            row.setCollaboratePermission(model.share.permission);
        }

        // The code sets root when the server status is -1 and done when it is 2.
        row.setRoot(model.status == -1);
        row.setDone(model.status == 2);
        // The archive time falls back to now when the item is not done or the server sent none.
        if (row.isDone() && model.archiveAt != null) {
            row.setArchiveAt(model.archiveAt.getMillis());
        } else {
            row.setArchiveAt(DateTime.now().getMillis());
        }
        row.setPrioritized(model.priorityStatus == 1,
                model.prioritizedAt != null ? model.prioritizedAt.getMillis() : DateTime.now().getMillis());

        // When the server reports a password: with no saved password or no stored hash the hash is
        // cleared; otherwise the saved password is rechecked on the server and its SHA-1 kept only
        // if it still passes. The stored password is then replaced by the server value.
        if (!TextUtils.isEmpty(model.password)) { // Not empty from server

            if (TextUtils.isEmpty(row.getPassword())
                    || TextUtils.isEmpty(row.getPasswordHash())) {
                row.setPasswordHash("");
            } else {
                // Check password
                ProtectResponseModel response = api.checkPassword(row.getServerId(), row.getPassword());
                if (!response.success) {
                    row.setPasswordHash("");
                } else {
                    row.setPasswordHash(CryptUtils.SHA1(row.getPassword()));
                }
            }
            row.setPassword(model.password);
        } else {
            // No password from the server clears both password and hash.
            row.setPasswordHash(""); // reset
            row.setPassword("");
        }

        row.setType(model.type);

        if (model.serverUpdatedAt != null) {
            row.setUpdatedAt(model.serverUpdatedAt.getMillis());
        }

        row.setEnhanced(model.enhanced);
        row.setTemplate(model.template);

        // Setup status
        row.setItemStatus(model.status);

        row.setUnreadAttachments(model.unread != null ? model.unread.attachments : 0);
        row.setUnreadComments(model.unread != null ? model.unread.comments : 0);

        // Both permission fields take the server value and setSyncLocalPermission is reset to 0.
        row.setPermission(model.permission);
        row.setLocalPermission(model.permission);
        row.setSyncLocalPermission(0);

        // The current color is kept as fallback when it is one of the toolbar colors, else the
        // default color; Colors.fromHexString gets that fallback with the server value.
        int defaultColor = ToolbarUtils.isAvailableColor(row.getColor()) ? row.getColor() : ItemManager.getDefaultColor();
        row.setColor(Colors.fromHexString(model.color, defaultColor));

        // Setup sync
        row.setSync(0L);
        row.setStatus(0L);

        return row;
    }

    /**
     * Title for a new item: taken from content, else the first attachment's name, else a fixed
     * checklist title once leading blank check items are dropped. Blank check items at the front
     * are removed through the iterator of getCheckList's list, so this can change the model.
     */
    public static String getNewItemTitle(ItemViewModel item) {
        String title = ItemManager.extractTitle(item.getContent());

        if (TextUtils.isEmpty(title)) {
            List<AttachModel> modelsAttach = item.getAllAttachments();
            List<CheckItemModel> modelsCheck = item.getCheckList();

            if (!modelsAttach.isEmpty()) {
                AttachModel model = modelsAttach.iterator().next();
                title = model.getName();
            } else if (!modelsCheck.isEmpty()) {
                for (Iterator<CheckItemModel> it = modelsCheck.iterator(); it.hasNext(); ) {
                    if (!TextUtils.isEmpty(Strings.trim(it.next().getText()))) {
                        break;
                    } else {
                        it.remove();
                    }
                }

                if (!modelsCheck.isEmpty()) {
                    title = AppManager.getString(R.string.collaborate_checklist);
                }
            }
        }
        return title;
    }

    /**
     * Default color read from app resources; createNewList and updateRowWithModel use it.
     */
    public static int getDefaultColor() {
        return AppManager.getColor(R.color.default_toolbar_color);
    }

    /**
     * Downloads an item's comments and stores those not yet saved locally, matching them by
     * comment server id; stored server comments that the server no longer returns are marked for
     * removal. Local comments without a server id are left alone and existing ones are not
     * updated. For a missing item or one without a server id it only completes.
     */
    public static Observable<Void> getCommentsObservable(final long itemId) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {

                UIDataProvider dataProvider = AppManager.getInstance().getUIDataProvider();
                CursorReaderFactory readerFactory = AppManager.getInstance().getReaderFactory();

                ItemRow itemRow = dataProvider.get(itemId, ItemRow.class);

                if (itemRow != null && itemRow.getServerId() > 0) {
                    List<ItemCommentModel> serverComments = AppManager.getInstance().getApi().getComments(itemRow.getServerId());

                    // Collects author server ids so their profiles can be loaded in one query.
                    Set<String> serverProfilesIds = new HashSet<>();
                    for (ItemCommentModel model : serverComments) {
                        if (model.owner != null && model.owner.id > 0) {
                            serverProfilesIds.add(String.valueOf(model.owner.id));
                        }
                    }

                    // Profiles by server id for binding comments with owners
                    Map<String, ProfileRow> profilesInDb = dataProvider.get(ProfileRow.class,
                            serverProfilesIds, "profiles_server_id", "profiles_server_id");

                    Map<String, ItemCommentRow> oldCommentsInDb = readerFactory.reader(ItemCommentRow.class)
                            .toMap(dataProvider.getItemCommentsByItemLocalId(itemId), "_id");

                    // Only comments already on the server take part in matching, keyed by server
                    // id as a string.
                    Map<String, ItemCommentRow> oldCommentsInDbOnServer = new HashMap<>();
                    for (Map.Entry<String, ItemCommentRow> entry : oldCommentsInDb.entrySet()) {
                        if (entry.getValue().getServerId() > 0) {
                            oldCommentsInDbOnServer.put(String.valueOf(entry.getValue().getServerId()), entry.getValue());
                        }
                    }

                    List<ItemCommentRow> toCreate = new ArrayList<>();

                    ProfileRow selfOwnerRow = null;

                    // Prepare values
                    for (ItemCommentModel model : serverComments) {

                        // Removing matched comments leaves only stale ones in
                        // oldCommentsInDbOnServer, which are marked for removal below.
                        ItemCommentRow dbModel = oldCommentsInDbOnServer.remove(String.valueOf(model.id));
                        if (dbModel == null) {

                            dbModel = new ItemCommentRow();
                            dbModel.setServerId(model.id);
                            dbModel.setItemId(itemId);
                            dbModel.setItemServerId(itemRow.getServerId());
                            dbModel.setComment(model.comment);
                            // Server time is in seconds and is stored in milliseconds; 1,500
                            // becomes 1,500,000.
                            dbModel.setCreatedAt(model.createdAt * 1000L);
                            dbModel.setSync(0L);

                            if (model.owner != null && model.owner.id > 0) {
                                ProfileRow ownerRow = profilesInDb.get(String.valueOf(model.owner.id));
                                if (ownerRow != null) {
                                    dbModel.setOwnerId(ownerRow.getId());
                                    dbModel.setOwnerServerId(ownerRow.getServerId());
                                } else {
                                    // Create profile row
                                    ProfileRow newProfileRow = new ProfileRow(model.owner.firstName, model.owner.lastName, model.owner.email, model.owner.avatar);
                                    // Unknown authors are inserted one at a time, and the returned
                                    // row supplies the local id.
                                    newProfileRow = dataProvider.create(newProfileRow);
                                    dbModel.setOwnerId(newProfileRow.getId());
                                    dbModel.setOwnerServerId(newProfileRow.getServerId());
                                }
                            } else {
                                // A comment without an owner is credited to the current user,
                                // whose profile is looked up once and reused.
                                if (selfOwnerRow == null) {
                                    selfOwnerRow = dataProvider.getProfileByServerId(AppManager.getInstance().getAccount().getUserId());
                                }

                                dbModel.setOwnerId(selfOwnerRow.getId());
                                dbModel.setOwnerServerId(selfOwnerRow.getServerId());
                            }

                            toCreate.add(dbModel);
                        }
                    }

                    // Update database
                    dataProvider.markForRemove(Contract.ItemComments.CONTENT_URI, oldCommentsInDbOnServer.keySet(),
                            "item_comment_server_id");
                    dataProvider.create(toCreate, false);

                    // Don't notify change

                    subscriber.onNext(null);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    // Retries up to five times, waiting one second longer after each failure; the sixth failure is passed on
    private static <T> Observable<T> bindWithRetry(Observable<T> source) {
        return source.retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
            @Override
            public Observable<?> call(Observable<? extends Throwable> errors) {
                // Zipping errors with range(1, 6) numbers each failure; failures 1 to 5 wait that
                // many seconds before resubscribing, 15 seconds in all.
                return errors.zipWith(Observable.range(1, 6), new Func2<Throwable, Integer, Integer>() {
                    @Override
                    public Integer call(Throwable throwable, Integer attempt) {
                        if (attempt > 5) throw Exceptions.propagate(throwable);
                        return attempt;
                    }
                }).flatMap(new Func1<Integer, Observable<?>>() {
                    @Override
                    public Observable<?> call(Integer attempt) {
                        return Observable.timer(attempt, TimeUnit.SECONDS);
                    }
                });
            }
        });
    }

    /**
     * Copies an item on the server with a new name and color, retried by bindWithRetry;
     * subscription and delivery both stay on IO.
     */
    public static Observable<ItemModel> copy(final long id, final String name, final String color) {
        return bindWithRetry(Observable.create(new Observable.OnSubscribe<ItemModel>() {
            @Override
            public void call(Subscriber<? super ItemModel> subscriber) {
                ItemModel copied = AppManager.getInstance().getApi().copy(id, name, color);

                subscriber.onNext(copied);
                subscriber.onCompleted();
            }
        })).subscribeOn(Schedulers.io()).observeOn(Schedulers.io());
    }

    /**
     * Copies a template into the company item, using the company's server id from
     * ProfileListsModel, with the same retries.
     */
    public static Observable<ItemModel> copyTemplateToCompany(final long id, final String name) {
        return bindWithRetry(Observable.create(new Observable.OnSubscribe<ItemModel>() {
            @Override
            public void call(Subscriber<? super ItemModel> subscriber) {
                ItemModel copied = AppManager.getInstance().getApi().copyTemplateToCompany(id, name,
                        ProfileListsModel.getInstance().getCompanyItemServerId());

                subscriber.onNext(copied);
                subscriber.onCompleted();
            }
        })).subscribeOn(Schedulers.io()).observeOn(Schedulers.io());
    }

    /**
     * Marks the notifications read locally, then has the sync data provider send notification
     * changes to the server.
     */
    public static Observable<Void> readNotifications(final List<Long> ids) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                SyncDataProvider syncDataProvider = AppManager.getInstance().getSyncDataProvider();
                syncDataProvider.readUserNotifications(ids);
                syncDataProvider.handleNotificationsToServer();

                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Local notification rows and the unread counter are cleared before the server call, so if
     * that call throws the local changes are already in place.
     */
    public static Observable<Void> readAllNotifications() {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                AppManager.getInstance().getSyncDataProvider().readAllUserNotifications();
                AppManager.getPreferenceManager().setUnreadNotificationsCount(0);
                AppManager.getInstance().getApi().readAllUserNotifications();

                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Makes sure the sender profile exists before building the row; a lookup that returns a
     * profile with id 0 or less counts as missing.
     */
    public static UserNotificationRow createNotificationRow(UserNotificationModel serverModel) {
        UIDataProvider dataProvider = AppManager.getInstance().getUIDataProvider();

        ProfileModel fromUser = serverModel.getFromUser();

        // Store the sender profile if it isn't in database yet
        if (fromUser != null && dataProvider.getProfileByServerId(fromUser.id).getId() <= 0) {
            ProfileRow profileRow = ProfileRow.fromServerModel(fromUser);
            dataProvider.create(Collections.singletonList(profileRow), true);
        }

        return UserNotificationRow.fromServerModel(serverModel);
    }

    /**
     * Stores history entries not yet saved, matched by server id, after creating profiles for
     * unknown users. Profiles are read again after the insert so entries also get the local ids of
     * new profiles. Entries without a user, or whose profile is still not found, get user ids 0.
     */
    public static void saveRtaHistory(long itemId, long itemServerId, Collection<RtaHistoryItemModel> models) {
        UIDataProvider dataProvider = AppManager.getInstance().getUIDataProvider();

        Set<String> historyServerIds = new HashSet<>();
        Set<String> profilesServerIds = new HashSet<>();

        for (RtaHistoryItemModel model : models) {
            if (model.user != null) {
                profilesServerIds.add(String.valueOf(model.user.id));
            }
            historyServerIds.add(String.valueOf(model.id));
        }

        Map<String, ProfileRow> profilesInDb = dataProvider.get(ProfileRow.class, profilesServerIds,
                "profiles_server_id", "profiles_server_id");

        Map<String, ProfileRow> profilesToCreate = new HashMap<>();
        for (RtaHistoryItemModel model : models) {
            // Checking profilesToCreate as well keeps one user from being created twice when
            // several entries share them.
            if (model.user != null && profilesInDb.get(String.valueOf(model.user.id)) == null
                    && profilesToCreate.get(String.valueOf(model.user.id)) == null) {
                profilesToCreate.put(String.valueOf(model.user.id), ProfileRow.fromServerModel(model.user));
            }
        }

        dataProvider.create(profilesToCreate.values(), false);

        // Reload profiles to get local ids of the created ones
        profilesInDb = dataProvider.get(ProfileRow.class, profilesServerIds,
                "profiles_server_id", "profiles_server_id");

        Collection<RtaHistoryItemRow> toCreate = new ArrayList<>();

        Map<String, RtaHistoryItemRow> historyInDb = dataProvider.get(RtaHistoryItemRow.class, historyServerIds,
                "rta_history_item_server_id", "rta_history_item_server_id");

        for (RtaHistoryItemModel model : models) {
            RtaHistoryItemRow historyRow = historyInDb.get(String.valueOf(model.id));
            if (historyRow == null) {
                long userId = 0;
                long userServerId = 0;

                if (model.user != null) {
                    ProfileRow profile = profilesInDb.get(String.valueOf(model.user.id));
                    if (profile != null) {
                        userId = profile.getId();
                        userServerId = profile.getServerId();
                    }
                }

                // processedAt is converted from seconds to milliseconds.
                toCreate.add(new RtaHistoryItemRow(model.id, itemId, itemServerId, userId, userServerId,
                        model.checked, model.processedAt * 1000L));
            }
        }

        dataProvider.create(toCreate, true);
    }

    /**
     * Fire-and-forget: zeroes the unread attachment and comment counts with sync 16384 on IO and
     * requests a sync without delay.
     */
    public static void readAttachmentsAndComments(final long itemId) {
        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                UIDataProvider dataProvider = AppManager.getInstance().getUIDataProvider();

                ContentValues cv = new ContentValues();
                cv.put("item_unread_attachments", 0);
                cv.put("item_unread_comments", 0);
                cv.put("sync", 16384);
                dataProvider.updateItemById(itemId, cv);

                requestSync(false);
            }
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(MyObservers.<Void>empty());
    }

    /**
     * Sets each item's comment count to the server count plus unsynced local additions minus
     * unsynced local deletions. Example: server count 4, one unsent new comment and two pending
     * deletions gives 4 + 1 - 2 = 3. Null or empty input returns at once, and items the server
     * omits start from 0.
     */
    public static void updateCommentsCount(final long[] itemsServerIds) {

        if (itemsServerIds == null || itemsServerIds.length == 0) {
            return;
        }

        AppManager.getInstance().getApi().getCommentsCount(itemsServerIds)
                .flatMap(new Func1<Map<Long, Integer>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Map<Long, Integer> longIntegerMap) {

                        UIDataProvider dataProvider = AppManager.getInstance().getUIDataProvider();
                        SyncDataProvider syncDataProvider = AppManager.getInstance().getSyncDataProvider();

                        Collection<String> itemsServerIdsCollection = new HashSet<>();

                        for (long id : itemsServerIds) {
                            itemsServerIdsCollection.add(String.valueOf(id));
                        }

                        Map<String, ItemRow> items = dataProvider.get(ItemRow.class, itemsServerIdsCollection, "item_server_id", "item_server_id");
                        List<ItemCommentRow> unSyncRows = AppManager.getInstance().getReaderFactory().reader(ItemCommentRow.class)
                                .toList(syncDataProvider.getUnSync(Contract.ItemComments.CONTENT_URI));

                        Map<String, List<ItemCommentRow>> unSyncCommentsGroupedByItemId = new HashMap<>();

                        // Unsynced comments are grouped by item server id, the key the items map
                        // uses.
                        for (ItemCommentRow row : unSyncRows) {
                            List<ItemCommentRow> group = unSyncCommentsGroupedByItemId.get(String.valueOf(row.getItemServerId()));

                            if (group == null) {
                                group = new ArrayList<>();
                                unSyncCommentsGroupedByItemId.put(String.valueOf(row.getItemServerId()), group);
                            }

                            group.add(row);
                        }

                        Collection<ItemRow> itemsToUpdate = new ArrayList<>();

                        for (Map.Entry<String, ItemRow> entry : items.entrySet()) {

                            Integer serverCount = longIntegerMap.get(Long.parseLong(entry.getKey()));

                            if (serverCount == null) {
                                serverCount = 0;
                            }

                            int shouldDeletedCommentsCount = 0;
                            int shouldCreatedCommentsCount = 0;

                            ItemRow row = entry.getValue();

                            List<ItemCommentRow> comments = unSyncCommentsGroupedByItemId.get(String.valueOf(row.getServerId()));

                            if (comments != null) {

                                for (ItemCommentRow comment : comments) {
                                    // A comment counted as a deletion is not also counted as
                                    // created.
                                    if (comment.syncDelete()) {
                                        shouldDeletedCommentsCount++;
                                    } else if (comment.syncFully()) {
                                        shouldCreatedCommentsCount++;
                                    }
                                }
                            }

                            row.setComments(serverCount + shouldCreatedCommentsCount - shouldDeletedCommentsCount);

                            itemsToUpdate.add(row);
                        }

                        dataProvider.update(itemsToUpdate);

                        dataProvider.notifyChange(Contract.Items.CONTENT_URI);

                        return Observable.just(null);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe(MyObservers.empty());

    }

    /**
     * Stores a new comment for sync, writes its local id to the view model and raises the item's
     * cached comment count by one. No scheduler is set, so it runs where the subscriber
     * subscribes.
     */
    public static Observable<Void> addCommentObservable(final ItemCommentViewModel model) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {

                UIDataProvider dataProvider = AppManager.getInstance().getUIDataProvider();

                ItemCommentRow row = new ItemCommentRow();

                row.setItemId(model.getItemId());
                row.setItemServerId(model.getItemServerId());
                row.setUserId(model.getUserId());
                row.setUserServerId(model.getUserServerId());
                row.setOwnerId(model.getOwnerId());
                row.setOwnerServerId(model.getOwnerServerId());
                row.setComment(model.getComment());
                row.setCreatedAt(model.getCreatedAt());
                row.setSync(1073741823L);

                row = dataProvider.create(row);

                model.setId(row.getId());

                ItemRow itemRow = dataProvider.get(model.getItemId(), ItemRow.class);

                if (itemRow != null) {
                    itemRow.setComments(itemRow.getComments() + 1);
                    dataProvider.update(Collections.singleton(itemRow));
                }

                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Only comments with a local id above 0 are marked for removal and lower the item's count by
     * one; unsaved models just complete.
     */
    public static Observable<Void> deleteCommentObservable(final ItemCommentViewModel model) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {

                if (model.getId() > 0) {

                    UIDataProvider dataProvider = AppManager.getInstance().getUIDataProvider();

                    dataProvider.markForRemove(Contract.ItemComments.CONTENT_URI, Collections.singletonList(String.valueOf(model.getId())),
                            "_id");

                    ItemRow itemRow = dataProvider.get(model.getItemId(), ItemRow.class);
                    if (itemRow != null) {
                        itemRow.setComments(itemRow.getComments() - 1);
                        dataProvider.update(Collections.singleton(itemRow));
                    }
                }

                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Runs removeAttachment for the model where the subscriber subscribes.
     */
    public static Observable<Void> removeAttachmentObservable(final AttachModel model) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                removeAttachment(model);

                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Runs removeAttachment by item and type where the subscriber subscribes.
     */
    public static Observable<Void> removeAttachmentObservable(final long itemId, final int attachmentType) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                removeAttachment(itemId, attachmentType);

                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Runs addAttachment where the subscriber subscribes and emits a single null.
     */
    public static Observable<Void> addAttachmentObservable(final ItemViewModel item, final AttachModel attachment) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                addAttachment(item, attachment);

                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Finds the row to update: by id for a stored attachment, or, for a new attachment of a type
     * the item may hold only once, the item's current row of that type. With no row a new one is
     * created; otherwise it is written only when data, name or URI changed. The model receives the
     * row's id either way.
     */
    private static void addAttachment(ItemViewModel item, AttachModel attachment) {
        UIDataProvider dataProvider = AppManager.getInstance().getUIDataProvider();

        AttachmentRow row = null;

        if (!attachment.isNew()) {
            row = dataProvider.get(attachment.getId(), AttachmentRow.class);
        } else if (AttachmentHelper.isSingletonItemAttachment(item, attachment.getType())) {
            row = dataProvider.getAttachment(item.getId(), attachment.getType());
        }

        if (row == null) {
            row = makeAttachRow(attachment, item.getOwnerId(), item.getId());
            row = dataProvider.create(row);
        } else if (updateAttachRow(row, attachment)) {
            dataProvider.update(Collections.singleton(row));
        }

        attachment.setId(row.getId());
    }

    /**
     * Marks the item's attachment of that type for removal when getAttachment finds one.
     */
    private static void removeAttachment(long itemId, int attachmentType) {
        UIDataProvider dataProvider = AppManager.getInstance().getUIDataProvider();
        AttachmentRow row = dataProvider.getAttachment(itemId, attachmentType);

        if (row != null) {
            dataProvider.markForRemove(Contract.Attachments.CONTENT_URI, Collections.singleton(String.valueOf(row.getId())),
                    "_id");
        }
    }

    /**
     * Unsaved attachments have no row, so nothing is marked.
     */
    private static void removeAttachment(AttachModel attachment) {
        UIDataProvider dataProvider = AppManager.getInstance().getUIDataProvider();

        if (!attachment.isNew()) {
            dataProvider.markForRemove(Contract.Attachments.CONTENT_URI, Collections.singleton(String.valueOf(attachment.getId())),
                    "_id");
        }
    }

    /**
     * Every sync request in this class goes through here; withDelay is passed on and the second
     * argument is always true.
     */
    private static void requestSync(boolean withDelay) {
        AppManager.getInstance().getAccount().requestSync(withDelay, true);
    }

    /**
     * Fetches the company's roles and mirrors them into the local table through handleRoles.
     */
    public static Observable<Void> getRolesObservable() {
        return AppManager.getInstance().getApi().getRolesObservable(ProfileListsModel.getInstance().getCompanyServerId())
                .flatMap(new Func1<List<RoleModel>, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(List<RoleModel> models) {
                        handleRoles(models);
                        return Observable.just(null);
                    }
                });
    }

    /**
     * Creates or renames a role on the server, turns an error in the response into an
     * ApiException, then creates or updates the local row found by role server id and requests a
     * delayed sync. Emits the stored row.
     */
    public static Observable<RoleRow> saveRoleObservable(final RoleViewModel roleModel) {
        return Observable.just(roleModel)
                .flatMap(new Func1<RoleViewModel, Observable<RoleModel>>() {
                    @Override
                    public Observable<RoleModel> call(RoleViewModel roleModel) {
                        return roleModel.isNew()
                                ? AppManager.getInstance().getApi().createRole(ProfileListsModel.getInstance().getCompanyServerId(),
                                roleModel.getName())
                                : AppManager.getInstance().getApi().updateRole(ProfileListsModel.getInstance().getCompanyServerId(),
                                roleModel.getServerId(), roleModel.getName());
                    }
                })
                .flatMap(new Func1<RoleModel, Observable<RoleModel>>() {
                    @Override
                    public Observable<RoleModel> call(RoleModel roleModel) {
                        return roleModel.hasError()
                                ? Observable.<RoleModel>error(new ApiException(ErrorManager.makeErrorText(roleModel.error)) {
                        })
                                : Observable.just(roleModel);
                    }
                })
                .flatMap(new Func1<RoleModel, Observable<RoleRow>>() {
                    @Override
                    public Observable<RoleRow> call(RoleModel roleModel) {
                        UIDataProvider dataProvider = AppManager.getInstance().getUIDataProvider();
                        RoleRow row = dataProvider.get(RoleRow.class,
                                Collections.singleton(String.valueOf(roleModel.id)),
                                "role_server_id",
                                "role_server_id").get(String.valueOf(roleModel.id));
                        if (row == null) {
                            row = dataProvider.create(new RoleRow(roleModel.id, roleModel.name));
                        } else {
                            row.setName(roleModel.name);
                            dataProvider.update(Collections.singleton(row));
                        }

                        dataProvider.notifyChange(Contract.Roles.CONTENT_URI);

                        return Observable.just(row);
                    }
                })
                .doOnNext(new Action1<RoleRow>() {
                    @Override
                    public void call(RoleRow roleRow) {
                        // Request sync
                        ItemManager.requestSync(true);
                    }
                });
    }

    /**
     * Marks the role row for removal by local id, emits markForRemove's result and requests a
     * delayed sync.
     */
    public static Observable<Boolean> deleteRoleObservable(final RoleViewModel roleModel) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                UIDataProvider dataProvider = AppManager.getInstance().getUIDataProvider();
                boolean result = dataProvider.markForRemove(Contract.Roles.CONTENT_URI,
                        Collections.singleton(String.valueOf(roleModel.getId())), "_id");

                dataProvider.notifyChange(Contract.Roles.CONTENT_URI);

                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        })
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        // Request sync
                        ItemManager.requestSync(true);
                    }
                });
    }

    /**
     * Makes the local role table match the server list by server id: unknown roles are created,
     * renamed ones updated, and roles missing from the list deleted outright. A null list deletes
     * every stored role.
     */
    public static void handleRoles(Collection<RoleModel> models) {
        UIDataProvider dataProvider = AppManager.getInstance().getUIDataProvider();
        SyncDataProvider syncDataProvider = AppManager.getInstance().getSyncDataProvider();

        Map<String, RoleRow> rolesInDb = AppManager.getInstance().getReaderFactory()
                .reader(RoleRow.class).toMap(dataProvider.getRoles(), "role_server_id");

        Collection<RoleRow> toCreate = new ArrayList<>();
        Collection<RoleRow> toUpdate = new ArrayList<>();

        if (models != null) {
            for (RoleModel model : models) {
                // Removing matched roles leaves only those the server no longer has, which are
                // deleted below.
                RoleRow row = rolesInDb.remove(String.valueOf(model.id));
                if (row == null) {
                    toCreate.add(new RoleRow(model.id, model.name));
                } else {
                    if (!StringUtils.equals(row.getName(), model.name)) {
                        row.setName(model.name);
                        toUpdate.add(row);
                    }
                }
            }
        }

        syncDataProvider.delete(Contract.Roles.CONTENT_URI, rolesInDb.keySet(), "role_server_id");

        if (!toCreate.isEmpty()) {
            syncDataProvider.create(toCreate);
        }

        if (!toUpdate.isEmpty()) {
            syncDataProvider.update(toUpdate, "_id");
        }

        dataProvider.notifyChange(Contract.Roles.CONTENT_URI);
    }
}
