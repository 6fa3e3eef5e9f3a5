// Stand-in for Play services wearable (com.google.android.gms.wearable): the item that DataApi.putDataItem
// stored (WearUtilityService). Not the published SDK.
package com.google.android.gms.wearable;

/**
 * A stored data item: its path and its data.
 */
public class DataItem {
    private final String mPath;
    private final DataMap mDataMap;

    DataItem(String path, DataMap dataMap) {
        mPath = path;
        mDataMap = dataMap;
    }

    public String getPath() {
        return mPath;
    }

    public DataMap getDataMap() {
        return mDataMap;
    }
}
