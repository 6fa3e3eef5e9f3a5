/*
 * Records, once per install, whether the app was opened from a Google Play Services app
 * invitation, and keeps the deep link in a private preferences file. The static check entry point
 * first initializes the shared singleton and then queries the AppInvite API. The stored key also
 * serves as the "already checked" flag, so once any value is written, later calls make no query.
 */
package com.symezo.android.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;

public class AppInviteManager {

    /**
     * Created eagerly; its context and preferences are set by the first init and kept for the life
     * of the process.
     */
    private static AppInviteManager sInstance;

    static {
        sInstance = new AppInviteManager();
    }
    private Context mContext;
    private SharedPreferences mPrefs;

    private AppInviteManager() {
    }

    /**
     * Only the application context is stored, so the singleton never holds the activity. The
     * activity is still passed on because the API client is tied to its lifecycle.
     */
    public static void check(FragmentActivity activity) {
        sInstance.init(activity.getApplicationContext());
        sInstance.checkReferral(activity);
    }

    public boolean isInit() {
        return mContext != null && mPrefs != null;
    }

    /**
     * Only the first call takes effect, and later contexts are ignored. It returns this so calls
     * can be chained.
     */
    public AppInviteManager init(Context context) {
        if (!isInit()) {
            this.mContext = context;
            mPrefs = mContext.getSharedPreferences(mContext.getPackageName() + ".app_invite", Context.MODE_MULTI_PROCESS);
        }

        return this;
    }

    /**
     * The mere presence of the key counts as checked, whatever its value, including an empty
     * string.
     */
    private boolean isReferralChecked() {
        return isInit() && mPrefs.contains(PreferenceManager.Keys.REFERRAL_LINK.name());
    }

    /**
     * commit writes synchronously and returns false on failure. The method also returns false
     * before init.
     */
    private boolean setReferralLink(String link) {
        return isInit() && mPrefs.edit().putString(PreferenceManager.Keys.REFERRAL_LINK.name(), link).commit();
    }

    private void checkReferral(FragmentActivity activity) {
        if (!isReferralChecked()) {
            // Without Play Services nothing is queried or stored, so the check is repeated on the
            // next call.
            final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
            if (resultCode == ConnectionResult.SUCCESS) {
                // enableAutoManage connects and disconnects the client with the activity. The
                // failure listener does nothing, so a failed connection leaves the referral
                // unchecked and it is retried later.
                GoogleApiClient googleApiClient = new GoogleApiClient.Builder(activity)
                        .addApi(AppInvite.API)
                        .enableAutoManage(activity, new GoogleApiClient.OnConnectionFailedListener() {
                            @Override
                            public void onConnectionFailed(ConnectionResult connectionResult) {

                            }
                        })
                        .build();
                // Passing false means the invitation's deep link is not launched automatically; it
                // is only read in the callback.
                AppInvite.AppInviteApi.getInvitation(googleApiClient, activity, false)
                        .setResultCallback(
                                new ResultCallback<AppInviteInvitationResult>() {
                                    @Override
                                    public void onResult(AppInviteInvitationResult result) {
                                        // An empty link marks the referral as already checked
                                        if (AppInviteReferral.hasReferral(result.getInvitationIntent())) {
                                            setReferralLink(AppInviteReferral.getDeepLink(result.getInvitationIntent()));
                                        } else {
                                            setReferralLink("");
                                        }
                                    }
                                });
            }
        }
    }

}
