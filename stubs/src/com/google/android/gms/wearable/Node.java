// Stand-in for Play services wearable (com.google.android.gms.wearable), written from its callers WearUtils and
// DataLayerListenerService. Not the published SDK.
package com.google.android.gms.wearable;

/**
 * A connected wearable device.
 */
public interface Node {
    String getId();

    String getDisplayName();
}
