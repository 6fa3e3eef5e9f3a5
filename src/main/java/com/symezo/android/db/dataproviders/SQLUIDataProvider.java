/*
 * Reads and writes the app's local items, profiles, attachments, collaborations and related tables
 * through the Android ContentResolver, and gives UI code counts, cursors, row objects and batch
 * writes through UIDataProvider. getInstance creates one shared instance, which holds the map from
 * row class to URI and the reader and writer factories that convert between Cursor or
 * ContentValues and BaseRow objects. Most reads build their SQL selection inline and hide rows
 * flagged for deletion by filtering on the sync column, which markForDelete sets to
 * Integer.MIN_VALUE instead of removing the row. Writes stamp created_at or updated_at and combine
 * new sync flags with the stored value. Multi-row work is split by SubListHelper and applied as
 * ContentProviderOperation batches, and SQLCursorListBuilder collects filter and sort options and
 * turns them into one query against the items list URI.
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
import android.database.MergeCursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.api.models.PublishModel;
import com.symezo.android.db.Contract;
import com.symezo.android.db.rows.AttachmentRow;
import com.symezo.android.db.rows.CompanyRow;
import com.symezo.android.db.rows.ItemRow;
import com.symezo.android.db.rows.ParticipantRow;
import com.symezo.android.db.rows.ProfileRow;
import com.symezo.android.db.rows.RecentCollaborationRow;
import com.symezo.android.db.rows.base.BaseRow;
import com.symezo.android.db.utils.ContentValuesWriterFactory;
import com.symezo.android.db.utils.CursorReader;
import com.symezo.android.db.utils.CursorReaderFactory;
import com.symezo.android.db.utils.CursorReaderFactoryImpl;
import com.symezo.android.db.utils.SubListHelper;
import com.symezo.android.ui.models.InviteModel;
import com.symezo.android.ui.models.ProfileListsModel;
import com.symezo.android.utils.Strings;
import com.symezo.android.utils.UriHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.joda.time.DateTime;

import timber.log.Timber;

public class SQLUIDataProvider implements UIDataProvider {

    public static final String TAG = SQLUIDataProvider.class.getSimpleName();
    /**
     * Holds the shared instance; volatile so the double-checked lock in getInstance hands other
     * threads a fully built object.
     */
    private static volatile SQLUIDataProvider sInstance;
    /**
     * Guards the lazy ContentResolver lookup in getResolver, separately from the class lock used
     * by getInstance.
     */
    private final Object mLock;
    private ContentResolver mResolver;
    private CursorReaderFactory mReaderFactory;
    private ContentValuesWriterFactory mValuesWriter;
    private Context mContext;
    /**
     * Maps BaseRow subclasses to their content URIs. The generic get, create, update and delete
     * look up a row's runtime class here, so a class missing from the map yields a null URI.
     */
    private Map<Class, Uri> mRowUriMap;

    protected SQLUIDataProvider(Context context, ContentValuesWriterFactory valuesWriterFactory,
                                CursorReaderFactory readerFactory,
                                Map<Class, Uri> rowUriMap) {
        mValuesWriter = valuesWriterFactory;
        mReaderFactory = readerFactory;
        mContext = context;
        mLock = new Object();
        mRowUriMap = rowUriMap;
    }

    /**
     * Builds the instance on the first call only. Arguments passed on later calls are ignored, so
     * the first caller decides the context, the factories and the URI map. The outer null check
     * skips locking once the instance exists.
     */
    public static SQLUIDataProvider getInstance(Context context, ContentValuesWriterFactory valuesWriterFactory,
                                                CursorReaderFactory readerFactory,
                                                Map<Class, Uri> rowUriMap) {
        if (sInstance == null) {
            synchronized (SQLUIDataProvider.class) {
                if (sInstance == null) {
                    sInstance = new SQLUIDataProvider(context, valuesWriterFactory, readerFactory, rowUriMap);
                }
            }
        }
        return sInstance;
    }

    /**
     * Fetches the ContentResolver from the stored context on first use and caches it. Every query
     * and write in this class goes through here.
     */
    private ContentResolver getResolver() {
        if (mResolver == null) {
            synchronized (mLock) {
                if (mResolver == null) {
                    mResolver = mContext.getContentResolver();
                }
            }
        }
        return mResolver;
    }

    /**
     * Counts direct children of itemId that have sync >= 0 (which excludes rows marked by
     * markForDelete) and an item_type other than 3. When countDone is false, rows whose item_done
     * is not 0 are also left out.
     */
    @Override
    public int getCount(long itemId, boolean countDone) {
        ContentResolver resolver = getResolver();
        // COUNT yields one row with one column, which is read by index 0 below. A null or empty
        // cursor leaves the count at 0.
        String projection = String.format(Locale.ENGLISH, "COUNT(%s)", "_id");
        String where = String.format(Locale.ENGLISH, "%s=%s AND %s >= 0", "item_parent_id", String.valueOf(itemId), "sync");
        if (!countDone) {
            where += String.format(Locale.ENGLISH, " AND %s = 0", "item_done");
        }
        where += notCheckItems();
        Cursor cursor = resolver.query(Contract.Items.CONTENT_URI, new String[]{projection}, where, null, null);
        int count = 0;
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        // The count has already been copied out, so the cursor is closed on every path that
        // produced one.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return count;
    }

    /**
     * Counts every direct child of itemId with sync >= 0. Unlike the two-argument overload, it
     * applies no item_done or item_type condition.
     */
    @Override
    public int getCount(long itemId) {
        ContentResolver resolver = getResolver();
        String projection = String.format(Locale.ENGLISH, "COUNT(%s)", "_id");
        String where = String.format(Locale.ENGLISH, "%s=%s AND %s >= 0", "item_parent_id", String.valueOf(itemId), "sync");
        Cursor cursor = resolver.query(Contract.Items.CONTENT_URI, new String[]{projection}, where, null, null);
        int count = 0;
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return count;
    }

    /**
     * Counts direct children whose item_done is not 0 and whose sync is >= 0, excluding item_type
     * 3.
     */
    @Override
    public int getRadarCount(long itemId) {
        ContentResolver resolver = getResolver();
        String projection = String.format(Locale.ENGLISH, "COUNT(%s)", "_id");
        String where = String.format(Locale.ENGLISH, "%s=%s AND %s!=0 AND %s >= 0", "item_parent_id", String.valueOf(itemId), "item_done",
                "sync");
        where += notCheckItems();
        Cursor cursor = resolver.query(Contract.Items.CONTENT_URI, new String[]{projection}, where, null, null);
        int count = 0;
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return count;
    }

    /**
     * Counts rows under any parent except trashId that match gdl(), are not done, and have
     * item_status other than 3 and item_type other than 3.
     */
    @Override
    public int getGdlCount(long trashId) {
        ContentResolver resolver = getResolver();
        String projection = String.format(Locale.ENGLISH, "COUNT(%s)", "_id");
        String where = String.format(Locale.ENGLISH, "%s!=%s AND %s>=0", "item_parent_id", String.valueOf(trashId), "sync");
        where += gdl();
        where += String.format(Locale.ENGLISH, " AND %s=0", "item_done");
        where += String.format(Locale.ENGLISH, " AND %s!=%s ", "item_status", String.valueOf(3));
        where += notCheckItems();
        Cursor cursor = resolver.query(Contract.Items.CONTENT_URI, new String[]{projection}, where, null, null);
        int count = 0;
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return count;
    }

    /**
     * Shared SQL fragments, each starting with AND so it can be appended to a selection. gdl() and
     * template() differ only in item_template, which is 0 for one and 1 for the other.
     */
    private static String gdl() {
        return String.format(Locale.ENGLISH, " AND %s=1 AND %s=0 AND %s=%s", "item_enhanced", "item_template", "item_type",
                2);
    }

    private static String template() {
        return String.format(Locale.ENGLISH, " AND %s=1 AND %s=1 AND %s=%s", "item_enhanced", "item_template", "item_type",
                2);
    }

    /**
     * Negation of template() by De Morgan's law: a row passes if item_enhanced is not 1,
     * item_template is not 1, or item_type is not 2.
     */
    private static String notTemplate() {
        return String.format(Locale.ENGLISH, " AND (%s!=1 OR %s!=1 OR %s!=%s)", "item_enhanced", "item_template", "item_type",
                2);
    }

    /**
     * Appends item_type != 3. Most counts here use it, and withoutCheckItems in the list builder
     * adds the same condition.
     */
    private static String notCheckItems() {
        return String.format(Locale.ENGLISH, " AND %s != %s ", "item_type", String.valueOf(3));
    }

    /**
     * Applies the getGdlCount filter, then further requires item_share_status 0, an owner other
     * than userId, and at least one collaborations row whose recipient is userId.
     */
    @Override
    public int getGdlNewCount(long trashId, long userId) {
        ContentResolver resolver = getResolver();
        String projection = String.format(Locale.ENGLISH, "COUNT(%s)", "_id");
        String where = String.format(Locale.ENGLISH, "%s!=%s AND %s>=0", "item_parent_id", String.valueOf(trashId), "sync");
        where += gdl();
        where += String.format(Locale.ENGLISH, " AND %s=0", "item_done");
        where += String.format(Locale.ENGLISH, " AND %s!=%s ", "item_status", String.valueOf(3));
        where += notCheckItems();
        where += String.format(Locale.ENGLISH, " AND %s=%s", "item_share_status", String.valueOf(0));
        where += String.format(Locale.ENGLISH, " AND %s!=%s", "item_owner_id", String.valueOf(userId));
        // Correlated subquery: items._id refers to the outer row, so the count is taken per item.
        // Example: an item with two collaborations rows for userId gives 2 and passes the > 0
        // test, while an item with none gives 0 and is dropped.
        String subSelect = String.format(Locale.ENGLISH, "(select count(1) cnt from %s where %s=%s and %s=%s)",
                "collaborations",
                "collaborate_item_id", "items._id",
                "collaborate_recipient_id", userId);
        where += String.format(Locale.ENGLISH, " AND %s>0", subSelect);
        Cursor cursor = resolver.query(Contract.Items.CONTENT_URI, new String[]{projection}, where, null, null);
        int count = 0;
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return count;
    }

    /**
     * Counts rows outside trashId that match template(), are not done, and are neither item_status
     * 3 nor item_type 3.
     */
    @Override
    public int getTemplatesCount(long trashId) {
        ContentResolver resolver = getResolver();
        String projection = String.format(Locale.ENGLISH, "COUNT(%s)", "_id");
        String where = String.format(Locale.ENGLISH, "%s!=%s AND %s>=0", "item_parent_id", String.valueOf(trashId),
                "sync");
        where += template();
        where += String.format(Locale.ENGLISH, " AND %s=0", "item_done");
        where += String.format(Locale.ENGLISH, " AND %s != %s ", "item_status", String.valueOf(3));
        where += notCheckItems();
        Cursor cursor = resolver.query(Contract.Items.CONTENT_URI, new String[]{projection}, where, null, null);
        int count = 0;
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return count;
    }

    /**
     * Counts children of itemId with item_status other than 3 and sync >= 0, excluding item_type
     * 3. Done rows are counted only when the company-show-done preference is on.
     */
    @Override
    public int getCompanyCount(long itemId) {
        ContentResolver resolver = getResolver();
        String projection = String.format(Locale.ENGLISH, "COUNT(%s)", "_id");
        String where = String.format(Locale.ENGLISH, "%s=%s AND %s!=%s AND %s>=0",
                "item_parent_id", String.valueOf(itemId),
                "item_status", String.valueOf(3), "sync");
        where += notCheckItems();
        if (!AppManager.getPreferenceManager().isCompanyShowDone()) {
            where += String.format(Locale.ENGLISH, " AND %s=0 ", "item_done");
        }
        Cursor cursor = resolver.query(Contract.Items.CONTENT_URI, new String[]{projection}, where, null, null);
        int count = 0;
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return count;
    }

    /**
     * Returns notifications newest first. The row cap travels inside the sortOrder string as a
     * LIMIT clause, so the provider must pass sortOrder into SQL unchanged. The caller closes the
     * cursor.
     */
    @Override
    public Cursor getUserNotifications(int limit) {
        ContentResolver resolver = getResolver();
        return resolver
                .query(Contract.NotificationList.CONTENT_URI, null, null, null, String
                        .format(Locale.ENGLISH, "%s DESC LIMIT %s", "created_at", limit));
    }

    /**
     * Binds itemId as a selection argument rather than formatting it into the SQL. The newest rows
     * by processed time are capped with LIMIT inside the sort string.
     */
    @Override
    public Cursor getRtaHistory(long itemId, int limit) {
        ContentResolver resolver = getResolver();
        String where = String.format(Locale.US, "%s=?", "rta_history_item_parent_id");
        String[] selectionArgs = new String[]{String.valueOf(itemId)};
        return resolver
                .query(Contract.RtaHistoryList.CONTENT_URI, null, where, selectionArgs, String
                        .format(Locale.ENGLISH, "%s DESC LIMIT %s", "rta_history_item_processed_at", limit));
    }

    /**
     * Queries the whole FAQ table in the provider's default order.
     */
    @Override
    public Cursor getFaq() {
        return simpleQuery(Contract.Faq.CONTENT_URI, null);
    }

    /**
     * Counts children of itemId that are not prioritized, not a template and have item_type
     * neither 4 nor 3, and optionally only those not done. When the GDL preference is on, rows
     * with item_template 0 and item_enhanced 1 are also dropped, the same rule withoutGdl applies
     * in the list builder.
     */
    @Override
    public int getInboxCount(long itemId, boolean countDone) {
        ContentResolver resolver = getResolver();
        String projection = String.format(Locale.ENGLISH, "COUNT(%s)", "_id");
        String where = String.format(Locale.ENGLISH, "%s=%s AND %s >= 0", "item_parent_id", String.valueOf(itemId), "sync");
        if (!countDone) {
            where += String.format(Locale.ENGLISH, " AND %s = 0", "item_done");
        }
        where += String.format(Locale.ENGLISH, " AND %s!=1 ", "item_prioritized");
        where += notTemplate();
        where += String.format(Locale.ENGLISH, " AND (%s!=%s)", "item_type", 4);
        where += notCheckItems();
        if (AppManager.getPreferenceManager().getGdlEnabled()) {
            where += String.format(Locale.ENGLISH, " AND (%s!=0 OR %s!=1)", "item_template", "item_enhanced");
        }
        Cursor cursor = resolver.query(Contract.Items.CONTENT_URI, new String[]{projection}, where, null, null);
        int count = 0;
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return count;
    }

    /**
     * Applies the same filter as getInboxCount, plus item_share_status 0 and an owner other than
     * userId.
     */
    @Override
    public int getInboxNewCount(long itemId, boolean countDone, long userId) {
        ContentResolver resolver = getResolver();
        String projection = String.format(Locale.ENGLISH, "COUNT(%s)", "_id");
        String where = String.format(Locale.ENGLISH, "%s=%s AND %s >= 0", "item_parent_id", String.valueOf(itemId), "sync");
        if (!countDone) {
            where += String.format(Locale.ENGLISH, " AND %s = 0", "item_done");
        }
        where += String.format(Locale.ENGLISH, " AND %s=%s", "item_share_status", String.valueOf(0));
        where += String.format(Locale.ENGLISH, " AND %s!=%s", "item_owner_id", String.valueOf(userId));
        where += String.format(Locale.ENGLISH, " AND %s!=1 ", "item_prioritized");
        where += notTemplate();
        where += String.format(Locale.ENGLISH, " AND (%s!=%s)", "item_type", 4);
        where += notCheckItems();
        if (AppManager.getPreferenceManager().getGdlEnabled()) {
            where += String.format(Locale.ENGLISH, " AND (%s!=0 OR %s!=1)", "item_template", "item_enhanced");
        }
        Cursor cursor = resolver.query(Contract.Items.CONTENT_URI, new String[]{projection}, where, null, null);
        int count = 0;
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return count;
    }

    /**
     * Counts prioritized rows under any parent except trashId that are not done and are neither
     * item_status 3 nor item_type 3.
     */
    @Override
    public int getPrioritiesCount(boolean countDone, long trashId) {
        ContentResolver resolver = getResolver();
        String projection = String.format(Locale.ENGLISH, "COUNT(%s)", "_id");
        String where = String
                .format(Locale.ENGLISH, "%s=1 AND %s != %d", "item_prioritized", "item_type", 3);
        where += String.format(Locale.ENGLISH, " AND %s = 0", "item_done");
        where += String.format(Locale.ENGLISH, " AND %s != %s", "item_parent_id", String.valueOf(trashId));
        where += String.format(Locale.ENGLISH, " AND %s != %s ", "item_status", String.valueOf(3));
        where += notCheckItems();
        Cursor cursor = resolver.query(Contract.Items.CONTENT_URI, new String[]{projection}, where, null, null);
        int count = 0;
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return count;
    }

    /**
     * Looks up the URI for clazz in mRowUriMap and reads the first row matching the local _id
     * through that class's CursorReader. What happens when no row matches depends on
     * CursorReader.first.
     */
    @Override
    public <T extends BaseRow> T get(long id, Class<T> clazz) {
        Uri uri = mRowUriMap.get(clazz);
        Cursor cursor = simpleQuery(uri, String.format(Locale.ENGLISH, "%s=%s", "_id", String.valueOf(id)));
        return mReaderFactory.reader(clazz).first(cursor);
    }

    /**
     * Returns the raw COUNT cursor for done children instead of an int. The caller reads column 0
     * and closes it.
     */
    @Override
    public Cursor getDoneCount(long itemId) {
        ContentResolver resolver = getResolver();
        String projection = String.format(Locale.ENGLISH, "COUNT(%s)", "_id");
        String where = String.format(Locale.ENGLISH, "%s=%s AND %s >= 0 AND %s!=0", "item_parent_id", String.valueOf(itemId), "sync",
                "item_done");
        return resolver.query(Contract.Items.CONTENT_URI, new String[]{projection}, where, null, null);
    }

    @Override
    public Cursor getItemByLocalId(long localId) {
        return simpleQuery(Contract.Items.CONTENT_URI, String.format(Locale.ENGLISH, "%s=%s", "_id", String.valueOf(localId)));
    }

    @Override
    public Cursor getItemByServerId(long serverId) {
        return simpleQuery(Contract.Items.CONTENT_URI,
                String.format(Locale.ENGLISH, "%s=%s", "item_server_id", String.valueOf(serverId)));
    }

    /**
     * Both single-profile lookups skip rows whose sync is Integer.MIN_VALUE, the marker that
     * markForDelete writes.
     */
    @Override
    public Cursor getProfileByLocalIdAsCursor(long localId) {
        return simpleQuery(Contract.Profiles.CONTENT_URI,
                String.format(Locale.ENGLISH, "%s=%s AND %s>%s", "_id", String.valueOf(localId), "sync",
                        String.valueOf(Integer.MIN_VALUE)));
    }

    /**
     * Returns null for an empty array, so no empty IN list is ever built. Ids are bound as
     * selection arguments, one for each placeholder that makePlaceholders builds for that count.
     * Example: {4, 9} binds "4" and "9" against a two-slot IN.
     */
    @Override
    public Cursor getProfilesByLocalIdsAsCursor(long[] localIds) {
        Cursor cursor = null;
        if (localIds.length != 0) {
            String[] selectionArgs = new String[localIds.length];
            for (int i = 0; i < localIds.length; i++) {
                selectionArgs[i] = String.valueOf(localIds[i]);
            }
            String selection = String.format(Locale.ENGLISH, "%s IN(%s) AND %s>%s", "_id", Strings.makePlaceholders(localIds.length), "sync",
                    String.valueOf(Integer.MIN_VALUE));
            cursor = getResolver().query(Contract.Profiles.CONTENT_URI, null, selection, selectionArgs, null);
        }
        return cursor;
    }

    @Override
    public Cursor getProfileByServerIdAsCursor(long serverId) {
        return simpleQuery(Contract.Profiles.CONTENT_URI,
                String.format(Locale.ENGLISH, "%s=%s AND %s>%s", "profiles_server_id", String.valueOf(serverId), "sync",
                        String.valueOf(Integer.MIN_VALUE)));
    }

    /**
     * Fetches rows of tClass whose queryColumn is in args and keys them by the value of mapColumn.
     * SubListHelper passes args in sub-lists; each is queried on its own and merged into one map,
     * so a key read in several sub-lists keeps the last row read.
     */
    @Override
    public <T extends BaseRow> Map<String, T> get(final Class<T> tClass, Collection<String> args, final String queryColumn,
                                                  final String mapColumn) {
        final Map<String, T> itemsInDb = new HashMap<>(args.size());
        final Uri uri = mRowUriMap.get(tClass);
        SubListHelper.handleStringList(args, new SubListHelper.Operation<String>() {
            @Override
            public void doNext(List<String> subList) {
                Cursor cursor = getResolver().query(
                        uri,
                        null,
                        String.format(Locale.ENGLISH, "%s IN (%s)", queryColumn, Strings.makePlaceholders(subList.size())),
                        subList.toArray(new String[subList.size()]), null);
                // The reader builds a map from this cursor. The anonymous class can reach tClass,
                // mapColumn and itemsInDb because they are final.
                itemsInDb.putAll(mReaderFactory.reader(tClass).toMap(cursor, mapColumn));
            }
        });

        return itemsInDb;
    }

    /**
     * Returns every row whose parent is localId, with no item_type or sync condition.
     */
    @Override
    public Cursor getCheckListByLocalId(long localId) {
        return simpleQuery(Contract.Items.CONTENT_URI, String.format(Locale.ENGLISH, "%s=%s", "item_parent_id", String.valueOf(localId)));
    }

    @Override
    public Cursor getAttachmentByLocalId(long attachId) {
        return simpleQuery(Contract.Attachments.CONTENT_URI, String.format(Locale.ENGLISH, "%s=%s", "_id", String.valueOf(attachId)));
    }

    /**
     * Reads the first attachment of the given type for itemId that is not marked for deletion,
     * through the reader's firstOrNull.
     */
    @Override
    public AttachmentRow getAttachment(long itemId, int attachmentType) {
        return mReaderFactory.reader(AttachmentRow.class)
                .firstOrNull(
                        simpleQuery(
                                Contract.Attachments.CONTENT_URI,
                                String.format(Locale.US, "%s=%s AND %s=%s AND %s>%s",
                                        "attach_item_id", String.valueOf(itemId),
                                        "attach_type", String.valueOf(attachmentType),
                                        "sync", String.valueOf(Integer.MIN_VALUE))
                        )
                );
    }

    /**
     * Returns attachments of itemId that are not marked for deletion and have attach_type at most
     * 28, oldest created_at first.
     */
    @Override
    public Cursor getAttachmentListByItemLocalId(long itemId) {
        ContentResolver resolver = getResolver();
        String where = String.format(Locale.ENGLISH, "%s=%s AND %s>%s AND %s<=%s",
                "attach_item_id", String.valueOf(itemId),
                "sync", String.valueOf(Integer.MIN_VALUE),
                "attach_type", String.valueOf(28));
        return resolver.query(Contract.Attachments.CONTENT_URI, null, where, null, "created_at");
    }

    /**
     * Returns only the attach_type 25 rows of itemId that are not marked for deletion, in no set
     * order.
     */
    @Override
    public Cursor getRtoByItemLocalId(long itemId) {
        ContentResolver resolver = getResolver();
        String where = String.format(Locale.ENGLISH, "%s=%s AND %s>%s AND %s=%s",
                "attach_item_id", String.valueOf(itemId),
                "sync", String.valueOf(Integer.MIN_VALUE),
                "attach_type", String.valueOf(25));
        return resolver.query(Contract.Attachments.CONTENT_URI, null, where, null, null);
    }

    /**
     * Applies the same filter as getAttachmentListByItemLocalId across several items, passing the
     * string ids straight through as selection arguments. Returns null for an empty array.
     */
    @Override
    public Cursor getAttachmentListByItemsLocalIds(String[] itemsIds) {
        Cursor cursor = null;
        if (itemsIds.length != 0) {
            ContentResolver resolver = getResolver();
            String where = String.format(Locale.ENGLISH, "%s IN (%s) AND %s>%s AND %s<=%s",
                    "attach_item_id", Strings.makePlaceholders(itemsIds.length),
                    "sync", String.valueOf(Integer.MIN_VALUE),
                    "attach_type", String.valueOf(28));
            cursor = resolver.query(Contract.Attachments.CONTENT_URI, null, where, itemsIds, "created_at");
        }
        return cursor;
    }

    @Override
    public Cursor getCollaboratorsListByItemLocalId(long itemId) {
        // Collaboration rows of the item that are not marked for deletion.
        return simpleQuery(Contract.CollaborationsList.CONTENT_URI, String.format(Locale.ENGLISH, "%s=%s AND %s>%s",
                "collaborate_item_id", String.valueOf(itemId),
                "sync", String.valueOf(Integer.MIN_VALUE)));
    }

    @Override
    public Cursor getGroupCollaborator(long groupId) {
        return simpleQuery(Contract.CollaborationsList.CONTENT_URI, String.format(Locale.ENGLISH, "%s=%s AND %s>%s",
                "collaborate_group_id", String.valueOf(groupId),
                "sync", String.valueOf(Integer.MIN_VALUE)));
    }

    @Override
    public Cursor getItemCommentsListByItemLocalId(long itemId) {
        return simpleQuery(Contract.ItemCommentsList.CONTENT_URI, String.format(Locale.ENGLISH, "%s=%s AND %s>%s",
                "item_comment_item_id", String.valueOf(itemId),
                "sync", String.valueOf(Integer.MIN_VALUE)));
    }

    /**
     * Returns children of itemId with item_type 2 that are not marked for deletion.
     */
    @Override
    public Cursor getItemCheckListItemByItemLocalId(long itemId) {
        return simpleQuery(Contract.Items.CONTENT_URI, String.format(Locale.ENGLISH, "%s=%s AND %s=%s AND %s>%s",
                "item_parent_id", String.valueOf(itemId),
                "item_type", String.valueOf(2),
                "sync", String.valueOf(Integer.MIN_VALUE)));
    }

    /**
     * Reads the ItemComments URI rather than ItemCommentsList and applies no sync condition, so
     * rows marked for deletion are included.
     */
    @Override
    public Cursor getItemCommentsByItemLocalId(long itemId) {
        return simpleQuery(Contract.ItemComments.CONTENT_URI, String.format(Locale.ENGLISH, "%s=%s",
                "item_comment_item_id", String.valueOf(itemId)));
    }

    /**
     * True when at least one collaboration row for itemId is not marked for deletion. Only _id is
     * projected, since just the row count matters.
     */
    @Override
    public boolean isItemShared(long itemId) {
        ContentResolver resolver = getResolver();
        Cursor cursor = resolver
                .query(Contract.Collaborations.CONTENT_URI, new String[]{"_id"},
                        String.format(Locale.ENGLISH, "%s=%s AND %s>%s", "collaborate_item_id", String.valueOf(itemId), "sync",
                                String.valueOf(Integer.MIN_VALUE)), null, null);
        boolean isShared = cursor != null && cursor.getCount() > 0;
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return isShared;
    }

    /**
     * Groups the type 9 attachments of the given items by item id, written as a string. Items with
     * no such attachment get no key. Example: rows for items 7, 7 and 8 give {"7": two rows, "8":
     * one row}.
     */
    @Override
    public Map<String, List<AttachmentRow>> getReminders(Collection<String> itemsIds) {
        final Map<String, List<AttachmentRow>> attachments = new HashMap<>(itemsIds.size());
        final Uri uri = Contract.Attachments.CONTENT_URI;
        SubListHelper.handleStringList(itemsIds, new SubListHelper.Operation<String>() {
            @Override
            public void doNext(List<String> subList) {
                Cursor cursor = getResolver()
                        .query(uri, null,
                                String.format(Locale.ENGLISH, "%s IN (%s) AND %s>%s AND %s=%s",
                                        "attach_item_id", Strings.makePlaceholders(subList.size()),
                                        "sync", String.valueOf(Integer.MIN_VALUE),
                                        "attach_type", String.valueOf(9)),
                                subList.toArray(new String[subList.size()]), null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        AttachmentRow row = new AttachmentRow();
                        row.read(cursor);
                        // The list is looked up by the row's own item id, so rows for one item
                        // collect in one list whichever sub-list returned them.
                        List<AttachmentRow> itemRows = attachments.get(String.valueOf(row.getItemId()));
                        if (itemRows == null) {
                            itemRows = new ArrayList<>(2);
                        }
                        itemRows.add(row);
                        // Putting the list back after each add changes nothing for a list already
                        // stored, and stores a new list the first time an item is seen.
                        attachments.put(String.valueOf(row.getItemId()), itemRows);
                    } while (cursor.moveToNext());
                }
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        });
        return attachments;
    }

    /**
     * Uses the same grouping as the overload above, but over all items in a single query.
     */
    @Override
    public Map<String, List<AttachmentRow>> getReminders() {
        Map<String, List<AttachmentRow>> attachments = new HashMap<>();
        ContentResolver resolver = getResolver();
        Cursor cursor = resolver.query(Contract.Attachments.CONTENT_URI, null,
                String.format(Locale.ENGLISH, "%s>%s AND %s=%s",
                        "sync", String.valueOf(Integer.MIN_VALUE),
                        "attach_type", String.valueOf(9)), null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                AttachmentRow row = new AttachmentRow();
                row.read(cursor);
                List<AttachmentRow> itemRows = attachments.get(String.valueOf(row.getItemId()));
                if (itemRows == null) {
                    itemRows = new ArrayList<>(2);
                }
                itemRows.add(row);
                attachments.put(String.valueOf(row.getItemId()), itemRows);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return attachments;
    }

    /**
     * Trusted email rows that are not marked for deletion.
     */
    @Override
    public Cursor getTrustedMails() {
        return simpleQuery(Contract.TrustedEmails.CONTENT_URI, String.format(Locale.ENGLISH, "%s>%s", "sync",
                String.valueOf(Integer.MIN_VALUE)));
    }

    /**
     * Invite rows that are not marked for deletion.
     */
    @Override
    public Cursor getInvites() {
        return simpleQuery(Contract.Invites.CONTENT_URI, String.format(Locale.ENGLISH, "%s>%s", "sync",
                String.valueOf(Integer.MIN_VALUE)));
    }

    /**
     * Converts the cursor from getProfileByLocalIdAsCursor into a row through the ProfileRow
     * reader.
     */
    @Override
    public ProfileRow getProfileByLocalId(long localId) {
        return mReaderFactory.reader(ProfileRow.class).first(getProfileByLocalIdAsCursor(localId));
    }

    @Override
    public ProfileRow getProfileByServerId(long serverId) {
        return mReaderFactory.reader(ProfileRow.class).first(getProfileByServerIdAsCursor(serverId));
    }

    /**
     * Looks under the account's lists root for a list whose name equals the localized
     * txt_priorities string. If none exists, the account's inbox id is returned instead.
     */
    @Override
    public long getDefaultPrioritiesId() {
        Cursor cursor = makeListBuilder()
                .parentId(AppManager.getInstance().getAccount().getListsId())
                .onlyLists(true)
                .withName(AppManager.getString(R.string.txt_priorities))
                .build();
        long defaultPrioritiesId = AppManager.getInstance().getAccount().getInboxId();
        try {
            if (cursor.moveToFirst()) {
                // The id is read as an int and widened to long.
                defaultPrioritiesId = cursor.getInt(cursor.getColumnIndex("_id"));
            }
        } finally {
            cursor.close();
        }
        return defaultPrioritiesId;
    }

    /**
     * Each call returns a fresh builder, because build() changes the builder's own buffers.
     */
    @Override
    public CursorListBuilder makeListBuilder() {
        return new SQLCursorListBuilder();
    }

    /**
     * Soft-deletes the direct children of trashId through markForDelete. Only rows whose
     * item_parent_id equals trashId are touched.
     */
    @Override
    public boolean emptyTrash(long trashId) {
        return deleteItemsByParentId(trashId);
    }

    /**
     * A row that never got a server id (serverId <= 0) is deleted outright, and the call succeeds
     * only if exactly one row was removed. A synced row instead gets Integer.MIN_VALUE in sync, so
     * it stays in the table but drops out of sync-filtered reads.
     */
    @Override
    public boolean deleteItemById(long localId) {
        ItemRow row = get(localId, ItemRow.class);
        boolean result;
        if (row.getServerId() <= 0) {
            // Delete from db if item not synced
            result = getResolver().delete(Contract.Items.CONTENT_URI,
                    String.format(Locale.ENGLISH, "%s=%s",
                            "_id", String.valueOf(row.getId())), null) == 1;
        } else {
            result = markForDelete(Contract.Items.CONTENT_URI,
                    String.format(Locale.ENGLISH, "%s=%s",
                            "_id", String.valueOf(localId)));
        }

        return result;
    }

    @Override
    public boolean deleteItemsByParentId(long parentId) {
        return markForDelete(Contract.Items.CONTENT_URI,
                String.format(Locale.ENGLISH, "%s=%s",
                        "item_parent_id", String.valueOf(parentId)));
    }

    /**
     * Soft-deletes the given rows by local id, batch by batch. The result is true only if every
     * batch changed at least one row, and a failed batch does not stop later ones. The
     * AtomicBoolean is a mutable holder that the anonymous Operation can write.
     */
    @Override
    public boolean deleteCheckItems(Collection<ItemRow> items) {
        List<String> ids = new ArrayList<>(items.size());
        for (ItemRow row : items) {
            ids.add(String.valueOf(row.getId()));
        }
        final AtomicBoolean result = new AtomicBoolean();
        result.set(true);
        SubListHelper.handleStringList(ids, new SubListHelper.Operation<String>() {
            @Override
            public void doNext(List<String> subList) {
                boolean previousResult = result.get();
                // The ids are joined into the SQL text. Example: ids 3 and 8 give _id IN (3,8).
                boolean res = markForDelete(Contract.Items.CONTENT_URI, String.format(Locale.ENGLISH, "%s IN (%s)",
                        "_id", TextUtils.join(",", subList)));
                result.set(res && previousResult);
            }
        });
        return result.get();
    }

    /**
     * Follows the same pattern as deleteCheckItems for any URI and column, joining the values into
     * the SQL as given.
     */
    @Override
    public boolean markForRemove(final Uri uri, Collection<String> args, final String columnName) {
        final AtomicBoolean result = new AtomicBoolean();
        result.set(true);
        SubListHelper.handleStringList(args, new SubListHelper.Operation<String>() {
            @Override
            public void doNext(List<String> subList) {
                boolean previousResult = result.get();
                boolean res = markForDelete(uri,
                        String.format(Locale.ENGLISH, "%s IN (%s)", columnName, TextUtils.join(",", subList)));
                result.set(res && previousResult);
            }
        });
        return result.get();
    }

    /**
     * Writes every column the ItemRow writer produces, plus the row's own sync value, to the row
     * at itemId. Returns true only when exactly one row changed, and adds no updated_at stamp,
     * unlike simpleUpdate.
     */
    @Override
    public boolean updateItemById(long itemId, ItemRow row) {
        ContentValues cv = mValuesWriter.writer(ItemRow.class).one(row);
        cv.put("sync", row.getSync());
        return getResolver().update(ContentUris.withAppendedId(Contract.Items.CONTENT_URI, itemId), cv, null, null) == 1;
    }

    /**
     * Merges the caller's values into the item at itemId. querySyncStatus throws unless exactly
     * one row matches, so a missing id fails before any write.
     */
    @Override
    public boolean updateItemById(long itemId, ContentValues cv) {
        long syncStatus = querySyncStatus(Contract.Items.CONTENT_URI,
                String.format(Locale.ENGLISH, "%s=%s", "_id", String.valueOf(itemId)));
        Uri uri = Contract.Items.CONTENT_URI;
        if (cv.containsKey("sync")) {
            // New sync bits are ORed into the stored ones, so flags already set stay set. Example:
            // stored 0x20 and incoming 0x10 give 0x30.
            cv.put("sync", cv.getAsLong("sync") | syncStatus);
        }
        if (cv.containsKey("batch_operation")) {
            // batch_operation is not written as a column: it moves to a query parameter on the URI
            // and is removed from the values before the update.
            uri = uri.buildUpon().appendQueryParameter("batch_operation", "1").build();
            cv.remove("batch_operation");
        }
        return simpleUpdate(uri,
                String.format(Locale.ENGLISH, "%s=%s", "_id", String.valueOf(itemId)), cv);
    }

    @Override
    public boolean updateItemPublish(long itemId, PublishModel model) {
        // Reads the stored sync so that bit 0x10 can be added on top of it. ContentValues(3) only
        // sets the initial capacity.
        long sync = querySyncStatus(Contract.Items.CONTENT_URI, "_id=" + itemId);
        ContentValues cv = new ContentValues(3);
        cv.put("sync", 0x10L | sync);
        cv.put("item_publish_link", model.link);
        cv.put("item_publish_text", model.text);
        cv.put("item_publish_expired_at", model.getExpiredAt());
        cv.put("item_publish_enabled", model.enabled ? 1 : 0);
        cv.put("item_publish_downloadable", model.downloadable ? 1 : 0);
        cv.put("item_server_id", model.itemId);
        return simpleUpdate(Contract.Items.CONTENT_URI, "_id=" + itemId, cv);
    }

    /**
     * Re-parents itemId under toListId as one batch of ContentProviderOperations, covering an
     * optional wrap of the target, path and level rewrites for every descendant, and the item's
     * own move. A target of type 1 or 4 is used as is; any other target gets a new type 1 row in
     * its place and becomes that row's child. A failure while applying the batch is logged and
     * returns false.
     */
    @Override
    public boolean moveItemToList(long itemId, long toListId, long accountId) {
        ArrayList<ContentProviderOperation> cpo = new ArrayList<>();

        // Uses the global reader factory rather than mReaderFactory.
        CursorReader<ItemRow> cursorReader = CursorReaderFactoryImpl.getInstance().reader(ItemRow.class);

        ItemRow newParent = null;
        ItemRow parent = cursorReader.first(getItemByLocalId(toListId));
        ItemRow item = cursorReader.first(getItemByLocalId(itemId));

        // The bulk variant of the items URI serves every operation in the batch and the single
        // change notification after it.
        Uri ITEMS_URI = UriHelper.appendBulkParam(Contract.Items.CONTENT_URI);

        int deltaLevel = 0;

        // The target is not type 1 or 4, so the new row copies its name, parent, path, level, rank
        // and flags to take its spot, and is owned by accountId.
        if (parent.getType() != 1 && parent.getType() != 4) {
            deltaLevel++;
            newParent = new ItemRow();
            newParent.setType(1);
            newParent.setName(parent.getName());
            newParent.setContent(parent.getName());
            newParent.setParentId(parent.getParentId());
            newParent.setServerParentId(parent.getServerParentId());
            newParent.setPath(parent.getPath());
            newParent.setPrioritized(parent.isPrioritized(), parent.getPrioritizedAt());
            newParent.setDone(parent.isDone());
            newParent.setLevel(parent.getLevel());
            newParent.setOwnerId(accountId);
            newParent.setSync(1073741823L);
            newParent.setSortableRank(parent.getSortableRank());

            // Inserted right away rather than in the batch, because its generated id is needed to
            // build the paths below.
            newParent = create(newParent);

            // Moves the old target under the new row: its path gains the new row's id and its
            // level goes up by one, and its sync is set to 32.
            ContentValues cv = new ContentValues(2);
            cv.put("sync", 32);
            cv.put("item_parent_id", newParent.getId());
            cv.put("item_path", String.format(Locale.ENGLISH, "%s%s/", newParent.getPath(), String.valueOf(newParent.getId())));
            cv.put("item_level", parent.getLevel() + 1);
            cpo.add(ContentProviderOperation
                    .newUpdate(ITEMS_URI)
                    .withSelection("_id=?", new String[]{String.valueOf(parent.getId())})
                    .withValues(cv)
                    .build());
        }

        // A path lists ancestor ids between slashes, so each descendant's path begins with the
        // item's path plus the item's id. Example: item 9 with path /1/5/ gives oldPath /1/5/9/;
        // moving it under list 7 with path /1/ gives newPath /1/7/9/.
        String oldPath = String.format(Locale.ENGLISH, "%s%s/", item.getPath(), String.valueOf(item.getId()));
        String newPath;

        if (newParent != null) {
            parent = newParent;
            newPath = String.format(Locale.ENGLISH, "%s%s/%s/", newParent.getPath(),  String.valueOf(newParent.getId()),
                    String.valueOf(item.getId()));
        } else {
            newPath = String.format(Locale.ENGLISH, "%s%s/%s/", parent.getPath(), String.valueOf(parent.getId()),
                    String.valueOf(item.getId()));
        }
        // The level change applied across the whole subtree. Example: target level 1 and item
        // level 2 give 1 + 1 - 2 = 0; a target at level 0 would give -1.
        deltaLevel = parent.getLevel() + 1 - item.getLevel();

        // Matches descendants only, by path prefix. For item 9 at /1/5/ the pattern is /1/5/9/%,
        // which the item's own path /1/5/ does not match.
        Cursor cursor = getResolver().query(ITEMS_URI, null,
                String.format(Locale.ENGLISH, "%s LIKE '%s%s/%%'", "item_path", item.getPath(), item.getId()),
                null, null);

        List<ItemRow> toUpdatePath = cursorReader.toList(cursor);

        // Descendants keep their relative shape: the path prefix is swapped and the level shifts
        // by deltaLevel, the same shift the item's own level takes.
        for (ItemRow row : toUpdatePath) {
            ContentValues cv = new ContentValues(2);
            // Example: /1/5/9/12/ becomes /1/7/9/12/. String.replace swaps every occurrence of
            // oldPath, and here it occurs as the prefix.
            cv.put("item_path", row.getPath().replace(oldPath, newPath));
            cv.put("item_level", row.getLevel() + deltaLevel);
            cpo.add(ContentProviderOperation
                    .newUpdate(ITEMS_URI)
                    .withSelection("_id=?", new String[]{String.valueOf(row.getId())})
                    .withValues(cv)
                    .build());
        }


        // The item's own update: server and local parent ids from the final parent, a path of the
        // parent's path plus its id, one level deeper, and sync bit 0x20 added to the item's
        // current bits.
        ContentValues cv = new ContentValues(5);
        cv.put("item_server_parent_id", parent.getServerId());
        cv.put("item_parent_id", parent.getId());
        cv.put("item_path", String.format(Locale.ENGLISH, "%s%s/", parent.getPath(), String.valueOf(parent.getId())));
        cv.put("item_level", parent.getLevel() + 1);
        cv.put("sync", item.getSync() | 0x20L);
        cpo.add(ContentProviderOperation
                .newUpdate(ITEMS_URI)
                .withSelection("_id=?", new String[]{String.valueOf(item.getId())})
                .withValues(cv)
                .build());


        boolean result = false;
        try {
            // The batch is applied under the provider authority. notifyChange runs only after the
            // batch succeeds, so observers refresh once for the whole move.
            getResolver().applyBatch("com.symezo.android", cpo);
            getResolver().notifyChange(ITEMS_URI, null);
            result = true;
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean updateAttachmentLocalUri(long attachId, String localUri) {
        // Stores the local file URI; simpleUpdate also stamps updated_at.
        ContentValues cv = new ContentValues();
        cv.put("attach_local_uri", localUri);
        return simpleUpdate(Contract.Attachments.CONTENT_URI, String.format(Locale.ENGLISH, "%s=%s", "_id", String.valueOf(attachId)), cv);
    }

    /**
     * Writes every column the writer produces for the profile, selected by its local id.
     */
    @Override
    public boolean updateProfile(ProfileRow row) {
        ContentValues cv = mValuesWriter.writer(ProfileRow.class).one(row);
        return simpleUpdate(Contract.Profiles.CONTENT_URI, String.format(Locale.ENGLISH, "%s=%s",
                "_id", String.valueOf(row.getId())), cv);
    }

    /**
     * Inserts one row at its class's mapped URI. simpleInsert overwrites sync and created_at and
     * returns the id parsed from the new row's URI, which is then set back on the row.
     */
    @Override
    public <T extends BaseRow> T create(T row) {
        Uri uri = mRowUriMap.get(row.getClass());
        // Unchecked cast: getClass() returns Class<? extends BaseRow>, while the writer is looked
        // up for T.
        ContentValues cv = mValuesWriter.writer((Class<T>) row.getClass()).one(row);
        long id = simpleInsert(uri, cv);
        row.setId(id);
        return row;
    }

    /**
     * Inserts all rows in one batch at the URI of the first row's class, so the collection is
     * expected to hold a single row class. Generated ids are set back on the rows, then observers
     * of that URI are notified. An empty collection does nothing.
     */
    @Override
    public <R extends BaseRow, C extends Collection<R>> C create(C rows, boolean sendNotify) {
        if (rows.size() != 0) {
            R row = rows.iterator().next();
            Class<R> clazz = (Class<R>) row.getClass();
            Uri uri = mRowUriMap.get(clazz);
            if (uri == null) {
                throw new IllegalArgumentException(
                        String.format("Can't find appropriate uri for class %s", clazz.getSimpleName()));
            }
            ContentProviderResult[] results = create(uri, mValuesWriter.writer(clazz).toList(rows));
            // results[i] pairs with the i-th row iterated, because the batch was built in that
            // same order.
            setIds(results, rows);
            getResolver().notifyChange(uri, null);
        }
        return rows;
    }

    /**
     * Updates rows by _id in batches at the URI of the first row's class, and returns true for
     * empty input. The private update throws IllegalStateException if a batch fails.
     */
    @Override
    public <R extends BaseRow, C extends Collection<R>> boolean update(C rows) {
        boolean updated = true;
        if (rows.size() != 0) {
            R row = rows.iterator().next();
            Class<R> clazz = (Class<R>) row.getClass();
            Uri uri = mRowUriMap.get(clazz);
            if (uri == null) {
                throw new IllegalArgumentException(
                        String.format("Can't find appropriate uri for class %s", clazz.getSimpleName()));
            }
            Map<String, ContentValues> cvMap = mValuesWriter.writer(clazz).toMap(rows, "_id");
            updated = update(uri, cvMap, "_id");
        }
        return updated;
    }

    /**
     * Deletes by the row's local id appended to its class URI. True if the provider reports any
     * row removed.
     */
    @Override
    public <R extends BaseRow> boolean delete(R row) {
        Class<R> clazz = (Class<R>) row.getClass();
        Uri uri = mRowUriMap.get(clazz);
        if (uri == null) {
            throw new IllegalArgumentException(
                    String.format("Can't find appropriate uri for class %s", clazz.getSimpleName()));
        }
        int rows = getResolver().delete(Uri.withAppendedPath(uri, String.valueOf(row.getId())), null, null);
        return rows > 0;
    }

    @Override
    public void notifyChange(Uri contentUri) {
        getResolver().notifyChange(contentUri, null);
    }

    @Override
    public boolean acceptSuggestion(long suggestionId) {
        // Suggestions are resolved through processSuggestion, which writes sync 1 to accept and 2
        // to reject.
        return processSuggestion(suggestionId, true);
    }

    @Override
    public boolean rejectSuggestion(long suggestionId) {
        return processSuggestion(suggestionId, false);
    }

    /**
     * Returns _id and item_name for the given ids, with one query per sub-list merged into a
     * single cursor. Returns null when itemIds is empty.
     */
    @Override
    public Cursor getItemNames(Collection<String> itemIds) {
        final List<Cursor> cursors = new ArrayList<>();
        SubListHelper.handleStringList(itemIds, new SubListHelper.Operation<String>() {
            @Override
            public void doNext(List<String> subList) {
                cursors.add(getResolver().query(Contract.Items.CONTENT_URI, new String[]{"_id", "item_name"},
                        String.format(Locale.ENGLISH, "%s IN (%s)", "_id", Strings.makePlaceholders(subList.size())),
                        subList.toArray(new String[subList.size()]),
                        null));
            }
        });

        return mergeCursors(cursors);
    }

    @Override
    public Cursor getCompanies() {
        return simpleQuery(Contract.Companies.CONTENT_URI, null);
    }

    @Override
    public Cursor getGroups() {
        return getResolver().query(Contract.Groups.CONTENT_URI, null, null, null, "group_name ASC");
    }

    @Override
    public Cursor getRoles() {
        ContentResolver resolver = getResolver();
        // Roles with sync >= 0, sorted by name.
        String where = String.format(Locale.US, "%s>=0", "sync");
        return resolver.query(Contract.Roles.CONTENT_URI, null, where, null, "role_name ASC");
    }

    /**
     * Returns roles whose server id is in ids and whose sync is >= 0, merged across sub-lists.
     */
    @Override
    public Cursor getRoles(Collection<String> ids) {
        final List<Cursor> cursors = new ArrayList<>();
        SubListHelper.handleStringList(ids, new SubListHelper.Operation<String>() {
            @Override
            public void doNext(List<String> subList) {
                String selection = String.format(Locale.US, "%s IN (%s) AND %s>=0",
                        "role_server_id", Strings.makePlaceholders(subList.size()), "sync");
                String[] selectionArgs = subList.toArray(new String[0]);
                cursors.add(getResolver().query(Contract.Roles.CONTENT_URI, null, selection, selectionArgs, null));
            }
        });

        return mergeCursors(cursors);
    }

    /**
     * No cursors gives null, and a single cursor is returned as is. Several are wrapped in a
     * MergeCursor, which reads them in list order and closes them all when it is closed.
     */
    private static Cursor mergeCursors(List<Cursor> cursors) {
        if (cursors.isEmpty()) {
            return null;
        }
        if (cursors.size() == 1) {
            return cursors.get(0);
        }
        return new MergeCursor(cursors.toArray(new Cursor[cursors.size()]));
    }

    @Override
    public Cursor getParticipants(long groupId) {
        String where = String.format(Locale.US, "%s=%s", "participant_group_id", String.valueOf(groupId));
        return simpleQuery(Contract.Participants.CONTENT_URI, where);
    }

    /**
     * Returns all participants ordered by server id, converted to rows by the reader.
     */
    @Override
    public List<ParticipantRow> getParticipantsList() {
        ContentResolver resolver = getResolver();

        Cursor cursor = resolver
                .query(Contract.Participants.CONTENT_URI, null, null, null, "participant_server_id ASC");

        return mReaderFactory.reader(ParticipantRow.class).toList(cursor);
    }

    /**
     * Reads every company and returns the first only if its list id is positive; otherwise returns
     * null.
     */
    @Override
    public CompanyRow getCompany() {
        List<CompanyRow> rows = mReaderFactory.reader(CompanyRow.class).toList(getCompanies());
        return !rows.isEmpty() && rows.get(0).getListId() > 0 ? rows.get(0) : null;
    }

    @Override
    public List<RecentCollaborationRow> getRecentCollaborations() {
        ContentResolver resolver = getResolver();
        Cursor cursor = resolver.query(Contract.RecentCollaborations.CONTENT_URI, null, null, null,
                "updated_at DESC");
        return mReaderFactory.reader(RecentCollaborationRow.class).toList(cursor);
    }

    /**
     * Records people who were invited, skipping company and group invites. A person with an
     * existing row, matched by email, gets the new name and the current time as updated_at; anyone
     * else gets a new row.
     */
    @Override
    public void addRecentCollaborations(List<InviteModel> recentCollaborations) {
        Set<String> emails = new HashSet<>();
        for (InviteModel collaboration : recentCollaborations) {
            if (!collaboration.isCompany && !collaboration.isGroup) {
                emails.add(collaboration.email);
            }
        }
        List<RecentCollaborationRow> toCreate = new ArrayList<>();
        List<RecentCollaborationRow> toUpdate = new ArrayList<>();
        Map<String, RecentCollaborationRow> map = get(RecentCollaborationRow.class, emails,
                "recent_collaborations_email", "recent_collaborations_email");
        for (InviteModel model : recentCollaborations) {
            // emails.remove is true only the first time an email appears, so later duplicates are
            // skipped. Example: two invites for one address create or update a single row, using
            // the first invite's name.
            if (!model.isGroup && !model.isCompany && emails.remove(model.email)) {
                // Removing the entry from the map keeps one database row from being queued twice.
                RecentCollaborationRow row = map.remove(model.email);
                if (row == null) {
                    row = new RecentCollaborationRow(model.email, model.name);
                    toCreate.add(row);
                } else {
                    row.setName(model.name);
                    row.setUpdatedAt(DateTime.now().getMillis());
                    toUpdate.add(row);
                }
            }
        }
        // New rows go in one insert batch and existing rows in separate update batches; both do
        // nothing for empty lists.
        create(toCreate, false);
        update(toUpdate);
    }

    private boolean processSuggestion(long suggestionId, boolean accept) {
        ContentValues cv = new ContentValues();
        cv.put("sync", accept ? 1 : 2);
        return simpleUpdate(Contract.Suggestions.CONTENT_URI, String.format(Locale.ENGLISH, "%s=%s",
                "_id", String.valueOf(suggestionId)), cv);
    }

    /**
     * Runs an unprojected, unsorted query with an inline selection. The caller owns the returned
     * cursor.
     */
    private Cursor simpleQuery(Uri uri, String where) {
        ContentResolver resolver = getResolver();
        return resolver.query(uri, null, where, null, null);
    }

    /**
     * Returns the sync value of the single row matching where. Throws IllegalStateException if the
     * query returns no cursor, and IllegalArgumentException unless exactly one row matches,
     * closing the cursor first.
     */
    private long querySyncStatus(Uri uri, String where) {
        ContentResolver resolver = getResolver();
        Cursor cursor = resolver.query(uri, new String[]{"sync"}, where, null, null);
        long sync;
        if (cursor == null) {
            throw new IllegalStateException("Cursor is null");
        }
        if (cursor.moveToFirst() && cursor.getCount() == 1) {
            // The value is read with getInt and widened to long.
            sync = cursor.getInt(0);
        } else {
            cursor.close();
            throw new IllegalArgumentException("Can't find one item with '" + where + "'");
        }
        cursor.close();
        return sync;
    }

    /**
     * Soft delete: sets sync to Integer.MIN_VALUE on every matching row, which the sync>=0 and
     * sync>Integer.MIN_VALUE filters then hide. True if at least one row changed.
     */
    private boolean markForDelete(Uri uri, String where) {
        ContentValues cv = new ContentValues(1);
        cv.put("sync", Integer.MIN_VALUE);
        return getResolver().update(uri, cv, where, null) > 0;
    }

    /**
     * Adds updated_at to the caller's ContentValues, so the caller sees that key afterwards. True
     * if any row changed.
     */
    private boolean simpleUpdate(Uri uri, String where, ContentValues cv) {
        cv.put("updated_at", DateTime.now().getMillis());
        return getResolver().update(uri, cv, where, null) > 0;
    }

    /**
     * Builds one insert per values set on the bulk URI and applies them as one batch. On
     * RemoteException or OperationApplicationException the error is logged and an empty array is
     * returned.
     */
    private ContentProviderResult[] create(Uri uri, Collection<ContentValues> cvArray) {
        uri = UriHelper.appendBulkParam(uri);
        ArrayList<ContentProviderOperation> ops = new ArrayList<>(cvArray.size());
        for (ContentValues cv : cvArray) {
            ops.add(
                    ContentProviderOperation.newInsert(uri).withValues(cv).build()
            );
        }
        ContentProviderResult[] results = new ContentProviderResult[0];
        try {
            results = getResolver().applyBatch("com.symezo.android", ops);
        } catch (RemoteException | OperationApplicationException e) {
            Timber.tag(TAG).e(e, e.getMessage());
        }
        return results;
    }

    /**
     * Gives each row the id parsed from the result URI at the same position.
     */
    private <R extends BaseRow> void setIds(ContentProviderResult[] results, Collection<R> rows) {
        int index = 0;
        for (R row : rows) {
            row.setId(ContentUris.parseId(results[index].uri));
            index++;
        }
    }

    /**
     * Turns each map entry into an update whose selection is cvKey equal to the entry's key, then
     * applies the updates one sub-list at a time. Each sub-list is its own batch, so batches
     * before a failing one stay applied; the failure is logged and rethrown as
     * IllegalStateException. Otherwise returns true.
     */
    private boolean update(Uri uri, Map<String, ContentValues> cvMap, String cvKey) {
        uri = UriHelper.appendBulkParam(uri);
        final ArrayList<ContentProviderOperation> ops = new ArrayList<>(cvMap.size());
        for (Map.Entry<String, ContentValues> entry : cvMap.entrySet()) {
            ops.add(
                    ContentProviderOperation
                            .newUpdate(uri)
                            .withSelection(cvKey + "=?", new String[]{entry.getKey()})
                            .withValues(entry.getValue())
                            .build()
            );
        }
        SubListHelper.handleList(ops, new SubListHelper.Operation<ContentProviderOperation>() {
            @Override
            public void doNext(List<ContentProviderOperation> subList) {
                try {
                    // applyBatch takes an ArrayList, so the sub-list is copied into one.
                    getResolver().applyBatch("com.symezo.android", new ArrayList<>(subList));
                } catch (RemoteException | OperationApplicationException e) {
                    Timber.tag(TAG).e(e, e.getMessage());
                    throw new IllegalStateException(e);
                }
            }
        });

        return true;
    }

    /**
     * Inserts with sync forced to 1073741823, the same value moveItemToList gives a new parent
     * row, and created_at set to now. The id is parsed from the last segment of the returned URI,
     * so that segment must be a number.
     */
    public long simpleInsert(Uri uri, ContentValues cv) {
        cv.put("sync", 1073741823);
        cv.put("created_at", DateTime.now().getMillis());
        Uri finalUri = getResolver().insert(uri, cv);
        String path = finalUri.getLastPathSegment();
        return Long.parseLong(path);
    }

    /**
     * Collects list-query options, then in build() turns them into one selection, an argument
     * list, a sort order and URI query parameters for the items list URI. It is a non-static inner
     * class so that build can call the outer getResolver.
     */
    protected class SQLCursorListBuilder implements CursorListBuilder {

        protected String[] mProjection;
        protected StringBuilder mSortOrder;
        protected CharSequence mConstraint;
        /**
         * -1 means no parent filter. A value of 0 or more filters on IFNULL(item_parent_id,0).
         */
        protected long mParentId;
        protected StringBuilder mShowListsFirsts;
        protected StringBuilder mShowDoneLast;
        protected boolean mOnlyPriorities;
        protected boolean mOnlyLists;
        protected boolean mWithoutProtected;
        protected boolean mWithoutPriorities;
        protected boolean mWithoutGdl;
        protected boolean mWithoutAcceptedGdl;
        protected boolean mWithoutTemplates;
        protected boolean mWithoutCheckItems;
        /**
         * -1 means unset, 0 hides done rows and 1 shows them; setDefaults turns -1 into 1.
         */
        protected int mShowDone;
        protected boolean mOnlyGdl;
        protected boolean mOnlyAcceptedGdl;
        protected boolean mOnlyTemplates;
        /**
         * 0 means no limit; a positive value is sent as the limit query parameter.
         */
        protected int mLimit;
        protected boolean mWithoutLists;
        protected Collection<String> mWithoutIds;
        protected Collection<String> mWithoutParentIds;
        protected String mWithoutRootParentId;
        protected boolean mWithoutTrashed;
        /**
         * Sent as URI query parameters, not as SQL.
         */
        protected HashMap<String, String> mQueryParams;
        protected Collection<String> mItemIds;
        protected boolean mOnlyDone;
        protected boolean mWithEnhanced;
        protected CharSequence mWhere;
        protected String mName;
        /**
         * An updated_at filter is added only for values above 0.
         */
        protected long mUpdatedAt;

        {
            // The instance initializer gives every new builder the same starting state.
            mParentId = -1;
            mSortOrder = new StringBuilder();
            mOnlyPriorities = false;
            mOnlyLists = false;
            mWithoutLists = false;
            mWithoutProtected = false;
            mWithoutPriorities = false;
            mWithoutGdl = false;
            mWithoutAcceptedGdl = false;
            mWithoutTemplates = false;
            mWithoutCheckItems = false;
            mOnlyDone = false;
            mOnlyGdl = false;
            mOnlyAcceptedGdl = false;
            mOnlyTemplates = false;
            mWithEnhanced = false;
            mWithoutTrashed = false;
            mShowDone = -1;
            mShowListsFirsts = new StringBuilder();
            mShowDoneLast = new StringBuilder();
            mLimit = 0;
            mQueryParams = new HashMap<>();
            mUpdatedAt = -1;
        }

        @Override
        public CursorListBuilder itemIds(Collection<String> itemIds) {
            // Copies the ids, so later changes to the caller's collection don't affect the query.
            // The ids are joined into the SQL text.
            mItemIds = new ArrayList<>(itemIds);
            return this;
        }

        @Override
        public CursorListBuilder filter(CharSequence constraint) {
            mConstraint = constraint;
            return this;
        }

        @Override
        public CursorListBuilder parentId(long parentId) {
            mParentId = parentId;
            return this;
        }

        @Override
        public CursorListBuilder projection(String[] projection) {
            mProjection = projection;
            return this;
        }

        /**
         * Appends one sort term per call, and an unknown code throws IllegalArgumentException.
         * Codes: 0 is created_at newest first, 1 is item_search ascending, 3 is item_sortable_rank
         * ascending, 4 is updated_at newest first.
         */
        @Override
        public CursorListBuilder appendSort(int sort) {
            switch (sort) {
                case 1:
                    mSortOrder.append("item_search ASC ");
                    break;

                case 0:
                    mSortOrder.append("created_at DESC ");
                    break;

                case 3:
                    mSortOrder.append("item_sortable_rank ASC ");
                    break;

                case 4:
                    mSortOrder.append("updated_at DESC ");
                    break;

                default:
                    throw new IllegalArgumentException("Unknown sort order");
            }
            return this;
        }

        @Override
        public CursorListBuilder showDone(boolean show) {
            mShowDone = show ? 1 : 0;
            return this;
        }

        @Override
        public CursorListBuilder showListsFirst(boolean showListsFirst) {
            // Sorts higher item_type values first, with type 2 forced to the bottom. Example:
            // types 4, 1 and 2 get keys 4, 1 and 0, so they sort as 4, 1, 2.
            if (showListsFirst) {
                mShowListsFirsts.append("CASE WHEN item_type=2 THEN 0 ELSE item_type END DESC, ");
            }
            return this;
        }

        @Override
        public CursorListBuilder showDoneLast(boolean showDoneLast) {
            // Puts not-done rows (key 0) before done rows (key 1). Done rows then sort by newest
            // updated_at, while not-done rows tie at 0 and fall through to the later terms.
            if (showDoneLast) {
                mShowDoneLast
                        .append("CASE WHEN item_done=0 THEN 0 ELSE 1 END, ")
                        .append("CASE WHEN item_done=0 THEN 0 ELSE updated_at END DESC, ");
            }
            return this;
        }

        @Override
        public CursorListBuilder onlyPriorities(boolean show) {
            mOnlyPriorities = show;
            return this;
        }

        @Override
        public CursorListBuilder onlyLists(boolean show) {
            mOnlyLists = show;
            return this;
        }

        @Override
        public CursorListBuilder onlyGdl(boolean show) {
            mOnlyGdl = show;
            return this;
        }

        @Override
        public CursorListBuilder onlyTemplates(boolean show) {
            mOnlyTemplates = show;
            return this;
        }

        @Override
        public CursorListBuilder withoutLists(boolean without) {
            mWithoutLists = without;
            return this;
        }

        @Override
        public CursorListBuilder withoutProtected(boolean without) {
            mWithoutProtected = without;
            return this;
        }

        @Override
        public CursorListBuilder withoutPriorities() {
            mWithoutPriorities = true;
            return this;
        }

        @Override
        public CursorListBuilder withoutGdl() {
            mWithoutGdl = true;
            return this;
        }

        @Override
        public CursorListBuilder withoutTemplates() {
            mWithoutTemplates = true;
            return this;
        }

        @Override
        public CursorListBuilder limit(int limit) {
            mLimit = limit;
            return this;
        }

        @Override
        public CursorListBuilder withoutIds(Collection<String> ids) {
            mWithoutIds = new ArrayList<>(ids);
            return this;
        }

        @Override
        public CursorListBuilder withoutParentIds(Collection<String> ids) {
            mWithoutParentIds = new ArrayList<>(ids);
            return this;
        }

        @Override
        public CursorListBuilder withoutRootParentId(String id) {
            // Rows whose item_list_path starts with /id/ are filtered out in build.
            this.mWithoutRootParentId = id;
            return this;
        }

        @Override
        public CursorListBuilder withoutCheckItems() {
            mWithoutCheckItems = true;
            return this;
        }

        @Override
        public CursorListBuilder withoutTrashed(boolean withoutTrashed) {
            mWithoutTrashed = withoutTrashed;
            return this;
        }

        @Override
        public CursorListBuilder withName(String name) {
            mName = name;
            return this;
        }

        @Override
        public CursorListBuilder withEnhanced() {
            mWithEnhanced = true;
            return this;
        }

        @Override
        public CursorListBuilder searchSort() {
            // Search order: not-done rows first, then the most recently updated.
            mSortOrder.append("item_done ASC, ").append("updated_at DESC ");
            return this;
        }

        /**
         * Calls setDefaults first, then ANDs each enabled option onto an always-true base and
         * collects bound arguments in the same order as their placeholders. The builder's buffers
         * are changed in place during the build.
         */
        @Override
        public Cursor build() {
            setDefaults();
            List<String> args = new ArrayList<>();
            StringBuilder selection = new StringBuilder();
            // An attach_thumb_width query parameter, if present, supplies the first argument,
            // ahead of the filter and name arguments.
            if (mQueryParams.containsKey("attach_thumb_width")) {
                args.add(mQueryParams.get("attach_thumb_width"));
            }
            // The always-true base lets every clause below start with AND.
            selection.append(" 1 ");
            if (mItemIds != null && !mItemIds.isEmpty()) {
                selection.append(String.format(Locale.ENGLISH, " AND %s IN (%s)",
                        "_id", TextUtils.join(",", mItemIds)));
            }

            // IFNULL makes rows with a null parent match parentId 0.
            if (mParentId >= 0) {
                selection.append(String.format(Locale.ENGLISH, " AND IFNULL(%s,0)=%s",
                        "item_parent_id", String.valueOf(mParentId)));
            }

            if (mOnlyPriorities) {
                selection.append(String.format(Locale.ENGLISH, " AND %s=1 ",
                        "item_prioritized"));
                selection.append(String.format(Locale.ENGLISH, " AND %s!=%d ",
                        "item_type", 3));
                // Priorities sort by when they were prioritized: the first created_at in the sort
                // becomes item_prioritized_at. Example: the default created_at DESC becomes
                // item_prioritized_at DESC.
                int start = mSortOrder.indexOf("created_at");
                if (start >= 0) {
                    mSortOrder.replace(start, start + "created_at".length(), "item_prioritized_at");
                }
            }

            if (mOnlyGdl) {
                selection.append(String.format(Locale.ENGLISH, " AND %s=1 AND %s=0",
                        "item_enhanced", "item_template"));
            }

            if (mOnlyAcceptedGdl) {
                selection.append(String.format(Locale.ENGLISH, " AND %s=1 AND %s=0",
                        "item_enhanced", "item_template"));
                selection.append(String.format(Locale.ENGLISH, " AND (%s IS NULL OR %s=%s OR %s!=%s OR %s=%s)",
                                "item_list_collaborators",
                                "item_owner_id", ProfileListsModel.getInstance().getProfileId(),
                                "item_share_status", 0,
                                "item_parent_type", 4)
                );
            }

            if (mOnlyTemplates) {
                selection.append(String.format(Locale.ENGLISH, " AND %s=1 AND %s=1 AND %s=%s",
                        "item_enhanced", "item_template",
                        "item_type", 2));
            }

            // Keeps only item_type 1 or 4.
            if (mOnlyLists) {
                selection.append(String.format(Locale.ENGLISH, " AND (%s=%d OR %s=%d) ", "item_type",
                        1, "item_type", 4));
            }

            if (mWithoutLists) {
                selection.append(String.format(Locale.ENGLISH, " AND %s!=%d ", "item_type",
                        1));
            }

            // Keeps rows whose item_password is null or empty.
            if (mWithoutProtected) {
                selection.append(String.format(Locale.ENGLISH, " AND IFNULL(LENGTH(%s), 0)=0", "item_password"));
            }

            if (mWithoutPriorities) {
                selection.append(String.format(Locale.ENGLISH, " AND %s!=1 ", "item_prioritized"));
            }

            // Drops rows that have both item_template 0 and item_enhanced 1.
            if (mWithoutGdl) {
                selection.append(String.format(Locale.ENGLISH, " AND (%s!=0 OR %s!=1)",
                        "item_template", "item_enhanced"));
            }

            if (mWithoutAcceptedGdl) {
                selection.append(String.format(Locale.ENGLISH,
                                " AND ((%s!=0 OR %s!=1) OR (%s IS NOT NULL AND %s!=%s AND %s=%s AND %s!=%s))",
                                "item_template", "item_enhanced",
                                "item_list_collaborators",
                                "item_owner_id", ProfileListsModel.getInstance().getProfileId(),
                                "item_share_status", 0,
                                "item_parent_type", 4)
                );
            }

            if (mWithoutTemplates) {
                selection.append(String.format(Locale.ENGLISH, " AND (%s!=1 OR %s!=1 OR %s!=%s)",
                        "item_enhanced", "item_template",
                        "item_type", 2));
            }

            if (mWithEnhanced) {
                selection.append(String.format(Locale.ENGLISH, " OR %s=1", "item_enhanced"));
            }

            if (mWithoutCheckItems) {
                selection.append(String.format(Locale.ENGLISH, " AND %s != %s ", "item_type",
                        String.valueOf(3)));
            }

            if (mWithoutTrashed) {
                selection.append(String.format(Locale.ENGLISH, " AND %s != %s ", "item_status",
                        String.valueOf(3)));
            }

            if (mUpdatedAt > 0) {
                selection.append(String.format(Locale.ENGLISH, " AND %s > %s ", "updated_at", String.valueOf(mUpdatedAt)));
            }

            if (mLimit > 0) {
                // The limit goes out as a URI query parameter for the provider to apply.
                mQueryParams.put("limit", String.valueOf(mLimit));
            }

            if (mWithoutIds != null && !mWithoutIds.isEmpty()) {
                selection.append(String.format(Locale.ENGLISH, " AND IFNULL(%s,0) NOT IN (%s)",
                        "_id", TextUtils.join(",", mWithoutIds)));
            }

            if (mWithoutParentIds != null && !mWithoutParentIds.isEmpty()) {
                selection.append(String.format(Locale.ENGLISH, " AND IFNULL(%s,0) NOT IN (%s)",
                        "item_parent_id", TextUtils.join(",", mWithoutParentIds)));
            }

            // Example: id 12 adds item_list_path NOT LIKE '/12/%'.
            if (!TextUtils.isEmpty(mWithoutRootParentId)) {
                selection.append(String.format(Locale.ENGLISH, " AND %s NOT LIKE %s",
                        "item_list_path", "'/" + mWithoutRootParentId + "/%'"));
            }

            if (!TextUtils.isEmpty(mConstraint)) {
                // The filter text is lowercased, trimmed and wrapped in % for a contains match on
                // item_search. Example: " Milk " binds %milk%.
                selection.append(String.format(Locale.ENGLISH, " AND %s LIKE ?", "item_search"));
                args.add("%" + mConstraint.toString().toLowerCase().trim() + "%");
            }

            if (!TextUtils.isEmpty(mWhere)) {
                selection = new StringBuilder(mWhere);
            }

            if (mShowDone == 0) {
                selection.append(String.format(Locale.ENGLISH, " AND %s=0 ", "item_done"));
            }

            if (mOnlyDone) {
                selection.append(String.format(Locale.ENGLISH, " AND %s!=0 ", "item_done"));
                int start = mSortOrder.indexOf("created_at");
                if (start >= 0) {
                    mSortOrder.replace(start, start + "created_at".length(), "item_archive_at");
                }
            }

            if (!TextUtils.isEmpty(mName)) {
                // Exact match on item_name, bound as an argument.
                selection.append(String.format(Locale.ENGLISH, " AND %s=?", "item_name"));
                args.add(mName);
            }

            Uri baseUri = Contract.ItemsList.CONTENT_URI_LIST;
            // Rebuilds the URI from scheme, authority and path only, then appends the collected
            // query parameters.
            Uri.Builder uriBuilder = new Uri.Builder().scheme(baseUri.getScheme()).authority(baseUri.getAuthority()).path(baseUri.getPath());

            for (Map.Entry<String, String> entry : mQueryParams.entrySet()) {
                uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
            }

            String selectionString = selection.toString();

            // The sort string joins the done-last terms, then the lists-first terms, then
            // mSortOrder. The two CASE builders end in ", ", so they chain before the final term.
            return getResolver()
                    .query(uriBuilder.build(), mProjection, selectionString,
                            args.toArray(new String[args.size()]), mShowDoneLast.append(mShowListsFirsts).append(mSortOrder
                                    .toString()).toString());
        }

        /**
         * Adds created_at DESC when no sort was chosen and no id list was given, and turns an
         * unset showDone into show. It runs first in build, so the onlyPriorities rename sees the
         * default sort.
         */
        private void setDefaults() {
            if (mSortOrder.length() == 0 && (mItemIds == null || mItemIds.isEmpty())) {
                appendSort(0);
            }

            if (mShowDone < 0) {
                showDone(true);
            }
        }
    }
}
