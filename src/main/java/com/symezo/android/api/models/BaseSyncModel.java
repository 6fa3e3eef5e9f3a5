/*
 * Adds id, userId and Joda creation and update timestamps to BaseModel.
 */
package com.symezo.android.api.models;

import org.joda.time.DateTime;

public class BaseSyncModel extends BaseModel {
    public long id;
    public long userId;

    public DateTime createdAt;
    public DateTime updatedAt;
}
