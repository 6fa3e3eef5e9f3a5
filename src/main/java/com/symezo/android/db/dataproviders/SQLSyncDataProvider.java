/*
 * Implements the sync data layer on top of the ContentResolver: it reads rows by lists of ids,
 * creates, updates and deletes them in batches, and marks notifications as read. The injected map
 * ties each row class to its content URI. The writer factory turns rows into ContentValues, and
 * the reader factory turns cursors back into rows. Id lists and operation lists are handed to
 * SubListHelper, which runs each sublist separately, and the results are merged into one map,
 * array or count. A failed batch is logged and rethrown as IllegalStateException, and sublists
 * applied before it stay written.
 */
package com.symezo.android.db.dataproviders;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.symezo.android.AppManager;
import com.symezo.android.db.Contract;
import com.symezo.android.db.rows.CollaborationRow;
import com.symezo.android.db.rows.ItemRow;
import com.symezo.android.db.rows.ProfileRow;
import com.symezo.android.db.rows.UserNotificationRow;
import com.symezo.android.db.rows.base.BaseRow;
import com.symezo.android.db.utils.ContentValuesWriterFactory;
import com.symezo.android.db.utils.CursorReaderFactory;
import com.symezo.android.db.utils.SubListHelper;
import com.symezo.android.utils.Strings;
import com.symezo.android.utils.UriHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import timber.log.Timber;

public class SQLSyncDataProvider implements SyncDataProvider {

    private static final String TAG = SQLSyncDataProvider.class.getSimpleName();

    private ContentValuesWriterFactory mValuesWriterFactory;
    private CursorReaderFactory mReadersFactory;
    private ContentResolver mResolver;
    private Map<Class, Uri> mRowUriMap;
    private Context mContext;
    private final Object mLock;

    /**
     * Only the arguments of the first call are kept; later calls get the existing instance and
     * their arguments are ignored.
     */
    private static volatile SQLSyncDataProvider sInstance;

    public static SQLSyncDataProvider getInstance(Context c, ContentValuesWriterFactory valuesWriterFactory, CursorReaderFactory readersFactory, Map<Class, Uri> rowUriMap) {
        if (sInstance == null) {
            synchronized (SQLSyncDataProvider.class) {
                if (sInstance == null) sInstance = new SQLSyncDataProvider(c, valuesWriterFactory, readersFactory, rowUriMap);
            }
        }
        return sInstance;
    }

    protected SQLSyncDataProvider(Context c, ContentValuesWriterFactory valuesWriterFactory, CursorReaderFactory readersFactory, Map<Class, Uri> rowUriMap) {
        this.mValuesWriterFactory = valuesWriterFactory;
        this.mReadersFactory = readersFactory;
        mContext = c;
        mLock = new Object();
        mRowUriMap = rowUriMap;
    }

    private ContentResolver getResolver() {
        if (mResolver == null) {
            synchronized (mLock) {
                // Fetched lazily from the stored context on first use and reused after that.
                if (mResolver == null) mResolver = mContext.getContentResolver();
            }
        }
        return mResolver;
    }

    @Override
    public Cursor getUnSync(Uri uri) {
        // Returns rows whose sync column is anything but 0, for example the value 1 that the
        // notification read methods set; the caller must close the cursor.
        return getResolver().query(uri, null, "sync!=0", null, null);
    }

    @Override
    public Map<Long, Long> getItemsServerIdsByLocalIds(List<Long> itemsIds) {
        // Maps local _id to item_server_id; local ids with no matching row are absent from the
        // result rather than mapped to a default.
        final Map<Long, Long> serverIds = new HashMap<>(itemsIds.size());
        SubListHelper.handleStringList(SubListHelper.convertToStringList(itemsIds), new SubListHelper.Operation<String>() {
            @Override
            public void doNext(List<String> subList) {
                Cursor localIdForServerCursor = getResolver().query(
                        Contract.Items.CONTENT_URI,
                        new String[]{
                                "_id",
                                "item_server_id",
                        },
                        String.format("%s IN (%s)", "_id", Strings.makePlaceholders(subList.size())),
                        subList.toArray(new String[subList.size()]),
                        null);
                // A null cursor or an empty result adds nothing, and the cursor is closed either
                // way.
                if (localIdForServerCursor != null && localIdForServerCursor.moveToFirst()) {
                    int idIndex = localIdForServerCursor.getColumnIndex("_id");
                    int serverIdIndex = localIdForServerCursor.getColumnIndex("item_server_id");
                    do {
                        serverIds.put(localIdForServerCursor.getLong(idIndex), localIdForServerCursor.getLong(serverIdIndex));
                    } while (localIdForServerCursor.moveToNext());
                }
                if (localIdForServerCursor != null && !localIdForServerCursor.isClosed()) localIdForServerCursor.close();
            }
        });
        return serverIds;
    }

