/*
 * Handles a Firebase instance ID token refresh by fetching a new token, storing it as the
 * registration ID in preferences and, for a signed-in account, calling PingManager's ping.
 */
package com.symezo.android.service.firebase;

import com.symezo.android.AppManager;
import com.symezo.android.managers.PingManager;
import com.symezo.android.managers.PreferenceManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.io.IOException;

import timber.log.Timber;

public class SymezoFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        // If the fetch throws IOException the error is only logged and setFirebaseRegistrationId
        // is not called, so the stored ID stays as it was.
        try {
            String refreshedToken = FirebaseInstanceId.getInstance().getToken("YOUR_FCM_SENDER_ID", "FCM");

            PreferenceManager.getInstance(0L).setFirebaseRegistrationId(refreshedToken);

            Timber.d("Refreshed token: %s", refreshedToken);
        } catch (IOException e) {
            Timber.e(e, "Failed to get refreshed token");
        }

        // Runs whether or not the fetch succeeded, but only for an authenticated account.
        if (AppManager.getInstance().getAccount().isAuthenticated()) {
            PingManager.getInstance().ping();
        }
    }
}
