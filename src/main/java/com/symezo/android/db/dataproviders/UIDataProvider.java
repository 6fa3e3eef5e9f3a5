/*
 * Declares the local-storage reads and writes that screens use. Queries come back as a Cursor, a
 * count, or typed rows and maps, and most writes report success as a boolean. The generic get,
 * create, update and delete work on any BaseRow subclass, chosen either by its Class or by the
 * rows passed in. Item lists with many optional conditions are built through the nested
 * CursorListBuilder from makeListBuilder: its setters chain and end in build. notifyChange takes a
 * content URI so a caller can signal a change under it.
 */
package com.symezo.android.db.dataproviders;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.symezo.android.api.models.PublishModel;
import com.symezo.android.db.rows.AttachmentRow;
import com.symezo.android.db.rows.CompanyRow;
import com.symezo.android.db.rows.ItemRow;
import com.symezo.android.db.rows.ParticipantRow;
import com.symezo.android.db.rows.ProfileRow;
import com.symezo.android.db.rows.RecentCollaborationRow;
import com.symezo.android.db.rows.base.BaseRow;
import com.symezo.android.ui.models.InviteModel;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface UIDataProvider {

    void notifyChange(Uri contentUri);

    Cursor getItemCommentsListByItemLocalId(long itemLocalId);

    Cursor getItemCheckListItemByItemLocalId(long itemLocalId);

    Cursor getItemCommentsByItemLocalId(long itemLocalId);

    Map<String, List<AttachmentRow>> getReminders();

    /**
     * Overload narrowed to the given ids, which the no-argument form above does not take; both
     * return attachment lists grouped under a string key.
     */
    Map<String, List<AttachmentRow>> getReminders(Collection<String> ids);

    Cursor getCompanies();

    Cursor getGroupCollaborator(long groupLocalId);

    Cursor getRoles();

    /**
     * Takes a collection of string parameters that the no-argument getRoles lacks.
     */
    Cursor getRoles(Collection<String> params);

    Cursor getAttachmentListByItemLocalId(long itemLocalId);

    /**
     * Takes several item local ids at once, as strings, where getAttachmentListByItemLocalId takes
     * a single long.
     */
    Cursor getAttachmentListByItemsLocalIds(String[] itemLocalIds);

    Cursor getAttachmentByLocalId(long attachmentLocalId);

    Cursor getItemByLocalId(long itemLocalId);

    Cursor getItemByServerId(long itemServerId);

    /**
     * Counts the unread items under the given inbox that other users shared with userId.
     */
    int getInboxNewCount(long itemId, boolean countDone, long userId);

    /**
     * Unlike getInboxNewCount, takes no inbox id, and takes an isActive flag in place of
     * countDone.
     */
    int getInboxCount(long userId, boolean isActive);

    List<RecentCollaborationRow> getRecentCollaborations();

    void addRecentCollaborations(List<InviteModel> recipients);

    <T extends BaseRow> T get(long id, Class<T> modelClass);

    <T extends BaseRow> T create(T row);

    <R extends BaseRow, C extends Collection<R>> C create(C rows, boolean withID);

    <R extends BaseRow, C extends Collection<R>> boolean update(C rows);

    boolean updateAttachmentLocalUri(long attachmentId, String localUri);

    Cursor getInvites();

    <T extends BaseRow> Map<String, T> get(Class<T> modelClass, Collection<String> values, String inColumn, String destClassColumn);

    Cursor getParticipants(long attachmentLocalId);

    List<ParticipantRow> getParticipantsList();

    Cursor getDoneCount(long listId);

    int getCount(long listId);

    int getGdlNewCount(long lastSeen, long listId);

    int getTemplatesCount(long listId);

    int getGdlCount(long listId);

    /**
     * Overload of getCount(long) that adds an isActive flag.
     */
    int getCount(long listId, boolean isActive);

    int getRadarCount(long listId);

    boolean isItemShared(long itemId);

    int getCompanyCount(long listId);

    boolean updateItemPublish(long itemId, PublishModel model);

    Cursor getFaq();

    boolean updateProfile(ProfileRow profileRow);

    int getPrioritiesCount(boolean isActive, long listId);

    Cursor getTrustedMails();

    boolean markForRemove(Uri contentUri, Collection<String> ids, String column);

    ProfileRow getProfileByLocalId(long localId);

    /**
     * Cursor form of getProfileByLocalId; the server-id pair below splits the same way between a
     * typed row and a Cursor.
     */
    Cursor getProfileByLocalIdAsCursor(long localId);

    ProfileRow getProfileByServerId(long serverId);

    Cursor getProfileByServerIdAsCursor(long serverId);

    /**
     * Takes an array of local ids, so several profiles come back in one Cursor.
     */
    Cursor getProfilesByLocalIdsAsCursor(long[] localIds);

    Cursor getRtaHistory(long itemLocalId, int count);

    Cursor getCollaboratorsListByItemLocalId(long itemLocalId);

    boolean updateItemById(long itemId, ItemRow itemRow);

    /**
     * Overload taking ContentValues instead of an ItemRow, for callers that already hold column
     * values.
     */
    boolean updateItemById(long itemId, ContentValues values);

    boolean deleteItemById(long itemId);

    boolean deleteItemsByParentId(long itemId);

    boolean deleteCheckItems(Collection<ItemRow> rows);

    boolean moveItemToList(long id, long fromListId, long toListId);

    boolean emptyTrash(long listId);

    boolean acceptSuggestion(long suggestionId);

    boolean rejectSuggestion(long suggestionId);

    long getDefaultPrioritiesId();

    <R extends BaseRow> boolean delete(R item);

    AttachmentRow getAttachment(long itemId, int type);

    /**
     * Entry point for CursorListBuilder queries: configure it with the chained setters, then call
     * build to get the Cursor.
     */
    CursorListBuilder makeListBuilder();

    Cursor getItemNames(Collection<String> itemIds);

    Cursor getUserNotifications(int count);

    Cursor getRtoByItemLocalId(long itemLocalId);

    Cursor getCheckListByLocalId(long itemLocalId);

    Cursor getGroups();

    CompanyRow getCompany();

    /**
     * Fluent query builder: each setter returns a CursorListBuilder so calls chain, and only build
     * produces a Cursor. Most boolean setters take the flag as an argument, while forms such as
     * withoutGdl or withoutTemplates take none.
     */
    interface CursorListBuilder {

        CursorListBuilder withoutGdl();

        CursorListBuilder onlyGdl(boolean b);

        CursorListBuilder onlyLists(boolean b);

        CursorListBuilder onlyTemplates(boolean b);

        CursorListBuilder onlyPriorities(boolean b);

        CursorListBuilder withoutProtected(boolean b);

        /**
         * Takes item ids as strings, as withoutParentIds and itemIds also do.
         */
        CursorListBuilder withoutIds(Collection<String> ids);

        CursorListBuilder withoutParentIds(Collection<String> ids);

        CursorListBuilder withoutTrashed(boolean b);

        /**
         * Takes the sort type as an int; searchSort takes no argument.
         */
        CursorListBuilder appendSort(int sortType);

        CursorListBuilder searchSort();

        CursorListBuilder showDoneLast(boolean on);

        CursorListBuilder showDone(boolean on);

        CursorListBuilder showListsFirst(boolean on);

        CursorListBuilder withEnhanced();

        CursorListBuilder withoutCheckItems();

        CursorListBuilder withoutPriorities();

        CursorListBuilder projection(String[] projection);

        /**
         * Accepts any CharSequence as the filter text.
         */
        CursorListBuilder filter(CharSequence filter);

        CursorListBuilder withName(String name);

        CursorListBuilder parentId(long parentId);

        CursorListBuilder withoutRootParentId(String rootParentId);

        CursorListBuilder withoutTemplates();

        CursorListBuilder withoutLists(boolean b);

        CursorListBuilder limit(int limit);

        CursorListBuilder itemIds(Collection<String> values);

        /**
         * Ends the chain and returns the Cursor for the conditions set so far.
         */
        Cursor build();

    }
}
