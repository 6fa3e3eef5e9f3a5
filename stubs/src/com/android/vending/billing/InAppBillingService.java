// Stand-in for the store's in-app billing service (com.android.vending.billing.IInAppBillingService,
// version 3), written from its caller IabHelper. Not the store: it answers only the calls IabHelper
// makes, over the binder as IabHelper sends them, and it sells nothing. Billing and subscriptions
// are supported, the user owns no purchase, and a purchase never completes: the store has no
// payment to take, so it ends as the user cancelling it. Nothing is ever bought through it.
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;

public class InAppBillingService extends Service {
    private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
    private static final int TRANSACTION_IS_BILLING_SUPPORTED = IBinder.FIRST_CALL_TRANSACTION;
    private static final int TRANSACTION_GET_BUY_INTENT = IBinder.FIRST_CALL_TRANSACTION + 2;
    private static final int TRANSACTION_GET_PURCHASES = IBinder.FIRST_CALL_TRANSACTION + 3;

    private static final int RESULT_OK = 0, RESULT_USER_CANCELED = 1, RESULT_BILLING_UNAVAILABLE = 3;

    private final Binder mBinder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_IS_BILLING_SUPPORTED && code != TRANSACTION_GET_BUY_INTENT
                    && code != TRANSACTION_GET_PURCHASES) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            int apiVersion = data.readInt();
            data.readString(); // the caller's package name
            if (code == TRANSACTION_GET_BUY_INTENT) {
                data.readString(); // the sku
            }
            int response = isBillingSupported(apiVersion, data.readString());
            reply.writeNoException();
            if (code == TRANSACTION_IS_BILLING_SUPPORTED) {
                reply.writeInt(response);
                return true;
            }
            Bundle result = new Bundle();
            if (response == RESULT_OK && code == TRANSACTION_GET_BUY_INTENT) {
                response = RESULT_USER_CANCELED;
            } else if (response == RESULT_OK) {
                result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
                result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
                result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            }
            result.putInt("RESPONSE_CODE", response);
            reply.writeInt(1);
            result.writeToParcel(reply, 0);
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /** Version 3 of the interface, for in-app items and subscriptions. */
    private static int isBillingSupported(int apiVersion, String type) {
        return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }
}
