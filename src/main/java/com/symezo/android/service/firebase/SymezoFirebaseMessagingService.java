package com.symezo.android.service.firebase;

import android.database.Cursor;
import android.text.TextUtils;

import com.symezo.android.AppManager;
import com.symezo.android.db.dataproviders.UIDataProvider;
import com.symezo.android.db.rows.ItemRow;
import com.symezo.android.managers.NotifyManager;
import com.symezo.android.managers.RequestSyncManager;
import com.symezo.android.ui.models.CheckItemViewModel;
import com.symezo.android.ui.models.ItemViewModel;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import rx.Observer;
import rx.Subscriber;

import timber.log.Timber;

/**
 * Handles data pushes: dispatches on push_type, then always stores the unread_notifications count
 * from the same payload.
 */
public class SymezoFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // A null message or payload ends handling before the unread count is touched.
        if (remoteMessage == null || remoteMessage.getData() == null) {
            Timber.w("onMessageReceived(): null message received");

            return;
        }

        Timber.d("onMessageReceived(): data=%s", remoteMessage.getData().toString());

        // A missing or non-numeric push_type becomes -1. That matches no case, so only the unread
        // count below is applied.
        int pushType = parseInt(remoteMessage.getData().get("push_type"));

        switch (pushType) {
            case 0:
                NotifyManager.showPushNotification(this, getText(remoteMessage.getData()));
                break;

            case 2:
                handleAcceptRejectPush(remoteMessage.getData());
                break;

            case 3:
                handleSharePush(remoteMessage.getData());
                break;

            case 9:
                handleChangesPush();
                break;

            // Types 5 and 11 share one handler.
            case 5:
            case 11:
                handleCheckItemChangedPush(remoteMessage.getData());
                break;

            case 10:
                handleCompanyElementPush(remoteMessage.getData());
                break;
        }

        // Runs for every type, including unknown ones. A missing or non-numeric value stores -1.
        int unreadNotificationsCount = parseInt(remoteMessage.getData().get("unread_notifications"));

        AppManager.getPreferenceManager().setUnreadNotificationsCount(unreadNotificationsCount);
        AppManager.getInstance().getAccount().updateNotifications();
    }

    /**
     * Fetches item from server and shows push notification after it's added to db
     */
    private void handleCompanyElementPush(Map<String, String> data) {
        final long serverId = getServerId(data);
        final String text = getText(data);

        // A missing or non-numeric item_id parses to -1, so no sync is requested and no
        // notification is shown.
        if (serverId < 0) {
            Timber.w("handleCompanyElementPush(): incorrect serverId=%s", serverId);
        } else {
            RequestSyncManager.getInstance().requestSync(serverId, 0)
                    .subscribe(new Subscriber<Boolean>() {
                        // The notification is shown whether the sync completes or fails. onNext
                        // values are ignored.
                        @Override
                        public void onCompleted() {
                            NotifyManager.showCompanyNotification(SymezoFirebaseMessagingService.this, (int) serverId, text);
                        }

                        @Override
                        public void onError(Throwable e) {
                            Timber.e(e, "Failed to get item from server after company element push received: serverId=%s", serverId);

                            NotifyManager.showCompanyNotification(SymezoFirebaseMessagingService.this, (int) serverId, text);
                        }

                        @Override
                        public void onNext(Boolean aBoolean) {
                            // do nothing
                        }
                    });
        }
    }

    /**
     * Fetches item from server and shows push notification after it's added to db
     */
    private void handleAcceptRejectPush(Map<String, String> data) {
        final long serverId = getServerId(data);
        final String text = getText(data);

        if (serverId < 0) {
            Timber.w("handleAcceptRejectPush(): incorrect serverId=%s", serverId);
        } else {
            RequestSyncManager.getInstance().requestSync(serverId, 0)
                    .subscribe(new Subscriber<Boolean>() {
                        @Override
                        public void onCompleted() {
                            // Read from the db after the sync. This is null when no row exists,
                            // and the null is passed on to the notification.
                            ItemViewModel itemViewModel = getItemViewModel(serverId);

                            NotifyManager.showItemNotification(
                                    SymezoFirebaseMessagingService.this, (int) serverId, text, itemViewModel);
                        }

                        @Override
                        public void onError(Throwable e) {
                            Timber.e(e, "Failed to get item from server after accept/reject push received: serverId=%s", serverId);

                            // On failure the item is still read from the db, so whatever copy is
                            // stored locally is used.
                            ItemViewModel itemViewModel = getItemViewModel(serverId);

                            NotifyManager.showItemNotification(
                                    SymezoFirebaseMessagingService.this, (int) serverId, text, itemViewModel);
                        }

                        @Override
                        public void onNext(Boolean aBoolean) {
                            // do nothing
                        }
                    });
        }
    }

    /**
     * Fetches item from server and shows push notification after it's added to db
     */
    private void handleSharePush(Map<String, String> data) {
        final long serverId = getServerId(data);
        final String text = getText(data);

        if (serverId < 0) {
            Timber.w("handleSharePush(): incorrect serverId=%s", serverId);
        } else {
            RequestSyncManager.getInstance().requestSync(serverId, 0)
                    .subscribe(new Subscriber<Boolean>() {
                        @Override
                        public void onCompleted() {
                            // Type 1 unless GDL is enabled and the synced row is enhanced, which
                            // gives 0. A missing row keeps 1.
                            int type = 1;

                            if (AppManager.getPreferenceManager().getGdlEnabled()) {
                                final UIDataProvider dataProvider = AppManager.getInstance().getUIDataProvider();

                                // check if it's MC message or GDL invite
                                final String stringServerId = String.valueOf(serverId);

                                final List<String> stringServerIds = Collections.singletonList(stringServerId);

                                final String dbField = "item_server_id";

                                // Looks up by item_server_id using the string form of the id, and
                                // reads the map back with that same string.
                                final Map<String, ItemRow> itemRowsMap = dataProvider.get(ItemRow.class, stringServerIds, dbField, dbField);

                                final ItemRow itemRow = itemRowsMap.get(stringServerId);

                                if (itemRow == null) {
                                    Timber.e("Failed to get item from db after share push received: serverId=%s", serverId);
                                } else if (itemRow.isEnhanced()) {
                                    type = 0;
                                }
                            }

                            NotifyManager.showShareItemNotification(SymezoFirebaseMessagingService.this, serverId, text, type);
                        }

                        @Override
                        public void onError(Throwable e) {
                            Timber.e(e, "Failed to get item from server after share push received: serverId=%s", serverId);

                            // On sync failure the db check is skipped and type 1 is always used.
                            NotifyManager.showShareItemNotification(SymezoFirebaseMessagingService.this, serverId, text, 1);
                        }

                        @Override
                        public void onNext(Boolean aBoolean) {
                            // do nothing
                        }
                    });
        }
    }

    /**
     * Fetches check item from server and shows push notification after it's added to db
     */
    private void handleCheckItemChangedPush(final Map<String, String> data) {
        final long serverId = getServerId(data);

        if (serverId < 0) {
            Timber.w("handleCheckItemChangedPush(): incorrect serverId=%s", serverId);
        } else {
            // Uses a plain Observer with an empty onError, so a sync failure shows no
            // notification.
            RequestSyncManager.getInstance().requestSync(serverId, 0)
                    .subscribe(new Observer<Boolean>() {
                        @Override
                        public void onCompleted() {
                            final UIDataProvider uiDataProvider = AppManager.getInstance().getUIDataProvider();

                            final Cursor cursorItem = uiDataProvider.getItemByServerId(serverId);

                            // The view model is built from the first row only.
                            if (cursorItem != null && cursorItem.moveToFirst()) {
                                final CheckItemViewModel itemViewModel = new CheckItemViewModel();
                                itemViewModel.readItem(cursorItem);

                                if (!cursorItem.isClosed()) {
                                    cursorItem.close();
                                }

                                // Attachments are looked up by the local id that readItem filled
                                // in, so this must follow readItem.
                                final Cursor cursorAttachments = uiDataProvider.getAttachmentListByItemLocalId(itemViewModel.getId());

                                if (cursorAttachments != null) {
                                    itemViewModel.readCheckItemAttachments(cursorAttachments);

                                    if (!cursorAttachments.isClosed()) {
                                        cursorAttachments.close();
                                    }
                                }

                                // Text is read only when the item was found.
                                final String text = getText(data);

                                NotifyManager.showCheckItemChangedNotification(SymezoFirebaseMessagingService.this, text, itemViewModel);
                            } else {
                                Timber.w("handleCheckItemChangedPush(): empty cursor for serverId=%s", serverId);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // do nothing
                        }

                        @Override
                        public void onNext(Boolean aBoolean) {
                            // do nothing
                        }
                    });
        }
    }

    /**
     * Requests sync in account
     */
    private void handleChangesPush() {
        // No payload fields are used for this type.
        AppManager.getInstance().getAccount().requestSync(false, true);
    }

    /**
     * Returns -1 for null or non-numeric input, since Integer.parseInt throws
     * NumberFormatException for both. For example, "12" gives 12, while "" and "abc" give -1.
     */
    private static int parseInt(String str) {
        int value;

        try {
            value = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            value = -1;
        }

        return value;
    }

    /**
     * Same rule for longs. Callers treat any negative id as invalid.
     */
    private static long parseLong(String str) {
        long value;

        try {
            value = Long.parseLong(str);
        } catch (NumberFormatException e) {
            value = -1;
        }

        return value;
    }

    /**
     * Falls back to a fixed string when alert is missing or empty.
     */
    private static String getText(final Map<String, String> data) {
        String text = data.get("alert");

        if (TextUtils.isEmpty(text)) {
            text = AppManager.getString(2131296450);
        }

        return text;
    }

    private static long getServerId(final Map<String, String> data) {
        return parseLong(data.get("item_id"));
    }

    /**
     * Returns null when the cursor is null or empty. A non-null cursor is closed in both cases.
     */
    private static ItemViewModel getItemViewModel(final long serverId) {
        ItemViewModel itemViewModel = null;

        final Cursor cursor = AppManager.getInstance().getUIDataProvider().getItemByServerId(serverId);

        if (cursor != null && cursor.moveToFirst()) {
            itemViewModel = new ItemViewModel().readItem(cursor);
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return itemViewModel;
    }
}
