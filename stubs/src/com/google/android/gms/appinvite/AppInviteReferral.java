// Stand-in for Play services app invites (com.google.android.gms.appinvite), written from its
// caller AppInviteManager. Not the published SDK.
package com.google.android.gms.appinvite;

import android.content.Intent;
import android.os.Bundle;

/**
 * Reads the referral that an invitation intent carries: a bundle holding the deep link.
 */
public class AppInviteReferral {

    static final String EXTRA_REFERRAL = "com.google.android.gms.appinvite.REFERRAL_BUNDLE";
    static final String EXTRA_DEEP_LINK = "com.google.android.gms.appinvite.DEEP_LINK";

    public static boolean hasReferral(Intent intent) {
        return intent != null && intent.getBundleExtra(EXTRA_REFERRAL) != null;
    }

    public static String getDeepLink(Intent intent) {
        Bundle referral = intent != null ? intent.getBundleExtra(EXTRA_REFERRAL) : null;
        return referral != null ? referral.getString(EXTRA_DEEP_LINK) : null;
    }
}
