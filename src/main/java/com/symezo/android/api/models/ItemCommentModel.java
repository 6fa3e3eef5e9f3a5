/*
 * A comment's text, ids, numeric createdAt value and owner profile.
 */
package com.symezo.android.api.models;

public class ItemCommentModel extends BaseModel {
    public long userId;
    public long itemId;
    public long id;
    public String comment;
    public long createdAt;

    public ProfileModel owner;
}