    @Override
    public <T extends BaseRow> Map<String, T> get(Class<T> tClass, Collection<String> args, String queryColumn) {
        // The query column also serves as the key of the returned map.
        return get(tClass, args, queryColumn, queryColumn);
    }

    @Override
    public <T extends BaseRow> Map<String, T> get(final Class<T> tClass, Collection<String> args, final String queryColumn, final String mapColumn) {
        final Map<String, T> itemsInDb = new HashMap<>(args.size());
        final Uri uri = mRowUriMap.get(tClass);
        SubListHelper.handleStringList(args, new SubListHelper.Operation<String>() {
            @Override
            public void doNext(List<String> subList) {
                Cursor itemCursor = getResolver().query(
                        uri,
                        null,
                        String.format("%s IN (%s)", queryColumn, Strings.makePlaceholders(subList.size())),
                        subList.toArray(new String[subList.size()]),
                        null);
                // Rows are keyed by the mapColumn value, so a query by _id can return a map keyed
                // by server id. When sublists yield the same key, putAll keeps the row read last.
                itemsInDb.putAll(mReadersFactory.reader(tClass).toMap(itemCursor, mapColumn));
            }
        });
        return itemsInDb;
    }

    @Override
    public ProfileRow getProfile(long serverId) {
        Cursor profileCursor = getResolver().query(
                Contract.Profiles.CONTENT_URI,
                null,
                "profiles_server_id=?",
                new String[]{String.valueOf(serverId)},
                null);
        // Only the first row matching the server id is returned.
        return (ProfileRow) mReadersFactory.reader(ProfileRow.class).first(profileCursor);
    }

    @Override
    public UserNotificationRow getNotification(long serverId) {
        Cursor notificationCursor = getResolver().query(
                Contract.Notifications.CONTENT_URI,
                null,
                "notification_server_id=?",
                new String[]{String.valueOf(serverId)},
                null);
        return (UserNotificationRow) mReadersFactory.reader(UserNotificationRow.class).first(notificationCursor);
    }

