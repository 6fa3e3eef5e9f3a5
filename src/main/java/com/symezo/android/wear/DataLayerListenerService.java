/*
 * Receives Wearable data-layer callbacks and turns messages from a paired device into calls on
 * WearUtilityService. The message path chooses the action, WearUtils pulls the item id out of that
 * path, and the payload carries a flag or the item's data. Data changes and peer connects or
 * disconnects are only logged.
 */
package com.symezo.android.wear;

import com.symezo.shared.utils.WearUtils;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableListenerService;

import timber.log.Timber;

public class DataLayerListenerService extends WearableListenerService {

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        super.onDataChanged(dataEvents);
        Timber.d("onDataChanged");
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);
        Timber.d("onMessageReceived: " + messageEvent.getPath());

        String path = messageEvent.getPath();
        // Every branch below uses this id taken from the path, and a path that matches no prefix
        // is only logged.
        long itemId = WearUtils.getItemId(path);

        // item types: 0 = note, 1 = list, 2 = check item
        if (path.startsWith("/list")) {
            // Matching is by prefix, so "/list/42" lands here, while the "/create/..." paths start
            // with neither "/list" nor "/note" and reach the later branches.
            WearUtilityService.sendItem(itemId, 1);
        } else if (path.startsWith("/note")) {
            WearUtilityService.sendItem(itemId, 0);
        } else if (path.startsWith("/open")) {
            WearUtilityService.openItem(itemId);
        } else if (path.startsWith("/check")) {
            // The message bytes are decoded into the new checked state.
            WearUtilityService.checkItem(itemId, WearUtils.getBoolean(messageEvent.getData()));
        } else if (path.startsWith("/create/list")) {
            // Create paths also pass the decoded payload as the item's content, with the type code
            // following the mapping above.
            WearUtilityService.createItem(itemId,
                    1, WearUtils.getData(messageEvent.getData()));
        } else if (path.startsWith("/create/note")) {
            WearUtilityService.createItem(itemId,
                    0, WearUtils.getData(messageEvent.getData()));
        } else if (path.startsWith("/create/check_item")) {
            WearUtilityService.createItem(itemId,
                    2, WearUtils.getData(messageEvent.getData()));
        }
    }

    @Override
    public void onPeerConnected(Node peer) {
        super.onPeerConnected(peer);
        Timber.d("onPeerConnected");
    }

    @Override
    public void onPeerDisconnected(Node peer) {
        super.onPeerDisconnected(peer);
        Timber.d("onPeerDisconnected");
    }
}
