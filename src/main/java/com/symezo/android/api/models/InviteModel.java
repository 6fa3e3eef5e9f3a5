/*
 * Synced record of an invited email address and its bonus string.
 */
package com.symezo.android.api.models;

public class InviteModel extends BaseSyncModel {
    public String invitedEmail;
    public String bonus;
}
