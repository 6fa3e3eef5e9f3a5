/*
 * Profile of a user: names, email, avatar, inbox username, note quota, storage space and premium
 * state, plus BaseSyncModel identity. getName builds a display name, and Space reports its
 * megabyte figures in bytes.
 */
package com.symezo.android.api.models;

import com.symezo.android.utils.Strings;

import org.joda.time.DateTime;

public class ProfileModel extends BaseSyncModel {
    public String email;

    public String firstName;
    public String lastName;
    public String avatar;

    public String inboxUsername;
    public Notes notes;
    public Space space;
    /**
     * Boxed, so it stays null when the response omits it, unlike a primitive int defaulting to 0.
     */
    public Integer premium;
    public DateTime premiumExpired;

    public ProfileModel() {
    }

    /**
     * Sets the inherited id directly and leaves userId, timestamps, quotas and premium unset.
     */
    public ProfileModel(long id, String firstName, String lastName, String avatar, String email) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.avatar = avatar;
        this.email = email;
    }

    public String getName() {
        // Joins the two name parts, each passed through Strings.trim, with one space, then passes
        // the joined text through Strings.trim again.
        return Strings.trim(Strings.trim(firstName) + " " + Strings.trim(lastName));
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getInboxUsername() {
        return inboxUsername;
    }

    public static class Space {
        public float total;
        public float used;

        // Sizes are given in megabytes; converted to bytes
        public long getFree() {
            // Example: total 2.5 and used 1 give 1.5 × 1048576 = 1572864 bytes; used above total
            // yields a negative value.
            return (long)((total - used) * 1024 * 1024);
        }

        public long getTotal() {
            return (long)(total * 1024 * 1024);
        }
    }

    public static class Notes {
        public int total;
        public int used;

        public int getTotal() {
            return total;
        }

        public int getUsed() {
            return used;
        }
    }
}
