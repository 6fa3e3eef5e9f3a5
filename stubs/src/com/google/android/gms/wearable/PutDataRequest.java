// Stand-in for Play services wearable (com.google.android.gms.wearable), written from its callers WearUtils and
// WearUtilityService. Not the published SDK.
package com.google.android.gms.wearable;

/**
 * A data item to store under a path and share with the wearables.
 */
public class PutDataRequest {
    private final String mPath;
    private final DataMap mDataMap;

    PutDataRequest(String path, DataMap dataMap) {
        mPath = path;
        mDataMap = dataMap;
    }

    public String getPath() {
        return mPath;
    }

    DataMap getDataMap() {
        return mDataMap;
    }
}
