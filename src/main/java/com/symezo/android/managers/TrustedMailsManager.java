package com.symezo.android.managers;

import com.symezo.android.AppManager;
import com.symezo.android.db.dataproviders.UIDataProvider;
import com.symezo.android.db.rows.TrustedMailsRow;

import java.util.Collections;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Trusted mails are changed in the database first and reach the server with the next sync:
 * SyncAdapter.handleTrustedMails sends a new row (all sync bits set) to the API's add call and a
 * row marked deleted (sync Integer.MIN_VALUE, hidden from the list) to its delete call.
 * The database work runs on the io scheduler and the result is delivered on the main thread.
 */
public class TrustedMailsManager {

    public static Observable<Void> createObservable(final String email) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                // No server id yet; the row keeps its default, fully unsynced, state
                TrustedMailsRow row = new TrustedMailsRow(0, email);
                AppManager.getInstance().getUIDataProvider().create(row);
                requestSync();
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * @param localId the row's _id
     */
    public static Observable<Void> removeObservable(final long localId) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                UIDataProvider dataProvider = AppManager.getInstance().getUIDataProvider();
                TrustedMailsRow row = dataProvider.get(TrustedMailsRow.class,
                        Collections.singletonList(String.valueOf(localId)), "_id", "_id")
                        .get(String.valueOf(localId));
                if (row != null) {
                    if (row.getServerId() <= 0) {
                        // Never sent to the server: nothing to delete there
                        dataProvider.delete(row);
                    } else {
                        row.setSync(Integer.MIN_VALUE);
                        dataProvider.update(Collections.singletonList(row));
                        requestSync();
                    }
                }
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private static void requestSync() {
        // A full sync: trusted mails are not part of a local-changes-only sync
        AppManager.getInstance().getAccount().requestSync(false, false);
    }
}
