// Stand-in for Play services wearable (com.google.android.gms.wearable), written from its caller
// DataLayerListenerService.onDataChanged, which only logs the call. Not the published SDK.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * The data items that changed. With no wearable attached, none ever arrives.
 */
public class DataEventBuffer implements Result {
    private final Status mStatus;

    public DataEventBuffer(Status status) {
        mStatus = status;
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }

    public int getCount() {
        return 0;
    }

    public void release() {
    }
}
