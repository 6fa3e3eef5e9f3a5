/*
 * Carries one synced item from the API: name, type, status, lft, rgt, lvl and parentId, colour,
 * content, coordinates, flags, owner, unread counters and shares. getShares turns the raw shares
 * array into a set of usable CollaborateModel entries tied to this item.
 */
package com.symezo.android.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.Collection;
import java.util.HashSet;

import org.joda.time.DateTime;

public class ItemModel extends BaseSyncModel {
    public DateTime serverUpdatedAt;
    public DateTime archiveAt;
    public DateTime prioritizedAt;
    public String name;
    public int type;
    public int level;
    public int status;
    public int sortableRank;
    public long lft;
    public long rgt;
    public long lvl;
    public long parentId;
    public String color;
    public int priorityStatus;
    public String content;
    public String password;
    public float longitude;
    public float latitude;
    public boolean template;
    public boolean enhanced;

    @SerializedName("permission_mask")
    public int permission;

    public ProfileModel owner;

    public UnreadModel unread;

    public CollaborateModel share;
    public CollaborateModel[] shares;

    /**
     * Builds a new HashSet on each call; null elements and id 0 entries are dropped, so shares
     * with ids 5, 0 and null yield one entry.
     */
    public Collection<CollaborateModel> getShares() {
        Collection<CollaborateModel> itemShares = new HashSet<>();
        if (shares != null && shares.length != 0) {
            for (CollaborateModel share : shares) {
                if (share != null && share.id != 0) {
                    // Mutates the objects inside the shares array, so later readers of the array
                    // also see itemId set.
                    share.itemId = id;
                    // CollaborateModel hashes by id but keeps identity equals, so two distinct
                    // objects with one id are both kept.
                    itemShares.add(share);
                }
            }
        }

        return itemShares;
    }

    @Override
    public String toString() {
        return "ItemModel{" +
                "name='" + name + '\'' +
                ", userId=" + userId +
                ", type=" + type +
                ", level=" + level +
                ", status=" + status +
                ", lft=" + lft +
                ", rgt=" + rgt +
                ", lvl=" + lvl +
                ", parentId=" + parentId +
                ", color=" + color +
                "} " + id;
    }

    public class UnreadModel {
        public int attachments;
        public int comments;
    }
}
