/*
 * Builds request parameters that describe items, keyed in bracket form as items[serverId][field].
 * The field methods produce the keys, and each update method writes a chosen set of one item's
 * values under them into a string map. Every update method fills the map it is given, or a new
 * HashMap when given null, and returns it, so calls can be chained to gather several items or
 * several field groups into one map.
 */
package com.symezo.android.db.utils;

import com.symezo.android.db.rows.ItemRow;
import com.symezo.android.utils.Colors;
import com.symezo.android.utils.DateTimeUtils;

import java.util.HashMap;
import java.util.Map;

public class ItemFields {

    public static String field(final long serverId, final String field) {
        // For serverId 42 and field name this gives items[42][name].
        return String.format("items[%s][%s]", String.valueOf(serverId), field);
    }

    public static String subField(final String field) {
        // Wraps one nested key part, so subField of attachments gives [attachments].
        return String.format("[%s]", field);
    }

    public static String fieldParentId(final long serverId) {
        // The parent field is sent under the short key pid.
        return field(serverId, "pid");
    }

    public static String fieldName(final long serverId) {
        return field(serverId, "name");
    }

    public static String fieldContent(final long serverId) {
        return field(serverId, "content");
    }

    public static String fieldStatus(final long serverId) {
        return field(serverId, "status");
    }

    public static String fieldType(final long serverId) {
        return field(serverId, "type");
    }

    public static String fieldSortableRank(final long serverId) {
        return field(serverId, "sortable_rank");
    }

    public static String fieldPrioritizedAt(final long serverId) {
        return field(serverId, "prioritized_at");
    }

    public static String fieldPriorityStatus(final long serverId) {
        return field(serverId, "priority_status");
    }

    public static String fieldArchiveAt(final long serverId) {
        return field(serverId, "archive_at");
    }

    public static String fieldPassword(final long serverId) {
        return field(serverId, "password");
    }

    public static String fieldUpdatedAt(final long serverId) {
        return field(serverId, "updated_at");
    }

    public static String fieldColor(final long serverId) {
        return field(serverId, "color");
    }

    public static String fieldEnhanced(final long serverId) {
        return field(serverId, "enhanced");
    }

    public static String fieldUnreadAttachments(final long serverId) {
        // Nested key; for serverId 42 it is items[42][unread][attachments].
        return field(serverId, "unread") + subField("attachments");
    }

    public static String fieldUnreadComments(final long serverId) {
        return field(serverId, "unread") + subField("comments");
    }

    public static String fieldTemplate(final long serverId) {
        return field(serverId, "template");
    }

    public static Map<String, String> updateItem(final Map<String, String> fields, final ItemRow item) {
        // Writes every field except password and the unread counts; a key already present, such as
        // one from an earlier call for the same server id, is overwritten.
        final Map<String, String> result = fields == null ? new HashMap<String, String>() : fields;
        // Keys use the item's server id, while the pid value is its server parent id.
        result.put(fieldParentId(item.getServerId()), String.valueOf(item.getServerParentId()));
        // Name and content are put as returned by the item, unlike the numeric fields which go
        // through String.valueOf.
        result.put(fieldName(item.getServerId()), item.getName());
        result.put(fieldContent(item.getServerId()), item.getContent());
        // Times are passed through DateTimeUtils.toUnixTimestamp and sent as the string form of
        // its result.
        result.put(fieldUpdatedAt(item.getServerId()), String.valueOf(DateTimeUtils.toUnixTimestamp(item.getUpdatedAt())));
        result.put(fieldType(item.getServerId()), String.valueOf(item.getType()));
        result.put(fieldSortableRank(item.getServerId()), String.valueOf(item.getSortableRank()));
        // Done is encoded as 2 and not done as 0; updateItemStatus uses the same encoding.
        result.put(fieldStatus(item.getServerId()), String.valueOf(item.isDone() ? 2 : 0));
        // Prioritized becomes 1, otherwise 0.
        result.put(fieldPriorityStatus(item.getServerId()), String.valueOf(item.isPrioritized() ? 1 : 0));
        result.put(fieldPrioritizedAt(item.getServerId()), String.valueOf(DateTimeUtils.toUnixTimestamp(item.getPrioritizedAt())));
        result.put(fieldArchiveAt(item.getServerId()), String.valueOf(DateTimeUtils.toUnixTimestamp(item.getArchiveAt())));
        // Color is written in the text form produced by Colors.toHexString.
        result.put(fieldColor(item.getServerId()), Colors.toHexString(item.getColor()));
        // Booleans go through String.valueOf, giving true or false.
        result.put(fieldEnhanced(item.getServerId()), String.valueOf(item.isEnhanced()));
        result.put(fieldTemplate(item.getServerId()), String.valueOf(item.isTemplate()));
        return result;
    }

