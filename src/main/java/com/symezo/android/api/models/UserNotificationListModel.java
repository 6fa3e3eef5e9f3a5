/*
 * Wraps an unread count and an array of notifications.
 */
package com.symezo.android.api.models;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserNotificationListModel {

    private int unread;
    private UserNotificationModel[] notifications;

    /**
     * Returns a fixed-size view over the array, so add or remove on it throws; when the array is
     * null a new empty, growable list is returned instead.
     */
    public List<UserNotificationModel> getNotifications() {
        return notifications != null ? Arrays.asList(notifications) : new ArrayList<>();
    }

    @Override
    public String toString() {
        return "UserNotificationListModel{" +
                "unread=" + unread +
                ", notifications=" + Arrays.toString(notifications) +
                '}';
    }

}
