/*
 * Sends a completed in-app purchase to the server for verification, then refreshes the local
 * account from the user profile. verifyObservable wraps the blocking verify call, runs it on the
 * IO scheduler and delivers the result on the main thread. Any exception reaches the subscriber
 * through onError.
 */
package com.symezo.android.managers;

import com.symezo.android.AppManager;
import com.symezo.android.account.SymezoAccount;
import com.symezo.android.api.models.ProfileModel;
import com.symezo.android.utils.billing.Base64;
import com.symezo.android.utils.billing.Purchase;

import retrofit.client.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BillingManager {

    /**
     * The observable is cold: nothing runs until subscription, and each subscription repeats both
     * server calls.
     */
    static public Observable<Response> verifyObservable(final Purchase purchase) {
        return Observable.create(new Observable.OnSubscribe<Response>() {
            @Override
            public void call(Subscriber<? super Response> subscriber) {
                try {
                    subscriber.onNext(verify(purchase));
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    static private Response verify(Purchase purchase) throws Exception {
        // The purchase's original JSON is sent base64-encoded from its UTF-8 bytes.
        byte[] data = purchase.getOriginalJson().getBytes("UTF-8");
        String base64encodeData = Base64.encode(data);
        Response response = AppManager.getInstance().getApi().verifyPurchase(base64encodeData);
        // The profile is fetched after verification, so the account update below uses the data
        // returned once the purchase has been submitted.
        ProfileModel p = AppManager.getInstance().getApi().getUserProfile();
        SymezoAccount account = AppManager.getInstance().getAccount();
        if (p.premium != null && p.premiumExpired != null) {
            // The upgrade event fires only when the local account was not premium and the
            // profile's premium value is above zero. That is why it must run before setAccountType
            // overwrites the local state.
            if (!account.isPremium() && p.premium > 0) {
                AppManager.getAnalytics().upgrade();
            }
            account.setAccountType(p.premium, p.premiumExpired.getMillis());
        }
        // Each part is applied only when the profile includes it. A missing part leaves the
        // account's current values unchanged.
        if (p.space != null) {
            account.setFreeSpace(p.space.getFree());
            account.setTotalSpace(p.space.getTotal());
        }
        if (p.notes != null) {
            account.setNotesCount(p.notes.getUsed());
            account.setTotalNotesCount(p.notes.getTotal());
        }
        return response;
    }

}
