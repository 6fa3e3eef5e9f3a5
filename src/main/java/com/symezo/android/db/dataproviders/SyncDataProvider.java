/*
 * Declares the storage operations that sync code calls. They fetch rows marked unsynced under a
 * content URI and run bulk lookups that return maps keyed by string values matched in a named
 * column. They also bulk create, update and delete BaseRow collections, and read and change user
 * notifications. Only signatures are declared, so the behavior depends on the implementing class.
 */
package com.symezo.android.db.dataproviders;

import android.database.Cursor;
import android.net.Uri;

import com.symezo.android.db.rows.CollaborationRow;
import com.symezo.android.db.rows.ItemRow;
import com.symezo.android.db.rows.ProfileRow;
import com.symezo.android.db.rows.UserNotificationRow;
import com.symezo.android.db.rows.base.BaseRow;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface SyncDataProvider {

    Cursor getUnSync(Uri contentUri);

    int getNotesCount(long listId);

    Map<String, List<CollaborationRow>> getCollaborations(Collection<String> ids);

    <T extends BaseRow> Map<String, T> get(Class<T> modelClass, Collection<String> values, String inColumn);

    <T extends BaseRow> Map<String, T> get(Class<T> modelClass, Collection<String> values, String inColumn, String destClassColumn);

    Map<Long, Long> getItemsServerIdsByLocalIds(List<Long> itemIds);

    <R extends BaseRow, C extends Collection<R>> C create(C rows);

    <R extends BaseRow, C extends Collection<R>> boolean update(C rows, String column);

    /**
     * Returns a boolean success flag, while the other two delete overloads return an int.
     */
    boolean delete(Uri contentUri, Collection<String> values, String column);

    int delete(Uri contentUri, String selection, String[] selectionArgs);

    int delete(Uri contentUri);

    void updateItemAttachDescription(Collection<ItemRow> items);

    UserNotificationRow getNotification(long notificationId);

    void handleNotificationsToServer();

    void readUserNotifications(Collection<Long> notificationsIds);

    void readAllUserNotifications();

    ProfileRow getProfile(long profileLocalId);
}
