/*
 * Response whose nested notifications object carries an unread count.
 */
package com.symezo.android.api.models;

public class PingModel extends BaseModel {
    public NotificationsModel notifications;


    public class NotificationsModel {
        public int unread;
    }
}