    @Override
    public Map<String, List<CollaborationRow>> getCollaborations(Collection<String> itemsIds) {
        final Map<String, List<CollaborationRow>> collaborations = new HashMap<>(itemsIds.size());
        final Uri uri = mRowUriMap.get(CollaborationRow.class);
        SubListHelper.handleStringList(itemsIds, new SubListHelper.Operation<String>() {
            @Override
            public void doNext(List<String> subList) {
                Cursor cursor = getResolver().query(
                        uri,
                        null,
                        String.format("%s IN (%s)", "collaborate_item_id", Strings.makePlaceholders(subList.size())),
                        subList.toArray(new String[subList.size()]),
                        null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        CollaborationRow row = new CollaborationRow();
                        row.read(cursor);
                        // Groups rows under the item id as a string, in the same form as the ids
                        // passed in. Items with no collaborations get no entry rather than an
                        // empty list, and the put stores a list that has just been created.
                        List<CollaborationRow> itemRows = collaborations.get(String.valueOf(row.getItemId()));
                        if (itemRows == null) itemRows = new ArrayList<>(2);
                        itemRows.add(row);
                        collaborations.put(String.valueOf(row.getItemId()), itemRows);
                    } while (cursor.moveToNext());
                }
                if (cursor != null && !cursor.isClosed()) cursor.close();
            }
        });
        return collaborations;
    }

    private ContentProviderResult[] create(Uri uri, List<ContentValues> cvArray) {
        uri = UriHelper.appendBulkParam(uri);
        ArrayList<ContentProviderOperation> ops = new ArrayList<>(cvArray.size());
        for (ContentValues cv : cvArray) {
            ops.add(ContentProviderOperation.newInsert(uri).withValues(cv).build());
        }

        final List<ContentProviderResult> results = new ArrayList<>();

        // Each sublist runs as its own applyBatch, and its results are appended in operation
        // order, so the merged array lines up index for index with cvArray, which setIds relies
        // on.
        SubListHelper.handleCreateList(ops, new SubListHelper.Operation<ContentProviderOperation>() {
            @Override
            public void doNext(List<ContentProviderOperation> subList) {
                try {
                    ContentProviderResult[] subResults = getResolver().applyBatch(
                            "com.symezo.android",
                            new ArrayList<>(subList));
                    results.addAll(Arrays.asList(subResults));
                } catch (RemoteException | OperationApplicationException e) {
                    Timber.tag(TAG).e(e, e.getMessage());
                    // Batches applied before this one are not rolled back, so a failure can leave
                    // part of the rows inserted.
                    throw new IllegalStateException(e);
                }
            }
        });

        return results.toArray(new ContentProviderResult[results.size()]);
    }

    private <R extends BaseRow> void setIds(ContentProviderResult[] results, Collection<R> rows) {
        int index = 0;
        for (R row : rows) {
            // Matches rows to results by position: the third row gets the id parsed from
            // results[2].uri, so a result URI ending in /57 gives that row id 57. The rows must
            // therefore iterate in the same order the writer produced the values.
            row.setId(ContentUris.parseId(results[index].uri));
            index++;
        }
    }

    @Override
    public <R extends BaseRow, C extends Collection<R>> C create(C rows) {
        // Empty input returns at once. Otherwise the runtime class of the first element selects
        // both the URI and the writer, so all rows must share that class.
        if (rows.size() == 0) return rows;
        R row = rows.iterator().next();
        Class<R> clazz = (Class<R>) row.getClass();
        Uri uri = mRowUriMap.get(clazz);
        if (uri == null)
            throw new IllegalArgumentException(String.format("Can't find appropriate uri for class %s", clazz.getSimpleName()));
        ContentProviderResult[] results = create(uri, mValuesWriterFactory.writer(clazz).toList(rows));
        setIds(results, rows);

        return rows;
    }

    private boolean update(Uri uri, Map<String, ContentValues> cvMap, final String cvKey) {
        uri = UriHelper.appendBulkParam(uri);
        ArrayList<ContentProviderOperation> ops = new ArrayList<>(cvMap.size());
        for (Map.Entry<String, ContentValues> entry : cvMap.entrySet()) {
            // One update per map entry, matching rows whose cvKey column equals the key. A key
            // that matches no row updates nothing and raises no error.
            ops.add(ContentProviderOperation.newUpdate(uri).withSelection(cvKey + "=?", new String[]{entry.getKey()}).withValues(entry.getValue()).build());
        }
        SubListHelper.handleCreateList(ops, new SubListHelper.Operation<ContentProviderOperation>() {
            @Override
            public void doNext(List<ContentProviderOperation> subList) {
                try {
                    getResolver().applyBatch(
                            "com.symezo.android",
                            new ArrayList<>(subList));
                } catch (RemoteException | OperationApplicationException e) {
                    Timber.tag(TAG).e(e, e.getMessage());
                    throw new IllegalStateException(e);
                }
            }
        });
        // Always true; failures surface as IllegalStateException rather than as false.
        return true;
    }

    @Override
    public <R extends BaseRow, C extends Collection<R>> boolean update(C rows, String serverIdColumnName) {
        if (rows.size() == 0) return true;
        R row = rows.iterator().next();
        Class<R> clazz = (Class<R>) row.getClass();
        Uri uri = mRowUriMap.get(clazz);
        if (uri == null)
            throw new IllegalArgumentException(String.format("Can't find appropriate uri for class %s", clazz.getSimpleName()));
        // The writer keys each row's values by serverIdColumnName, and the update then uses that
        // same column in its WHERE clause.
        Map<String, ContentValues> cvMap = mValuesWriterFactory.writer(clazz).toMap(rows, serverIdColumnName);
        return update(uri, cvMap, serverIdColumnName);
    }

    @Override
    public boolean delete(final Uri uri, Collection<String> ids, final String serverIdColumnName) {
        // An AtomicInteger gives the anonymous operation a counter it can add to across sublists.
        final AtomicInteger deletedCount = new AtomicInteger();
        SubListHelper.handleStringList(ids, new SubListHelper.Operation<String>() {
            @Override
            public void doNext(List<String> subList) {
                int result = getResolver().delete(
                        uri,
                        String.format("%s IN (%s)", serverIdColumnName, Strings.makePlaceholders(subList.size())),
                        subList.toArray(new String[subList.size()]));
                deletedCount.addAndGet(result);
            }
        });
        // True only when the total deleted count equals the number of ids. The counts can offset
        // each other: with ids 5 and 6, where 5 matches two rows and 6 matches none, the check is
        // 2 == 2 and still passes.
        return deletedCount.get() == ids.size();
    }

    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {
        return getResolver().delete(uri, where, selectionArgs);
    }

    @Override
    public int delete(Uri uri) {
        // A null selection deletes every row at the URI and returns how many were removed.
        return getResolver().delete(uri, null, null);
    }

    @Override
    public int getNotesCount(long localUserId) {
        int result = 0;
        // Counts the user's items whose type is 0 or 2, leaving out rows whose sync equals
        // Integer.MIN_VALUE. The values are written straight into the SQL, so for user 7 the
        // clause reads item_type IN (0,2) AND item_owner_id=7 AND sync>-2147483648.
        Cursor itemCountCursor = getResolver().query(
                Contract.Items.CONTENT_URI,
                new String[]{"COUNT(_id)"},
                String.format(Locale.ENGLISH, "%s IN (%s) AND %s=%s AND %s>%s",
                        "item_type", TextUtils.join(",", Arrays.asList(0, 2)),
                        "item_owner_id", String.valueOf(localUserId),
                        "sync", Integer.MIN_VALUE),
                null,
                null);
        // The result stays 0 when the cursor is null or has no row.
        if (itemCountCursor != null && itemCountCursor.moveToFirst()) result = itemCountCursor.getInt(0);
        if (itemCountCursor != null && !itemCountCursor.isClosed()) {
            itemCountCursor.close();
        }
        return result;
    }

    @Override
    public void updateItemAttachDescription(Collection<ItemRow> itemRows) {
        Map<String, ContentValues> cvMap = new HashMap<>(itemRows.size());
        for (ItemRow row : itemRows) {
            ContentValues cv = new ContentValues();
            cv.put("item_content_list", row.getContentList());
            // Keyed by local _id, so each row's record gets only its item_content_list written.
            cvMap.put(String.valueOf(row.getId()), cv);
        }
        update(Contract.Items.CONTENT_URI, cvMap, "_id");
    }

    @Override
    public void readUserNotifications(Collection<Long> serverIds) {
        Map<String, ContentValues> cvMap = new HashMap<>(serverIds.size());
        for (Long id : serverIds) {
            ContentValues cv = new ContentValues();
            cv.put("notification_status", 1);
            // Setting sync to 1 makes the row appear in getUnSync, and handleNotificationsToServer
            // picks it up there to report it to the server.
            cv.put("sync", 1);
            cvMap.put(String.valueOf(id), cv);
        }
        update(Contract.Notifications.CONTENT_URI, cvMap, "notification_server_id");
        // Notified once after all batches, so observers of the notifications URI reload a single
        // time.
        mContext.getContentResolver().notifyChange(Contract.Notifications.CONTENT_URI, null);
    }

    @Override
    public void readAllUserNotifications() {
        ContentValues cv = new ContentValues();
        cv.put("notification_status", 1);
        cv.put("sync", 1);
        // A null selection marks every notification row in one statement, with no batching.
        getResolver().update(Contract.Notifications.CONTENT_URI, cv, null, null);
        mContext.getContentResolver().notifyChange(Contract.Notifications.CONTENT_URI, null);
    }

    @Override
    public void handleNotificationsToServer() {
        Cursor cursor = getUnSync(Contract.Notifications.CONTENT_URI);
        // Rows are read through the app-wide reader factory rather than mReadersFactory, and only
        // those that are read are sent.
        List<UserNotificationRow> unsyncNotificationRows = AppManager.getInstance().getReaderFactory().reader(UserNotificationRow.class).toList(cursor);
        List<Long> readNotificationsIds = new ArrayList<>();
        for (UserNotificationRow unsyncRow : unsyncNotificationRows)
            if (unsyncRow.isRead()) readNotificationsIds.add(unsyncRow.getServerId());
        // The API is not called when no unsynced notification is read.
        if (!readNotificationsIds.isEmpty()) AppManager.getInstance().getApi().readUserNotifications(readNotificationsIds);
    }
}
