/*
 * Exposes the app's account authenticator to the system. The authenticator is built once in
 * onCreate, which runs before onBind, and each bind returns its binder.
 */
package com.symezo.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.symezo.android.account.SymezoAuthenticatorImpl;

public class AuthenticatorService extends Service {
    private SymezoAuthenticatorImpl mAuthenticator;

    @Override
    public void onCreate() {
        super.onCreate();

        mAuthenticator = new SymezoAuthenticatorImpl(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }

}
