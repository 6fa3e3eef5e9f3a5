/*
 * Handles taps on notification action buttons, dispatching on the intent action. The cases cancel
 * an attachment download, dismiss the premium notification, or decline or accept a shared item
 * while removing its notification. Actions without a case do nothing.
 */
package com.symezo.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.symezo.android.AppManager;
import com.symezo.android.managers.ItemManager;
import com.symezo.android.managers.NotifyManager;

/**
 * receiver to receive notifications action buttons onClicks
 */
public class NotifyManagerReceiver extends BroadcastReceiver {

    public static final String TAG = NotifyManagerReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {

            case "com.symezo.android.Actions.DOWNLOAD_CANCEL":
                if (intent.getExtras() != null) {
                    String attachLink = intent.getExtras().getString("com.symezo.android.Extra.ATTACH_LINK_EXTRA");
                    // A missing id extra reads as 0; the download is cancelled only when a
                    // non-empty link came with it.
                    long attachId = intent.getExtras().getLong("com.symezo.android.Extra.ATTACH_ID_EXTRA");
                    if (!TextUtils.isEmpty(attachLink)) {
                        AppManager.getInstance().getRemoteStorageManager().cancelDownload(
                                attachLink, attachId);
                    }
                }
                break;

            case "com.symezo.android.Actions.PREMIUM_CANCEL":
                //note: when user clicks on cancel, notification must be removed
                NotifyManager.cancel(1003L);
                break;

            case "com.symezo.android.Actions.PARSE_SHARE_REJECT":
                if (intent.getExtras() != null) {
                    // The item id doubles as the key passed to NotifyManager.cancel, and a missing
                    // extra gives -1 to both calls.
                    long itemId = intent.getExtras().getLong("com.symezo.android.Extra.ITEM_ID_EXTRA", -1);
                    NotifyManager.cancel(itemId);
                    ItemManager.declineCollaboratedItem(itemId);
                }
                break;

            case "com.symezo.android.Actions.PARSE_SHARE_ACCEPT":
                if (intent.getExtras() != null) {
                    long itemId = intent.getExtras().getLong("com.symezo.android.Extra.ITEM_ID_EXTRA", -1);
                    NotifyManager.cancel(itemId);
                    // Same order as the reject branch: cancel with the item id, then hand the id
                    // to ItemManager for acceptance.
                    ItemManager.acceptCollaboratedItem(itemId);
                }
                break;
        }
    }

}
