/*
 * Read-only view of one notification: type, related id, text, status and sender, plus an id and
 * timestamps taken from inherited fields.
 */
package com.symezo.android.api.models;

import org.joda.time.DateTime;

public class UserNotificationModel extends BaseSyncModel {

    protected int type;
    protected Long relatedId;
    protected String text;
    protected int status;
    protected ProfileModel fromUser;

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    /**
     * relatedId is a boxed Long and may be null, so unboxing it to long without a check can throw.
     */
    public Long getRelatedId() {
        return relatedId;
    }

    /**
     * Message text
     */
    public String getText() {
        return text;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Both timestamps are Joda DateTime values read from inherited fields, not set in this class.
     */
    public DateTime getCreatedAt() {
        return createdAt;
    }

    public DateTime getUpdatedAt() {
        return updatedAt;
    }

    public ProfileModel getFromUser() {
        return fromUser;
    }

    /**
     * Appends the superclass's toString, so the inherited fields print after these ones.
     */
    @Override
    public String toString() {
        return "UserNotificationModel{" +
                "type=" + type +
                ", relatedId=" + relatedId +
                ", text='" + text + '\'' +
                ", status=" + status +
                ", fromUser=" + fromUser +
                "} " + super.toString();
    }
}
