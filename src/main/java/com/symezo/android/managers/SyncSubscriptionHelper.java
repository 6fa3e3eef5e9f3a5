/*
 * Checks which subscriptions the device's billing service already holds and passes the server's
 * verification responses to one caller-supplied observer. checkSubscriptions stores the observer
 * and starts billing setup. The setup listener then starts an asynchronous inventory query. The
 * inventory listener runs a second, blocking query for three subscription SKUs and sends each
 * purchase it finds to BillingManager for verification, subscribing the same observer to each
 * result. Setup and query failures reach the observer only as onCompleted, never onError. The
 * billing helper is disposed and nulled at the end of the inventory callback, so each instance
 * performs a single check.
 */
package com.symezo.android.managers;

import android.content.Context;

import com.symezo.android.utils.billing.IabException;
import com.symezo.android.utils.billing.IabHelper;
import com.symezo.android.utils.billing.IabResult;
import com.symezo.android.utils.billing.Inventory;
import com.symezo.android.utils.billing.Purchase;
import com.symezo.android.utils.billing.PurchaseState;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

import rx.Observable;
import rx.Observer;

import timber.log.Timber;

public class SyncSubscriptionHelper {
    private Observer mObserver;
    private IabHelper mIabHelper;

    public static SyncSubscriptionHelper newInstance(Context context) {
        return new SyncSubscriptionHelper(context);
    }

    private SyncSubscriptionHelper(Context context) {
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        // Create the helper, passing it our context and the public key to verify signatures with
        mIabHelper = new IabHelper(context, base64EncodedPublicKey);
        mIabHelper.enableDebugLogging(false);
    }

    public void checkSubscriptions(Observer observer) {
        // Every listener below reports to this field, so a second call replaces the observer the
        // earlier check was using.
        mObserver = observer;

        try {
            mIabHelper.startSetup(makeIabSetupFinishedListener());
        } catch (Throwable e) {
            mObserver.onCompleted();
        }
    }


    //region Private interface

    private IabHelper.OnIabSetupFinishedListener makeIabSetupFinishedListener() {
        return new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // A null result counts as a failed setup, so the observer still completes instead
                // of waiting forever.
                if (result == null || !result.isSuccess()) {
                    Timber.d("Problem setting up In-app Billing: " + result);
                    mObserver.onCompleted();
                } else {
                    // The helper is set to null in the inventory listener's finally block, so this
                    // check keeps a late setup callback from using a disposed helper.
                    if (mIabHelper != null) {
                        mIabHelper.queryInventoryAsync(makeGotInventoryListener());
                    }
                }
            }
        };
    }

    private IabHelper.QueryInventoryFinishedListener makeGotInventoryListener() {
        return new IabHelper.QueryInventoryFinishedListener() {

            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                Timber.d("Query inventory finished.");

                if (result.isFailure()) {
                    Timber.d("Failed to query inventory: " + result);
                    mObserver.onCompleted();
                    return;
                } else {
                    Timber.d("Query inventory was successful.");
                }

                // The second query is limited to these three subscription SKUs, and each one is
                // looked up by name below.
                List<String> skus = new ArrayList<String>() {{
                    add("premium_month");
                    add("premium_year");
                    add("premium_year_4499");
                }};

                try {
                    Inventory inventoryRestore = mIabHelper.queryInventory(true, skus);
                    Purchase purchase_month = inventoryRestore.getPurchase("premium_month");
                    // Each purchase is verified on its own; missing or refunded ones produce empty
                    // observables, so the observer gets responses only for purchases still held.
                    verifyServerPayload(purchase_month).subscribe(mObserver);
                    Purchase purchase_year = inventoryRestore.getPurchase("premium_year");
                    verifyServerPayload(purchase_year).subscribe(mObserver);
                    Purchase purchase_year_4499 = inventoryRestore.getPurchase("premium_year_4499");
                    verifyServerPayload(purchase_year_4499).subscribe(mObserver);

                } catch (IabException e) {
                    e.printStackTrace();
                    mObserver.onCompleted();
                } finally {
                    // Dispose runs only if setup had finished. Nulling the field afterwards means
                    // this instance cannot run another query.
                    if (mIabHelper != null && mIabHelper.isSetupDone()) {
                        mIabHelper.dispose();
                    }
                    mIabHelper = null;
                }
            }
        };
    }

    /**
     * Returns an empty observable when there is no purchase or its state maps to REFUNDED; only
     * other purchases reach the server check.
     */
    private Observable<Response> verifyServerPayload(Purchase purchase) {
        if (purchase == null) {
            return Observable.empty();
        }

        if (PurchaseState.REFUNDED.equals(PurchaseState.valueOf(purchase.getPurchaseState()))) {
            return Observable.empty();
        }

        return BillingManager.verifyObservable(purchase);
    }

    //endregion
}
