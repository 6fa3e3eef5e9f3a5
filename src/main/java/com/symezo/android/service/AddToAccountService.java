/*
 * Runs an add-to-account request from a URI intent and reports the outcome with toasts. The
 * account name, token and sub item id come from the code, password and sub_item_id query
 * parameters. ItemManager builds the request observable, which is cut off after ten seconds. On
 * completion a sync is requested and the service stops; on an error or timeout the failure is
 * logged and the service stops.
 */
package com.symezo.android.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.managers.ItemManager;
import com.symezo.android.managers.RequestSyncManager;
import com.symezo.android.utils.MyObservers;
import com.symezo.android.utils.NetworkUtils;
import com.symezo.android.utils.UriHelper;

import java.util.concurrent.TimeUnit;

import rx.Observer;

import timber.log.Timber;

/**
 * Service which handles the add to account action
 */
public class AddToAccountService extends Service {

    private static final String TAG = AddToAccountService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the add-to-account action with a data URI does any work. That path stops the
        // service from the observer; every other path stops it at once.
        if (intent != null && "com.symezo.android.Actions.ADD_TO_ACCOUNT".equals(intent.getAction())) {
            Uri data = intent.getData();
            if (data != null) {
                if (!NetworkUtils.isConnected()) {
                    AppManager.toast(getString(R.string.network_is_unavailable));
                } else {
                    String accountName = data.getQueryParameter("code");
                    String token = data.getQueryParameter("password");
                    // The last argument is the default used when the parameter gives no value.
                    int localItemId = UriHelper.getIntParam(data, "sub_item_id", 0);

                    // timeout turns a request still running after 10 seconds into a
                    // TimeoutException delivered to onError.
                    ItemManager.addToAccountObservable(accountName, localItemId, token)
                            .timeout(10, TimeUnit.SECONDS)
                            .subscribe(makeAddToAccountObserver());
                    // The observer stops the service when the request ends, so it is not stopped
                    // here.
                    return super.onStartCommand(intent, flags, startId);
                }
            }
        }

        // stopSelf(startId) stops the service only if no later start request has arrived, so a
        // request still in flight keeps it alive.
        stopSelf(startId);
        return super.onStartCommand(intent, flags, startId);
    }

    // observer for Observable with add to account operation
    private Observer<Void> makeAddToAccountObserver() {
        return new Observer<Void>() {
            @Override
            public void onCompleted() {
                AppManager.toast(getString(R.string.general_complete));
                RequestSyncManager.getInstance().requestSync(0)
                        .subscribe(MyObservers.<Void>empty());
                stopSelf();
            }

            @Override
            public void onError(Throwable e) {
                Timber.e("%s: %s", TAG, TextUtils.isEmpty(e.getMessage())
                        ? e.getClass().getSimpleName()
                        : e.getMessage());
                AppManager.toast(getString(R.string.general_error));
                stopSelf();
            }

            @Override
            public void onNext(Void v) {
                // no-op
            }
        };
    }
}
