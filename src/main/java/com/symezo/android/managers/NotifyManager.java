/*
 * Posts and updates Android notifications for sync completion, free-plan limits, attachment
 * downloads and shares, shared-item invitations, pushes and reminders, and repeats several of them
 * as in-process broadcasts. Each public method gets NotificationManager from a context, builds a
 * NotificationCompat with the same small and large icons, attaches PendingIntents made by the
 * private helpers, and posts it under an id. That id decides which earlier notification the new
 * one replaces. Fixed ids (1001, 1003, 0) keep one notification per kind, while attachment and
 * item ids give one per attachment or item, which cancel(long) can remove later. Download progress
 * comes from subscribing to RemoteStorageManager's download observable: each emission updates one
 * builder, and completion or error replaces it with a final notice.
 */
package com.symezo.android.managers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.db.dataproviders.UIDataProvider;
import com.symezo.android.db.rows.AttachmentRow;
import com.symezo.android.db.rows.ItemRow;
import com.symezo.android.ui.activities.BillingActivity;
import com.symezo.android.ui.activities.CheckItemActivity;
import com.symezo.android.ui.activities.ItemActivity;
import com.symezo.android.ui.activities.MainActivity;
import com.symezo.android.ui.activities.StartProxyActivity;
import com.symezo.android.ui.models.AttachModel;
import com.symezo.android.ui.models.CheckItemViewModel;
import com.symezo.android.ui.models.ItemViewModel;
import com.symezo.android.utils.MyObservers;
import com.symezo.android.utils.attachments.AttachmentHelper;

import java.io.File;
import java.util.List;
import java.util.Locale;

import rx.Observer;

/**
 * Holds no fields, so the only state is the system's notification table, keyed by the ids passed
 * to notify; every method is static and needs only AppManager or the caller to supply a context.
 */
public class NotifyManager {

