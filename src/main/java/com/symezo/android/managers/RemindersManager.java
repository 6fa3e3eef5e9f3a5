/*
 * Contract for keeping reminders in step with attachment rows, with server and local variants for
 * syncing and for removal.
 */
package com.symezo.android.managers;

import android.content.Context;

import com.symezo.android.db.rows.AttachmentRow;
import com.symezo.android.db.rows.ItemRow;

import java.util.Collection;
import java.util.Map;

public interface RemindersManager {
    /**
     * Item rows come here as a map keyed by string, but as a single row in syncLocalReminders.
     */
    void syncReminders(Context context, Collection<AttachmentRow> attachmentRows, Map<String, ItemRow> itemRowsDic);

    void syncLocalReminders(Context context, Collection<AttachmentRow> attachmentRows, ItemRow itemRow);

    void removeReminders(Context context, Collection<AttachmentRow> attachmentRows);

    void removeLocalReminders(Context context, Collection<AttachmentRow> attachmentRows);
}
