// Stand-in for Play services wearable (com.google.android.gms.wearable), written from its caller WearUtils. Not the
// published SDK.
package com.google.android.gms.wearable;

/**
 * Builds a PutDataRequest from a DataMap filled through getDataMap().
 */
public class PutDataMapRequest {
    private final String mPath;
    private final DataMap mDataMap = new DataMap();

    private PutDataMapRequest(String path) {
        mPath = path;
    }

    public static PutDataMapRequest create(String path) {
        return new PutDataMapRequest(path);
    }

    public DataMap getDataMap() {
        return mDataMap;
    }

    public PutDataRequest asPutDataRequest() {
        return new PutDataRequest(mPath, mDataMap);
    }
}