    /**
     * Posts under fixed id 1001 without setAutoCancel, so tapping opens StartProxyActivity but
     * leaves the notice in the shade; each later sync replaces it in place.
     */
    public static void showSyncCompleted() {
        final Context context = AppManager.getContext();

        final NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Builds the notification and issues it.
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification_small)
                .setLargeIcon(makeLargeIcon(context))
                .setContentTitle(context.getString(R.string.refresh_complete))
                .setTicker(context.getString(R.string.refresh_complete))
                .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, StartProxyActivity.class), PendingIntent.FLAG_UPDATE_CURRENT))
                .build();

        // fire
        // notification id is hardcoded - we don't want the notification "stacked" - we only want replace it with a new one
        int notificationId = 1001;
        mNotificationManager.notify(notificationId, notification);
    }

    /**
     * Passes -1, which matches no case in the switch of the three-argument form, so the broadcast
     * then carries no limit extra.
     */
    public static void showFreeLimitText(String title, String text) {
        showFreeLimitText(title, text, -1);
    }

    /**
     * Posts the limit notice, then sends PREMIUM_LIMIT_REACHED through LocalBroadcastManager,
     * which reaches only receivers registered inside this app's process; both the notice and the
     * broadcast use the title after the fallback below.
     */
    public static void showFreeLimitText(String title, String text, int limit) {
        final Context context = AppManager.getContext();
        final NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // TextUtils.isEmpty is true for both null and "", and either one is replaced by the
        // default limit title.
        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.free_limit_notification_title);
        }

        // The body tap and the Upgrade button both open BillingActivity through one request-code-0
        // PendingIntent, while the Cancel button sends a PREMIUM_CANCEL broadcast.
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification_small)
                .setLargeIcon(makeLargeIcon(context))
                .setContentText(text)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setContentIntent(makeOpenFreeLimitsPendingIntent(context))
                .addAction(makeOpenFreeLimitsAction(context))
                .addAction(makeCancelFreeLimitsAction(context))
                .build();

        // fire
        // notification id is hardcoded - we don't want the notification "stacked" - we only want replace it with a new one
        int notificationId = 1003;
        mNotificationManager.notify(notificationId, notification);

        // send locally broadcast about reached limit
        Intent intent = new Intent("com.symezo.android.Actions.PREMIUM_LIMIT_REACHED");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        // Maps the limit code to a percentage extra: 2 gives 50, 3 gives 75 and 4 gives 100. Any
        // other value, such as -1 from the two-argument overload, adds nothing, so receivers must
        // allow the extra to be absent.
        switch (limit) {
            case 4:
                intent.putExtra("com.symezo.android.Extra.LIMIT_EXTRA", 100);
                break;
            case 2:
                intent.putExtra("com.symezo.android.Extra.LIMIT_EXTRA", 50);
                break;
            case 3:
                intent.putExtra("com.symezo.android.Extra.LIMIT_EXTRA", 75);
                break;
        }

        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(intent);
    }

    /**
     * Same notice and broadcast as showFreeLimitText, but with fixed strings and no limit extra;
     * it also posts under id 1003, so it replaces a free-limit notice still showing, and the
     * reverse.
     */
    public static void showAttachFreeSpaceLimit() {
        Context context = AppManager.getContext();

        final NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);


        // show notification popup with text and action for open billing
        String text = context.getString(R.string.free_space_limit_text);
        String title = context.getString(R.string.free_limit_notification_title);
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification_small)
                .setLargeIcon(makeLargeIcon(context))
                .setContentText(text)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setContentIntent(makeOpenFreeLimitsPendingIntent(context))
                .addAction(makeOpenFreeLimitsAction(context))
                .addAction(makeCancelFreeLimitsAction(context))
                .build();

        // fire
        // notification id is hardcoded - we don't want the notification "stacked" - we only want replace it with a new one
        int notificationId = 1003;
        mNotificationManager.notify(notificationId, notification);

        // send locally broadcast about reached limit
        Intent intent = new Intent("com.symezo.android.Actions.PREMIUM_LIMIT_REACHED");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_TITLE, title);

        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(intent);
    }

    /**
     * Explicit component, no extras, request code 0: every caller gets the same PendingIntent, so
     * FLAG_UPDATE_CURRENT has nothing to overwrite.
     */
    private static PendingIntent makeOpenFreeLimitsPendingIntent(Context context) {
        Intent intent = new Intent(context, BillingActivity.class);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static NotificationCompat.Action makeOpenFreeLimitsAction(Context context) {
        return new NotificationCompat.Action(R.drawable.ic_upgrade, context.getString(R.string.upgrade_title), makeOpenFreeLimitsPendingIntent(context));
    }

    private static NotificationCompat.Action makeCancelFreeLimitsAction(Context context) {
        return new NotificationCompat.Action(R.drawable.ic_action_clear, context.getString(android.R.string.cancel), makeCancelFreeLimitsPendingIntent(context));
    }

    /**
     * Action-only broadcast with no extras and request code 0, so one shared PendingIntent serves
     * every limit notice.
     */
    private static PendingIntent makeCancelFreeLimitsPendingIntent(Context context) {
        Intent intent = new Intent("com.symezo.android.Actions.PREMIUM_CANCEL");
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Loads the attachment and its item first, because the open and cancel intents need the item's
     * id, parent, name, type and color. The builder made here is not posted until the first
     * onNext. All three callbacks post under the attachment id, so progress, completion and error
     * notices replace each other in a single slot.
     */
    public static void showDownloading(final RemoteStorageManager.RemoteModel model) {
        // need load full item for making open pending intent
        final UIDataProvider dataProvider = AppManager.getInstance().getUIDataProvider();
        // Neither lookup is null-checked, so the model's attachId must resolve to a stored
        // attachment whose item also exists.
        final AttachmentRow attach = dataProvider.get(model.attachId, AttachmentRow.class);
        final ItemRow item = dataProvider.get(attach.getItemId(), ItemRow.class);

        final Context context = AppManager.getContext();
        final NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Max 100 with indeterminate false gives a determinate bar starting at 0; the tap opens
        // MainActivity on this item and attachment, and the Cancel button carries the remote link.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification_small)
                .setLargeIcon(makeLargeIcon(context))
                .setContentText(context.getString(R.string.downloading_format, attach.getName()))
                .setContentTitle(item.getName())
                .setProgress(100, 0, false)
                .setAutoCancel(true)
                .setContentIntent(makeOpenPendingIntent(context, item, attach))
                .addAction(makeCancelAction(context, item, attach, model.remote.link));

        // notification id is attach id so we can cancel notification only for that attach
        // display notification
        AppManager.getInstance().getRemoteStorageManager()
                .getDownload(model.remote.link)
                .subscribe(new Observer<RemoteStorageManager.RemoteModel>() {
                    // Builds a fresh notification without a bar or Cancel button, so the finished
                    // notice drops both. It then tells in-process receivers the attachment's name
                    // and id via DOWNLOAD_ATTACH.
                    @Override
                    public void onCompleted() {
                        Notification notification = new NotificationCompat.Builder(context)
                                .setSmallIcon(R.drawable.ic_notification_small)
                                .setLargeIcon(makeLargeIcon(context))
                                .setContentText(context.getString(R.string.attach_download_complete_format, attach.getName()))
                                .setContentTitle(item.getName())
                                .setAutoCancel(true)
                                .setContentIntent(makeOpenPendingIntent(context, item, attach))
                                .build();


                        // fire
                        mNotificationManager.notify((int) attach.getId(), notification);

                        // send locally broadcast
                        Intent intent = new Intent("com.symezo.android.Actions.DOWNLOAD_ATTACH");
                        intent.putExtra("com.symezo.android.Extra.ATTACH_NAME_EXTRA", attach.getName());
                        intent.putExtra("com.symezo.android.Extra.ATTACH_ID_EXTRA", attach.getId());

                        LocalBroadcastManager.getInstance(AppManager.getContext())
                                .sendBroadcast(intent);
                    }

                    // Overwrites the same slot with the cancel-format text and no bar; no
                    // broadcast is sent and the Throwable is not passed on.
                    @Override
                    public void onError(Throwable e) {
                        Notification notification = new NotificationCompat.Builder(context)
                                .setSmallIcon(R.drawable.ic_notification_small)
                                .setLargeIcon(makeLargeIcon(context))
                                .setContentText(context.getString(R.string.attach_download_cancel_format, attach.getName()))
                                .setContentTitle(item.getName())
                                .setAutoCancel(true)
                                .setContentIntent(makeOpenPendingIntent(context, item, attach))
                                .build();

                        mNotificationManager.notify((int) attach.getId(), notification);
                    }

                    // Each emission sets the bar from the download percent held by model, rebuilds
                    // and reposts the shared builder under the same id, which updates the entry in
                    // place; for example, 40 shows the bar 40 of 100 full.
                    @Override
                    public void onNext(RemoteStorageManager.RemoteModel remoteModels) {
                        // fire
                        builder.setProgress(100, model.downloadPercent, false);

                        // notification id is attach id so we can cancel notification only for that attach
                        mNotificationManager.notify((int) attach.getId(), builder.build());
                    }
                });
    }

    /**
     * Turns the cancel broadcast into a notification button with the platform's Cancel label.
     */
    private static NotificationCompat.Action makeCancelAction(Context context, ItemRow item, AttachmentRow attach, String link) {
        return new NotificationCompat.Action(R.drawable.ic_action_clear, context.getString(android.R.string.cancel),
                makeCancelPendingIntent(context, item, attach, link));
    }

    /**
     * Extras are not part of PendingIntent identity. Each DOWNLOAD_CANCEL button therefore uses the
     * attachment id as its request code, so each attachment keeps its own extras.
     */
    private static PendingIntent makeCancelPendingIntent(Context context, ItemRow item, AttachmentRow attach, String link) {
        // Carries the item fields, the attachment id and the same remote link that showDownloading
        // subscribed to with getDownload.
        Intent intent = new Intent("com.symezo.android.Actions.DOWNLOAD_CANCEL");
        intent.putExtra("com.symezo.android.Extra.ITEM_ID_EXTRA", item.getId());
        intent.putExtra("com.symezo.android.Extra.ITEM_PARENT_ID_EXTRA", item.getParentId());
        intent.putExtra("com.symezo.android.Extra.ITEM_TITLE_EXTRA", item.getName());
        intent.putExtra("com.symezo.android.Extra.ITEM_TYPE_EXTRA", item.getType());
        intent.putExtra("com.symezo.android.Extra.ITEM_COLOR_EXTRA", item.getColor());
        intent.putExtra("com.symezo.android.Extra.ATTACH_ID_EXTRA", attach.getId());
        intent.putExtra("com.symezo.android.Extra.ATTACH_LINK_EXTRA", link);

        // The cast keeps the low 32 bits of the id, so ids beyond int range wrap; for example,
        // 4294967297 becomes 1 and shares request code and notification slot with attachment 1.
        return PendingIntent.getBroadcast(context, (int) attach.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Cancel notification for attach.
     */
    public static void cancel(long attachId) {
        // Removes whatever sits under the truncated id. The download progress, completion, error,
        // saved-file and share notices all use the attachment id with the same cast, so this
        // clears any of them.
        final NotificationManager nm = (NotificationManager) AppManager.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        nm.cancel((int) attachId);
    }

    /**
     * Reads the attachment's and its item's names from storage for the text and title; tapping
     * opens the saved file in an app that handles its resolved MIME type.
     */
    public static void showAttachToDownloads(File outFile, AttachModel attach) {
        final Context context = AppManager.getContext();
        final NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        final UIDataProvider dataProvider = AppManager.getInstance().getUIDataProvider();
        final AttachmentRow thisAttach = dataProvider.get(attach.getId(), AttachmentRow.class);
        final ItemRow item = dataProvider.get(thisAttach.getItemId(), ItemRow.class);

        // show notification popup with text and action for opening the downloaded file
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification_small)
                .setLargeIcon(makeLargeIcon(context))
                .setContentText(context.getString(R.string.attach_download_complete_format, thisAttach.getName()))
                .setContentTitle(item.getName())
                .setAutoCancel(true)
                .setContentIntent(makeAttachOpenPendingIntent(context, attach, outFile))
                .build();

        // notification id is attach id
        mNotificationManager.notify((int) thisAttach.getId(), notification);
    }

    /**
     * Posts a notice whose tap fires the caller-built sendIntent, then broadcasts SHARE_ATTACH
     * in-process with the MIME type, the local URI as EXTRA_STREAM and the attachment id.
     */
    public static void showAttachShare(Intent sendIntent, AttachModel attach) {
        final Context context = AppManager.getContext();
        final NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        final UIDataProvider dataProvider = AppManager.getInstance().getUIDataProvider();
        // The lookup uses the model's id, while the notification slot and the broadcast use the
        // stored row's id.
        final AttachmentRow thisAttach = dataProvider.get(attach.getId(), AttachmentRow.class);
        final ItemRow item = dataProvider.get(thisAttach.getItemId(), ItemRow.class);

        // show notification popup with text and action for open external app with this attach
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification_small)
                .setLargeIcon(makeLargeIcon(context))
                .setContentText(context.getString(R.string.attach_download_complete_format, thisAttach.getName()))
                .setContentTitle(item.getName())
                .setAutoCancel(true)
                .setContentIntent(makeAttachOpenPendingIntent(sendIntent))
                .build();


        // fire
        mNotificationManager.notify((int) thisAttach.getId(), notification);

        // send locally broadcast
        Intent intent = new Intent("com.symezo.android.Actions.SHARE_ATTACH");
        intent.putExtra("com.symezo.android.Extra.MIME_TYPE_EXTRA", AttachmentHelper.resolveMimeType(attach));
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(attach.getLocalUri()));
        intent.putExtra("com.symezo.android.Extra.ATTACH_ID_EXTRA", thisAttach.getId());

        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(intent);
    }


    /**
     * Builds a share invitation with Reject and Accept buttons for the phone, plus the same pair,
     * Accept first, for wearables through WearableExtender. The path value picks the screen a tap
     * opens, as in makeOpenPendingIntent(Context, int).
     */
    public static void showShareItemNotification(Context context, long itemId, String message, int path) {
        final NotificationManager nm = (NotificationManager) context.
                getSystemService(Context.NOTIFICATION_SERVICE);

        final NotificationCompat.Action actionAccept =
                new NotificationCompat.Action.Builder(R.drawable.ic_accept_white,
                        context.getString(R.string.accept), makeAcceptSharePendingIntent(context, itemId)).build();
        final NotificationCompat.Action actionReject =
                new NotificationCompat.Action.Builder(R.drawable.ic_reject_white,
                        context.getString(R.string.reject), makeRejectSharePendingIntent(context, itemId)).build();

        NotificationCompat.Builder builder =
                makeNotificationBuilder(context, makeDefaultTitle(context), message, makeOpenPendingIntent(context, path));

        // The phone buttons are added Reject first. Repeated make*SharePendingIntent calls for one
        // item return the same PendingIntent, since action and request code match.
        builder.addAction(R.drawable.ic_action_clear, context.getString(R.string.reject), makeRejectSharePendingIntent(context, itemId))
               .addAction(R.drawable.ic_upgrade, context.getString(R.string.accept), makeAcceptSharePendingIntent(context, itemId))
               .extend(new NotificationCompat.WearableExtender()
                       .addAction(actionAccept)
                       .addAction(actionReject));

        // The notification id is the item id, so a second invite for the same item replaces the
        // first.
        nm.notify((int) itemId, builder.build());
    }


    /**
     * Tapping opens MainActivity on the company path; the caller's id decides which earlier notice
     * is replaced.
     */
    public static void showCompanyNotification(Context context, int notifyId, String message) {
        showNotification(context, notifyId, makeDefaultTitle(context), message, makeOpenCompanyPendingIntent(context));
    }

    /**
     * Uses id 0, shared with showCheckItemChangedNotification, so each replaces the other.
     * requestSync(0L) starts right after posting, and its outcome goes to MyObservers.empty() and
     * is not used here.
     */
    public static void showPushNotification(Context context, String message) {
        showNotification(context, 0, makeDefaultTitle(context), message, makeOpenInboxPendingIntent(context));
        // синк после уведомления
        RequestSyncManager.getInstance()
                .requestSync(0L)
                .subscribe(MyObservers.empty());
    }

    /**
     * Tapping opens CheckItemActivity for the given fields, above its parent stack.
     */
    public static void showReminderNotification(Context context, int notifyId, String title, String message, long itemId, long itemServerId, long parentId, long ownerId, String name, List<AttachModel> attachments, int sharePermission, boolean isPrioritized, long prioritizedAt) {
        showNotification(context, notifyId, title, message,
                makeCheckItemPendingIntent(context, itemId, itemServerId, parentId, ownerId, name, attachments, sharePermission, isPrioritized, prioritizedAt));
    }

    /**
     * Same reminder, but the tap opens ItemActivity built from the view model.
     */
    public static void showReminderNotification(Context context, int notifyId, String title, String message, ItemViewModel itemViewModel) {
        showNotification(context, notifyId, title, message, makeItemPendingIntent(context, itemViewModel));
    }

    /**
     * A null view model falls back to MainActivity on the chats path, because
     * makeOpenInboxPendingIntent passes 1.
     */
    public static void showItemNotification(Context context, int notifyId, String content, ItemViewModel itemViewModel) {
        showNotification(context, notifyId, makeDefaultTitle(context), content,
                itemViewModel != null ?
                        makeItemPendingIntent(context, itemViewModel) : makeOpenInboxPendingIntent(context));
    }

    public static void showCheckItemChangedNotification(Context context, String content, CheckItemViewModel checkItemViewModel) {
        showNotification(context, 0, makeDefaultTitle(context), content, makeCheckItemPendingIntent(context, checkItemViewModel));
    }

    /**
     * Shared by the simple show methods: it builds with makeNotificationBuilder and posts under
     * notifyId, replacing any notice already there.
     */
    private static void showNotification(Context context, int notifyId, String title, String message, PendingIntent contentIntent) {
        final NotificationManager nm = (NotificationManager) context.
                getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = makeNotificationBuilder(context, title, message, contentIntent);

        // notify
        nm.notify(notifyId, builder.build());
    }

    /**
     * MainActivity reads the item and attachment extras to expand them. The attachment id is used
     * as the request code, so each attachment's notification keeps its own extras.
     */
    private static PendingIntent makeOpenPendingIntent(Context context, ItemRow item, AttachmentRow attach) {
        Intent intent = new Intent(context, MainActivity.class);

        // expand item
        intent.putExtra("com.symezo.android.Extra.ITEM_ID_EXTRA", item.getId());
        intent.putExtra("com.symezo.android.Extra.ITEM_PARENT_ID_EXTRA", item.getParentId());
        intent.putExtra("com.symezo.android.Extra.ITEM_TITLE_EXTRA", item.getName());
        intent.putExtra("com.symezo.android.Extra.ITEM_TYPE_EXTRA", item.getType());
        intent.putExtra("com.symezo.android.Extra.ITEM_COLOR_EXTRA", item.getColor());
        // expand attach
        intent.putExtra("com.symezo.android.Extra.ATTACH_ID_EXTRA", attach.getId());

        // FLAG_UPDATE_CURRENT rewrites the extras of a matching PendingIntent, so repeated notices
        // for one attachment all hold the latest item data.
        return PendingIntent.getActivity(context, (int) attach.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent makeAttachOpenPendingIntent(Context context, AttachModel attach, File inFile) {
        Intent updateIntent = new Intent(Intent.ACTION_VIEW);
        updateIntent.putExtra(Intent.EXTRA_TITLE, attach.getName());
        updateIntent.setDataAndType(Uri.fromFile(inFile), AttachmentHelper.resolveMimeType(attach));
        updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Wraps the caller's intent unchanged with request code 0; share intents that compare equal
     * apart from extras resolve to one PendingIntent that carries the latest extras.
     */
    private static PendingIntent makeAttachOpenPendingIntent(Intent sendIntent) {
        Context context = AppManager.getContext();
        return PendingIntent.getActivity(context, 0, sendIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Unpacks the view model into the field-based overload below.
     */
    private static PendingIntent makeCheckItemPendingIntent(Context context, CheckItemViewModel model) {
        return makeCheckItemPendingIntent(context, model.getId(), model.getServerId(), model.getParentId(), model.getOwnerId(), model.getName(), model.getAllAttachmentModels(), model.getSharePermission(), model.isPrioritized(), model.getPrioritizedAt());
    }

    private static PendingIntent makeCheckItemPendingIntent(Context context, long itemId, long itemServerId, long parentId, long ownerId, String name, List<AttachModel> attachments, int sharePermission, boolean isPrioritized, long prioritizedAt) {
        // The action marks the launch as PUSH_ASSIGN, and addNextIntentWithParentStack adds the
        // activity's manifest parents so Back goes up the stack. The item id is the request code,
        // so each item keeps its own extras.
        Intent intent = CheckItemActivity.getIntent(context, 0, itemId, itemServerId, parentId, ownerId, name, sharePermission, isPrioritized, prioritizedAt, 0L);
        intent.setAction("com.symezo.android.Action.PUSH_ASSIGN");
        return TaskStackBuilder.create(context)
                .addNextIntentWithParentStack(intent)
                .getPendingIntent((int) itemId, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Same pattern as the check-item intent, but the intent comes from ItemActivity.populateIntent
     * and the request code from the view model's id.
     */
    private static PendingIntent makeItemPendingIntent(Context context, ItemViewModel itemViewModel) {
        Intent intent = ItemActivity.populateIntent(context, null, itemViewModel);
        intent.setAction("com.symezo.android.Action.PUSH_ASSIGN");

        return TaskStackBuilder.create(context)
                .addNextIntentWithParentStack(intent)
                .getPendingIntent((int) itemViewModel.getId(), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent makeOpenCompanyPendingIntent(Context context) {
        return makeOpenPendingIntent(context, 2);
    }

    private static PendingIntent makeOpenInboxPendingIntent(Context context) {
        return makeOpenPendingIntent(context, 1);
    }

    /**
     * Picks the data URI: 0 gives the recent path, 2 the company path, and any other value the
     * chats path; for example, makeOpenInboxPendingIntent passes 1 and lands on chats. All use
     * request code 0, but differing data keeps a separate PendingIntent per path.
     */
    private static PendingIntent makeOpenPendingIntent(Context context, int openType) {
        Intent contentIntent = new Intent(context, MainActivity.class);

        // the screen to open is passed as the data uri
        final String openTypePath;
        if (openType == 0) {
            openTypePath = context.getString(R.string.recent_path);
        } else if (openType == 2) {
            openTypePath = context.getString(R.string.company_path);
        } else {
            openTypePath = context.getString(R.string.chats_path);
        }
        contentIntent.setData(Uri.parse(openTypePath));


        return PendingIntent.getActivity(context, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Reject and accept differ in action, so both can use the item id as request code without
     * sharing a PendingIntent.
     */
    private static PendingIntent makeRejectSharePendingIntent(Context context, long itemId) {
        Intent intent = new Intent("com.symezo.android.Actions.PARSE_SHARE_REJECT");
        intent.putExtra("com.symezo.android.Extra.ITEM_ID_EXTRA", itemId);

        return PendingIntent.getBroadcast(context, (int) itemId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent makeAcceptSharePendingIntent(Context context, long itemId) {
        Intent intent = new Intent("com.symezo.android.Actions.PARSE_SHARE_ACCEPT");
        intent.putExtra("com.symezo.android.Extra.ITEM_ID_EXTRA", itemId);

        return PendingIntent.getBroadcast(context, (int) itemId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * DEFAULT_ALL sets every default bit: sound, vibration and lights. The ticker joins title
     * and message, e.g. "Notes" and "Shared" give "Notes: Shared".
     */
    private static NotificationCompat.Builder makeNotificationBuilder(Context context, String title, String message, PendingIntent contentIntent) {
        // Used by showNotification and showShareItemNotification; each notice from it is dismissed
        // on tap, and the ticker is formatted with the device's default locale.
        return new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification_small)
                .setLargeIcon(makeLargeIcon(context))
                .setContentTitle(title)
                .setContentText(message)
                .setTicker(String.format(Locale.getDefault(), "%s: %s", title, message))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL);
    }

    /**
     * The drawable is cast to BitmapDrawable, so the mipmap must be a bitmap resource or a
     * ClassCastException follows; a null drawable gives a null large icon.
     */
    private static Bitmap makeLargeIcon(Context context) {
        BitmapDrawable largeIcon = (BitmapDrawable) context.getResources().getDrawable(R.mipmap.ic_notification_large);
        return largeIcon != null ? largeIcon.getBitmap() : null;
    }

    /**
     * The app's label from its ApplicationInfo is the default title for the push, company, item,
     * check-item and share notices.
     */
    private static String makeDefaultTitle(Context context) {
        PackageManager pm = context.getPackageManager();
        return pm.getApplicationLabel(context.getApplicationInfo()).toString();
    }
}
