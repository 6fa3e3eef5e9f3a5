/*
 * Queues email invitations in the local database and then requests an account sync. Both public
 * methods wrap that work in observables that run on the IO scheduler and deliver on the main
 * thread. invite adds rows only for emails not yet stored, and reinvite re-flags an existing row.
 */
package com.symezo.android.managers;

import com.symezo.android.AppManager;
import com.symezo.android.db.dataproviders.UIDataProvider;
import com.symezo.android.db.rows.InviteRow;
import com.symezo.android.db.utils.CursorReaderFactory;
import com.symezo.android.ui.models.InviteModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class InviteManager {
    public static final String TAG = InviteManager.class.getSimpleName();

    /**
     * Cold observable: each subscription repeats the database work. It emits a single null, then
     * completes.
     */
    public static Observable<Void> invite(final List<InviteModel> results) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                inviteInternal(results);
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static void inviteInternal(List<InviteModel> results) {
        UIDataProvider dataProvider = AppManager.getInstance().getUIDataProvider();
        CursorReaderFactory factory = AppManager.getInstance().getReaderFactory();
        // Rows are keyed by the invites_email column, so the lookup by model.email is an exact
        // string match.
        Map<String, InviteRow> rowsInDb = factory.reader(InviteRow.class)
                .toMap(dataProvider.getInvites(), "invites_email");
        ArrayList<InviteRow> toCreate = new ArrayList<>();
        for (InviteModel model : results) {
            // Emails are checked only against the database, not within results, so an email
            // repeated in one list gets a row for each occurrence.
            if (!rowsInDb.containsKey(model.email)) {
                toCreate.add(new InviteRow(model.email));
            }
        }
        dataProvider.create(toCreate, true);
        // Sync is requested after the write so it sees the new rows.
        AppManager.getInstance().getAccount().requestSync(false);
    }

    public static Observable<Void> reinvite(final String email) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                reinviteInternal(email);
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static void reinviteInternal(String email) {
        UIDataProvider dataProvider = AppManager.getInstance().getUIDataProvider();
        CursorReaderFactory factory = AppManager.getInstance().getReaderFactory();
        Map<String,InviteRow> rowsInDb = factory.reader(InviteRow.class)
                .toMap(dataProvider.getInvites(), "invites_email");
        // The email must already have a row; otherwise row is null and setSync throws
        // NullPointerException.
        InviteRow row = rowsInDb.get(email);
        // Only the sync field changes before the row is written back.
        row.setSync(1L);
        dataProvider.update(Collections.singletonList(row));
        AppManager.getInstance().getAccount().requestSync(false);
    }
}
