// Stand-in for Play services app invites (com.google.android.gms.appinvite), written from its
// caller AppInviteManager. Not the published SDK: the invitation is read from the intent the
// activity was started with, as the invite link delivers it.
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.standin.LocalApi;

public final class AppInvite {

    public static final Api<Api.ApiOptions.NoOptions> API = LocalApi.create("AppInvite.API");

    public static final AppInviteApi AppInviteApi = new AppInviteApi();

    private AppInvite() {
    }

    public static final class AppInviteApi {

        private AppInviteApi() {
        }

        /**
         * The result holds the activity's intent when it carries a referral, else no intent and
         * the status RESULT_CANCELED. The deep link is never launched here (autoLaunchDeepLink is
         * not served).
         */
        public PendingResult<AppInviteInvitationResult> getInvitation(GoogleApiClient client, Activity activity,
                                                                      boolean autoLaunchDeepLink) {
            Intent intent = activity != null ? activity.getIntent() : null;
            final Intent invitation = AppInviteReferral.hasReferral(intent) ? intent : null;
            final Status status = invitation != null ? Status.RESULT_SUCCESS
                    : new Status(CommonStatusCodes.CANCELED, "No invitation");
            return PendingResults.<AppInviteInvitationResult>immediatePendingResult(new AppInviteInvitationResult() {
                @Override
                public Intent getInvitationIntent() {
                    return invitation;
                }

                @Override
                public Status getStatus() {
                    return status;
                }
            });
        }
    }
}
