// Stand-in for Play services app invites (com.google.android.gms.appinvite), written from its
// callers InviteController (IntentBuilder) and GetFreeSpaceFragment (getInvitationIds). Not the
// published SDK: the intent names the Play services invite screen, which is not rebuilt here.
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class AppInviteInvitation {

    static final String ACTION_APP_INVITE = "com.google.android.gms.appinvite.ACTION_APP_INVITE";
    static final String EXTRA_TITLE = "com.google.android.gms.appinvite.TITLE";
    static final String EXTRA_MESSAGE = "com.google.android.gms.appinvite.MESSAGE";
    static final String EXTRA_DEEP_LINK = "com.google.android.gms.appinvite.DEEP_LINK";
    static final String EXTRA_INVITATION_IDS = "com.google.android.gms.appinvite.RESULT_INVITATION_IDS";

    private AppInviteInvitation() {
    }

    /**
     * The ids of the invitations sent, from the invite screen's result; null when it was not OK.
     */
    public static String[] getInvitationIds(int resultCode, Intent result) {
        if (resultCode != Activity.RESULT_OK || result == null) {
            return null;
        }
        return result.getStringArrayExtra(EXTRA_INVITATION_IDS);
    }

    public static final class IntentBuilder {
        private final Intent mIntent = new Intent(ACTION_APP_INVITE).setPackage("com.google.android.gms");

        public IntentBuilder(CharSequence title) {
            mIntent.putExtra(EXTRA_TITLE, title);
        }

        public IntentBuilder setMessage(CharSequence message) {
            mIntent.putExtra(EXTRA_MESSAGE, message);
            return this;
        }

        public IntentBuilder setDeepLink(Uri deepLink) {
            mIntent.putExtra(EXTRA_DEEP_LINK, deepLink);
            return this;
        }

        public Intent build() {
            return mIntent;
        }
    }
}
