/*
 * Serves the system account framework for this app's accounts. Adding an account, or asking for a
 * token when none is stored, returns a bundle holding an Intent for AuthActivity; that Intent
 * carries the caller's response so the activity can answer the request later. A token is looked up
 * first in the account manager's token cache and then in the account's user data. It is returned
 * together with the account's name and type. Feature queries answer false, and editing properties
 * or credentials is not supported.
 */
package com.symezo.android.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.symezo.android.ui.activities.AuthActivity;

/**
 * Authenticator for accounts of type "com.symezo". Adding an account opens AuthActivity, which
 * answers the request through the response it is handed. The token is the one stored when the
 * account was made.
 */
public class SymezoAuthenticatorImpl extends AbstractAccountAuthenticator {

    /**
     * Context given to the constructor. getAuthToken uses it for AccountManager.get, and
     * makeAuthIntentBundle uses it to target AuthActivity.
     */
    private final Context mContext;

    public SymezoAuthenticatorImpl(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * The caller's options go on to AuthActivity as extras, so a flag such as
     * "com.symezo.android.INVALID_TOKEN" reaches the sign-in screen.
     */
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                             String authTokenType, String[] requiredFeatures, Bundle options) {
        // No account is created here. The returned bundle holds only the Intent, and the caller of
        // AccountManager is the one who starts it.
        return makeAuthIntentBundle(response, options);
    }

    /**
     * Returns the stored token; without one the user has to sign in again.
     */
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                               String authTokenType, Bundle options) throws NetworkErrorException {
        AccountManager accountManager = AccountManager.get(mContext);
        // The cache is checked first. A null or empty cached value falls through to the user data
        // key below.
        String token = accountManager.peekAuthToken(account, authTokenType);
        if (TextUtils.isEmpty(token)) {
            token = accountManager.getUserData(account, "com.symezo.android.USER_AUTH_TOKEN_EXTRA");
        }
        if (TextUtils.isEmpty(token)) {
            // Both sources are empty, so the same intent bundle as addAccount is returned, with
            // the options passed on to AuthActivity.
            return makeAuthIntentBundle(response, options);
        }
        Bundle result = new Bundle();
        // A bundle that holds KEY_AUTHTOKEN is a finished answer, with no activity needed; the
        // name and type say which account the token belongs to.
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        result.putString(AccountManager.KEY_AUTHTOKEN, token);
        return result;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // The label is the token type string itself, so the type "full" shows as "full".
        return authTokenType;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
                              String[] features) throws NetworkErrorException {
        Bundle result = new Bundle();
        // Answers false for every feature list, including an empty one, so any account filtered by
        // features never matches.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        // Not supported: the method throws instead of returning a bundle or an error code.
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
                                     Bundle options) throws NetworkErrorException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                                    String authTokenType, Bundle options) throws NetworkErrorException {
        throw new UnsupportedOperationException();
    }

    private Bundle makeAuthIntentBundle(AccountAuthenticatorResponse response, Bundle options) {
        Intent intent = new Intent(mContext, AuthActivity.class);
        // options is null when the caller passes none; copying them is then skipped and only the
        // response goes in.
        if (options != null) {
            intent.putExtras(options);
        }
        // Put after the options, so an options entry under the same key cannot replace the
        // response.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);

        Bundle result = new Bundle();
        // KEY_INTENT marks the result as needing user interaction rather than carrying a token.
        result.putParcelable(AccountManager.KEY_INTENT, intent);
        return result;
    }
}
