package com.symezo.android.managers;

import com.symezo.android.AppManager;
import com.symezo.android.api.models.PingModel;

import rx.functions.Action1;
import rx.schedulers.Schedulers;
import timber.log.Timber;

/**
 * Tells the server that this device is alive (with its push registration) and keeps the count of
 * unread notifications that the server answers with; the drawer shows that count.
 */
public class PingManager {

    private static PingManager sInstance;

    private PingManager() {
    }

    public static PingManager getInstance() {
        if (sInstance == null) {
            sInstance = new PingManager();
        }
        return sInstance;
    }

    public void ping() {
        // The api's ping emits null instead of an error when the request fails
        AppManager.getInstance().getApi().ping()
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<PingModel>() {
                    @Override
                    public void call(PingModel pingModel) {
                        if (pingModel != null && pingModel.notifications != null) {
                            AppManager.getPreferenceManager().setUnreadNotificationsCount(pingModel.notifications.unread);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Timber.w(throwable, "ping");
                    }
                });
    }
}
