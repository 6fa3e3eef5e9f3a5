/*
 * Response carrying a single link string alongside BaseModel's error.
 */
package com.symezo.android.api.models;

public class InviteLinkModel extends BaseModel {
    public String link;
}
