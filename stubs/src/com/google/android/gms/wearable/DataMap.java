// Stand-in for Play services wearable (com.google.android.gms.wearable), written from its callers Item, CheckItem and
// WearUtils. Not the published SDK.
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A map of typed values, as sent to a wearable.
 */
public class DataMap {
    private final Map<String, Object> mMap = new LinkedHashMap<>();

    public void putLong(String key, long value) {
        mMap.put(key, value);
    }

    public void putInt(String key, int value) {
        mMap.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        mMap.put(key, value);
    }

    public void putString(String key, String value) {
        mMap.put(key, value);
    }

    public void putDataMap(String key, DataMap value) {
        mMap.put(key, value);
    }

    public void putDataMapArrayList(String key, ArrayList<DataMap> value) {
        mMap.put(key, value);
    }

    public Object get(String key) {
        return mMap.get(key);
    }

    public Set<String> keySet() {
        return mMap.keySet();
    }

    public int size() {
        return mMap.size();
    }

    @Override
    public String toString() {
        return mMap.toString();
    }
}
