// Stand-in for Play services wearable (com.google.android.gms.wearable), written from its caller
// DataLayerListenerService.onMessageReceived. Not the published SDK.
package com.google.android.gms.wearable;

/**
 * A message from a node: its path and its payload.
 */
public interface MessageEvent {
    String getPath();

    byte[] getData();

    String getSourceNodeId();
}
