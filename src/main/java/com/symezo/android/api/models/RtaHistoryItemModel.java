/*
 * One history entry pairing a user with a checked flag and a processedAt time.
 */
package com.symezo.android.api.models;

public class RtaHistoryItemModel extends BaseModel {
    public long id;
    public ProfileModel user;
    public boolean checked;
    public long processedAt;
}
