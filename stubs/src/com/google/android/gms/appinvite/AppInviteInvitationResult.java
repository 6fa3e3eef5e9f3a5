// Stand-in for Play services app invites (com.google.android.gms.appinvite), written from its
// caller AppInviteManager. Not the published SDK.
package com.google.android.gms.appinvite;

import android.content.Intent;

import com.google.android.gms.common.api.Result;

/**
 * The invitation the app was opened with, as an intent (null when there was none).
 */
public interface AppInviteInvitationResult extends Result {
    Intent getInvitationIntent();
}
