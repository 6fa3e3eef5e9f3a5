/*
 * Sync payload: changed items, ids of deleted entries as strings, and a lastModified stamp.
 */
package com.symezo.android.api.models;

public class SynchronizationModel extends BaseModel {

    public ItemModel[] items;
    public String[] deleted;
    public long lastModified;

}
