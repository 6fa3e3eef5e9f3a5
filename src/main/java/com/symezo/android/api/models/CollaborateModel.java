/*
 * Describes one share of an item with a recipient: permission, status, due date, comment and
 * companies.
 */
package com.symezo.android.api.models;

import java.util.List;

import org.joda.time.DateTime;

public class CollaborateModel extends BaseModel {
    public long id;
    public long recipientId;
    public String recipientEmail;
    public String recipientAvatar;
    public String comment;
    public DateTime dueDate;
    public long itemId;
    public int permission;
    public int status;
    public List<ProfileSettingsModel.CompanyModel> companies;

    public Recipient recipient;

    public class Recipient {
        public String firstName;
        public String lastName;
    }

    @Override
    public int hashCode() {
        // Narrowing cast, so ids 1 and 4294967297 both hash to 1.
        return (int) id;
    }
}
