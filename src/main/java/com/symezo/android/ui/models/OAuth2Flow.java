/*
 * Holds the settings for one OAuth sign-in: service, callback URL, authorization URL, query
 * parameter and provider. For Twitter only, makeRequestToken asks the Scribe service for a request
 * token and keeps it, so getRequestToken returns it later in the flow. For every other provider it
 * returns null and stores nothing.
 */
package com.symezo.android.ui.models;

import com.symezo.android.commons.Constants;

import org.scribe.model.Token;
import org.scribe.oauth.OAuthService;

public class OAuth2Flow {
    private OAuthService mService;
    private String mCallbackUrl;
    private String mQueryParam;
    private Constants.Provider mProvider;
    private Token mRequestToken;
    private String mOAuthUrl;

    public OAuth2Flow(String callbackUrl, String OAuthUrl,
                      String queryParam, Constants.Provider provider, OAuthService service) {
        mService = service;
        mCallbackUrl = callbackUrl;
        mOAuthUrl = OAuthUrl;
        mQueryParam = queryParam;
        mProvider = provider;
    }

    public Token makeRequestToken() {
        if (mProvider == Constants.Provider.FACEBOOK) {
            return null;
        } else if (mProvider == Constants.Provider.TWITTER) {
            // This is a blocking call on the service. The cached token stays null until this
            // branch runs.
            mRequestToken = mService.getRequestToken();
            return mRequestToken;
        }
        return null;
    }

    public Token getRequestToken() {
        return mRequestToken;
    }

    public OAuthService getService() {
        return mService;
    }

    public String getCallbackUrl() {
        return mCallbackUrl;
    }

    public String getQueryParam() {
        return mQueryParam;
    }

    public Constants.Provider getProvider() {
        return mProvider;
    }

    public String getOAuthUrl() {
        return mOAuthUrl;
    }
}