    /**
     * Sends only name, content and updated_at.
     */
    public static Map<String, String> updateContent(final Map<String, String> fields, final ItemRow item) {
        final Map<String, String> result = fields == null ? new HashMap<String, String>() : fields;
        result.put(fieldName(item.getServerId()), item.getName());
        result.put(fieldContent(item.getServerId()), item.getContent());
        result.put(fieldUpdatedAt(item.getServerId()), String.valueOf(DateTimeUtils.toUnixTimestamp(item.getUpdatedAt())));
        return result;
    }

    /**
     * Status alone, without updated_at, unlike the type, rank, color, enhanced and unread updates,
     * which all add it.
     */
    public static Map<String, String> updateItemStatus(final Map<String, String> fields, final ItemRow item) {
        final Map<String, String> result = fields == null ? new HashMap<String, String>() : fields;
        result.put(fieldStatus(item.getServerId()), String.valueOf(item.isDone() ? 2 : 0));
        return result;
    }

    public static Map<String, String> updateItemType(final Map<String, String> fields, final ItemRow item) {
        final Map<String, String> result = fields == null ? new HashMap<String, String>() : fields;
        // Type as its decimal string, plus updated_at.
        result.put(fieldType(item.getServerId()), String.valueOf(item.getType()));
        result.put(fieldUpdatedAt(item.getServerId()), String.valueOf(DateTimeUtils.toUnixTimestamp(item.getUpdatedAt())));
        return result;
    }

    /**
     * Priority status alone, again without updated_at.
     */
    public static Map<String, String> updateItemPriorityStatus(final Map<String, String> fields, final ItemRow item) {
        final Map<String, String> result = fields == null ? new HashMap<String, String>() : fields;
        result.put(fieldPriorityStatus(item.getServerId()), String.valueOf(item.isPrioritized() ? 1 : 0));
        return result;
    }

    /**
     * Calling this for each of several items collects all their ranks in one map, since keys
     * differ by server id.
     */
    public static Map<String, String> updateItemRank(final Map<String, String> fields, final ItemRow item) {
        final Map<String, String> result = fields == null ? new HashMap<String, String>() : fields;
        result.put(fieldSortableRank(item.getServerId()), String.valueOf(item.getSortableRank()));
        result.put(fieldUpdatedAt(item.getServerId()), String.valueOf(DateTimeUtils.toUnixTimestamp(item.getUpdatedAt())));
        return result;
    }

    /**
     * Writes updated_at alone, with the same timestamp conversion as the other methods.
     */
    public static Map<String, String> updateItemUpdated(final Map<String, String> fields, final ItemRow item) {
        final Map<String, String> result = fields == null ? new HashMap<String, String>() : fields;
        result.put(fieldUpdatedAt(item.getServerId()), String.valueOf(DateTimeUtils.toUnixTimestamp(item.getUpdatedAt())));
        return result;
    }

    /**
     * Color plus updated_at, the color in the same hex text form as updateItem.
     */
    public static Map<String, String> updateItemColor(final Map<String, String> fields, final ItemRow item) {
        final Map<String, String> result = fields == null ? new HashMap<String, String>() : fields;
        result.put(fieldColor(item.getServerId()), Colors.toHexString(item.getColor()));
        result.put(fieldUpdatedAt(item.getServerId()), String.valueOf(DateTimeUtils.toUnixTimestamp(item.getUpdatedAt())));
        return result;
    }

    /**
     * Enhanced flag as true or false, plus updated_at.
     */
    public static Map<String, String> updateEnhanced(final Map<String, String> fields, final ItemRow item) {
        final Map<String, String> result = fields == null ? new HashMap<String, String>() : fields;
        result.put(fieldEnhanced(item.getServerId()), String.valueOf(item.isEnhanced()));
        result.put(fieldUpdatedAt(item.getServerId()), String.valueOf(DateTimeUtils.toUnixTimestamp(item.getUpdatedAt())));
        return result;
    }

    /**
     * Writes both unread counts under the nested unread keys, plus updated_at.
     */
    public static Map<String, String> updateUnread(final Map<String, String> fields, final ItemRow item) {
        final Map<String, String> result = fields == null ? new HashMap<String, String>() : fields;
        result.put(fieldUnreadAttachments(item.getServerId()), String.valueOf(item.getUnreadAttachments()));
        result.put(fieldUnreadComments(item.getServerId()), String.valueOf(item.getUnreadComments()));
        result.put(fieldUpdatedAt(item.getServerId()), String.valueOf(DateTimeUtils.toUnixTimestamp(item.getUpdatedAt())));
        return result;
    }

    /**
     * The only method that writes the password key; the value is put as returned by getPassword,
     * with no conversion.
     */
    public static Map<String, String> updateItemPassword(final Map<String, String> fields, final ItemRow item) {
        final Map<String, String> result = fields == null ? new HashMap<String, String>() : fields;
        result.put(fieldPassword(item.getServerId()), item.getPassword());
        return result;
    }
}
