package com.symezo.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.symezo.android.syncadapters.SyncAdapter;

/**
 * Hands the sync adapter's binder to the system for authority "com.symezo.android". One adapter
 * serves the whole process, so concurrent binds share it.
 */
public class SyncService extends Service {

    private static final Object sSyncAdapterLock = new Object();
    private static SyncAdapter sSyncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();

        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return sSyncAdapter.getSyncAdapterBinder();
    }

}
