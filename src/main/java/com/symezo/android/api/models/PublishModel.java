/*
 * Publishing settings of one item; getExpiredAt returns the stored expiredAt times 1000, so 5
 * reads as 5000.
 */
package com.symezo.android.api.models;

public class PublishModel extends BaseModel {

    public boolean enabled;
    public long itemId;
    public String text;
    public String link;
    public boolean downloadable;
    private long expiredAt;

    public long getExpiredAt() {
        return expiredAt * 1000;
    }
}
