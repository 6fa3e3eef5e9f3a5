/*
 * Turns a fired reminder alarm into a notification. The alarm intent carries an attachment local
 * id plus an event title and description. The attachment row gives the owning item id, the item
 * row is read into a view model, and NotifyManager shows the reminder. Type 3 items also load
 * their attachments into a CheckItemViewModel, so the notification gets the full attachment list
 * and the item fields one by one, while other types pass the item model itself. A missing
 * attachment or item only logs a warning.
 */
package com.symezo.android.receivers;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.symezo.android.AppManager;
import com.symezo.android.db.dataproviders.UIDataProvider;
import com.symezo.android.db.rows.AttachmentRow;
import com.symezo.android.managers.NotifyManager;
import com.symezo.android.ui.models.CheckItemViewModel;
import com.symezo.android.ui.models.ItemViewModel;

import timber.log.Timber;

public class RemindersAlarmReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives 0, which then goes to the lookup like any other id.
        long attachmentId = intent.getLongExtra("com.symezo.android.EXTRA_EVENT_LOCAL_ID", 0);
        UIDataProvider dataProvider = AppManager.getInstance().getUIDataProvider();
        AttachmentRow attachment = dataProvider.get(attachmentId, AttachmentRow.class);

        if (attachment == null) {
            Timber.w("Failed to load attachment from db: id=%s", attachmentId);
        } else {
            long itemId = attachment.getItemId();
            Cursor cItem = dataProvider.getItemByLocalId(itemId);
            // An empty cursor is closed here, since the read branch below is the only other place
            // that closes it.
            if (cItem == null || cItem.getCount() == 0) {
                Timber.w("Failed to load item from db: id=%s", itemId);
                if (cItem != null) {
                    cItem.close();
                }
            } else {
                ItemViewModel item = new ItemViewModel().readItem(cItem);
                if (!cItem.isClosed()) {
                    cItem.close();
                }

                String eventTitle = intent.getStringExtra("com.symezo.android.EXTRA_EVENT_TITLE");
                String eventDescription = intent.getStringExtra("com.symezo.android.EXTRA_EVENT_DESCRIPTION");

                // checklist item
                if (item.getType() == 3) {
                    CheckItemViewModel check = new CheckItemViewModel();

                    Cursor cAttachments = dataProvider.getAttachmentListByItemLocalId(item.getId());
                    if (cAttachments != null) {
                        check.readCheckItemAttachments(cAttachments);
                        if (!cAttachments.isClosed()) {
                            cAttachments.close();
                        }
                    }

                    // attachmentId is narrowed to int for the notification call.
                    NotifyManager.showReminderNotification(context, (int) attachmentId, eventTitle,
                            eventDescription, item.getId(), item.getServerId(), item.getParentId(),
                            item.getOwnerId(), item.getName(), check.getAllAttachmentModels(),
                            item.getSharePermission(), item.isPrioritized(),
                            item.getPrioritizedAt());
                } else {
                    NotifyManager.showReminderNotification(context, (int) attachmentId, eventTitle,
                            eventDescription, item);
                }
            }
        }
    }
}
