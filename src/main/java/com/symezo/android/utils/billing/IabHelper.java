/*
 * Talks to the store's billing service through a hand-written binder client, BillingService, and
 * turns its answers into IabResult codes for listeners or IabException for blocking callers.
 * startSetup binds and checks in-app support, then subscription support, and only a successful
 * check marks the helper set up. queryInventory pages through owned purchases of each supported
 * type and keeps those whose signature verifies. launchSubscriptionPurchaseFlow stores the request
 * code, item type and listener that handleActivityResult later consumes, so the activity must
 * forward its results. Most calls throw IllegalStateException before setup or after dispose, which
 * unbinds and clears the shared state.
 */
package com.symezo.android.utils.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * In-app billing (version 3) helper. It binds to the store's billing service, reports whether
 * billing is available, lists the owned purchases and runs the purchase flow.
 *
 * Where the store's billing service is not on the device (no service answers the bind intent, or
 * the bind fails), setup reports {@link #BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE}, the helper
 * stays not set up and no purchase is ever reported. Purchases whose signature does not verify
 * against the public key are dropped, so they are never reported as owned either.
 */
public class IabHelper {

    // Billing response codes
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * The service's codes 0 to 7. getResponseDesc names each code declared here and shows any
     * other, such as 2, as "2:Unknown".
     */
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    // Helper error codes
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    /**
     * The helper's own codes are negative, which keeps them apart from the service codes 0 to 7
     * above in the same IabResult field.
     */
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;

    // Item types
    public static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Sent as the type argument of isBillingSupported, getPurchases and getBuyIntent, and given to
     * each Purchase so it records which kind it is.
     */
    public static final String ITEM_TYPE_SUBS = "subs";

    // Keys of the service's result bundles and intents
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    /**
     * Keys of the bundles returned by getBuyIntent and getPurchases, and of the extras of the
     * intent that the purchase screen returns.
     */
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    /**
     * When the owned-purchases bundle holds a non-empty value here, queryPurchases asks for the
     * next page with it.
     */
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    /**
     * Sent first in every service call, after the interface token.
     */
    private static final int API_VERSION = 3;
    /**
     * startSetup looks up a service answering this action and restricts the intent to this package
     * before binding.
     */
    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String BIND_PACKAGE = "com.android.vending";

    private boolean mDebugLog = false;
    /**
     * Set only in onServiceConnected after in-app billing answered OK, cleared by dispose.
     */
    private boolean mSetupDone = false;
    /**
     * Read by the connection callback and the inventory worker thread to skip reporting once
     * disposed.
     */
    private boolean mDisposed = false;
    /**
     * Decides whether queryInventory also lists subscriptions and whether the subscription
     * purchase flow may start.
     */
    private boolean mSubscriptionsSupported = false;

    /**
     * The application context, so the helper keeps no activity alive; dispose sets it to null.
     */
    private Context mContext;
    /**
     * Null until the service connects, and set back to null when it disconnects or on dispose.
     */
    private BillingService mService;
    private ServiceConnection mServiceConn;

    /**
     * State of the one pending purchase flow; each launch overwrites it, and handleActivityResult
     * clears the listener once it reports.
     */
    private int mRequestCode;
    private String mPurchasingItemType;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * The Base64-encoded RSA public key of the app, used to verify purchase signatures.
     */
    private String mSignatureBase64;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        /**
         * On failure the inventory passed here is null and the result carries the code from the
         * IabException.
         */
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        /**
         * The purchase is non-null only on success or on a failed signature check, so the caller
         * can still read the sku.
         */
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * The key is not checked here; an empty key makes verifyPurchase reject every purchase.
     */
    public IabHelper(Context context, String base64PublicKey) {
        mContext = context.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public boolean isSetupDone() {
        return mSetupDone;
    }

    /**
     * Binds to the store's billing service. The listener hears once: success after the service
     * answered that billing is supported, or the failure. With no billing service on the device it
     * hears {@link #BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE} at once.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // A second call after a successful setup throws; a failed setup leaves mSetupDone false,
        // so startSetup may be called again.
        checkNotDisposed();
        if (mSetupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }

        logDebug("Starting in-app billing setup.");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A connection arriving after dispose is ignored, and the setup listener never
                // hears.
                if (mDisposed) {
                    return;
                }
                // A null binder is reported the same way as finding no billing service.
                if (service == null) {
                    notifySetup(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                logDebug("Billing service connected.");
                mService = new BillingService(service);
                String packageName = mContext.getPackageName();
                try {
                    // In-app support is required: any other answer is passed on as the result code
                    // and setup stays not done.
                    int response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        mSubscriptionsSupported = false;
                        notifySetup(listener, new IabResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                    // Subscription support is optional: a non-OK answer only turns subscriptions
                    // off, setup still succeeds.
                    response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS);
                    mSubscriptionsSupported = response == BILLING_RESPONSE_RESULT_OK;
                    logDebug("Subscriptions " + (mSubscriptionsSupported ? "" : "not ") + "available.");
                    // Set before the listener hears, so the listener can call queryInventory at
                    // once.
                    mSetupDone = true;
                } catch (RemoteException e) {
                    // A RemoteException from either support check ends setup with mSetupDone still
                    // false.
                    notifySetup(listener, new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                    return;
                }
                notifySetup(listener, new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        };

        Intent serviceIntent = new Intent(BIND_ACTION);
        serviceIntent.setPackage(BIND_PACKAGE);
        // Binding is tried only when the package manager finds a matching service; a false return
        // from bindService counts as unavailable too.
        List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (services != null && !services.isEmpty()
                && mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            // The listener hears from onServiceConnected.
            return;
        }

        // Nothing to unbind from later.
        mServiceConn = null;
        // Here the listener hears before startSetup returns, not later from a connection callback.
        notifySetup(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                "Billing service unavailable on device."));
    }

    /**
     * Unbinds from the billing service. The helper can't be used afterwards.
     */
    public void dispose() {
        logDebug("Disposing.");
        mSetupDone = false;
        if (mServiceConn != null && mContext != null) {
            // mServiceConn is non-null only after bindService succeeded, so this unbinds only a
            // connection that was made.
            mContext.unbindService(mServiceConn);
        }
        mDisposed = true;
        mContext = null;
        mServiceConn = null;
        mService = null;
        // With the listener cleared, a later handleActivityResult returns false instead of
        // throwing on the disposed helper.
        mPurchaseListener = null;
    }

    /**
     * Lists the owned purchases, in-app items and, where the store supports them, subscriptions.
     * This helper keeps no product details (titles, prices), so querySkuDetails and moreSkus change
     * nothing: the result holds purchases only. Blocks; don't call it on the main thread where the
     * store answers slowly.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        checkNotDisposed();
        checkSetupDone("queryInventory");
        // A fresh Inventory each call, so purchases from an earlier query never carry over.
        Inventory inventory = new Inventory();
        try {
            // In-app items first; a non-OK code throws and the purchases already gathered are
            // dropped with it.
            int response = queryPurchases(inventory, ITEM_TYPE_INAPP);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error refreshing inventory (querying owned items).");
            }
            if (mSubscriptionsSupported) {
                response = queryPurchases(inventory, ITEM_TYPE_SUBS);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    throw new IabException(response, "Error refreshing inventory (querying owned subscriptions).");
                }
            }
        } catch (RemoteException e) {
            // Binder failures and unparsable purchase JSON, which the Purchase constructor reports
            // as JSONException, become IabException with helper codes.
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
        return inventory;
    }

    /**
     * Runs {@link #queryInventory} on a worker thread and hands the result to the listener on the
     * main thread.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // These checks run on the calling thread, so a misuse throws here rather than on the
        // worker.
        checkNotDisposed();
        checkSetupDone("queryInventory");
        // Built from the main looper, so the listener always runs on the main thread whatever
        // thread called this.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inventory = null;
                try {
                    // The arguments are ignored by queryInventory, so this fetches the same
                    // purchases as any other call.
                    inventory = queryInventory(true, null);
                } catch (IabException e) {
                    // On failure the inventory stays null and the exception's result is what the
                    // listener gets.
                    result = e.getResult();
                }
                final IabResult finalResult = result;
                final Inventory finalInventory = inventory;
                // Whether the helper is disposed is checked once the query ends; when it is,
                // nothing is posted.
                if (!mDisposed && listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onQueryInventoryFinished(finalResult, finalInventory);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Starts the store's purchase screen for a subscription. The result comes back to the
     * activity's onActivityResult, which must pass it to {@link #handleActivityResult}.
     */
    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener) {
        checkNotDisposed();
        checkSetupDone("launchPurchaseFlow");
        // Without subscription support the listener hears at once and no pending state is stored.
        if (!mSubscriptionsSupported) {
            notifyPurchase(listener, new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE,
                    "Subscriptions are not available."), null);
            return;
        }
        try {
            logDebug("Constructing buy intent for " + sku);
            // The developer payload sent is empty.
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
                    ITEM_TYPE_SUBS, "");
            // A missing response code counts as OK, see getResponseCodeFromBundle.
            int response = getResponseCodeFromBundle(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                notifyPurchase(listener, new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // Stored before the screen starts, because its result comes back later through
            // handleActivityResult, which matches it by this request code.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            mPurchasingItemType = ITEM_TYPE_SUBS;
            // The empty fill-in intent and zero flags start the store's intent unchanged.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            notifyPurchase(listener, new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            notifyPurchase(listener, new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Takes the store's answer to a purchase flow started here. Returns false when the result
     * belongs to another request, true when it was handled (and the purchase listener told).
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Checked before the state checks, so results of other requests, or results after dispose
        // (which clears the listener), return false without throwing.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        checkNotDisposed();
        checkSetupDone("handleActivityResult");
        // The listener is taken and cleared first, so each flow is reported once and a repeated
        // result returns false.
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;

        if (data == null) {
            notifyPurchase(listener, new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }

        // A result with no response code extra counts as OK.
        int responseCode = getResponseCodeFromBundle(data.getExtras());
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);

        // Only a RESULT_OK activity result with an OK store code can report a purchase.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            // Both strings are needed: the data to build the Purchase and the signature to verify
            // it.
            if (purchaseData == null || dataSignature == null) {
                notifyPurchase(listener, new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                        "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            Purchase purchase;
            try {
                // Built with the type stored when the flow started, which is ITEM_TYPE_SUBS for
                // the flow this class starts.
                purchase = new Purchase(mPurchasingItemType, purchaseData, dataSignature);
            } catch (JSONException e) {
                notifyPurchase(listener, new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            // Parsing comes first, so a failed check can still name the sku and hand over the
            // purchase.
            if (!verifyPurchase(purchaseData, dataSignature)) {
                notifyPurchase(listener, new IabResult(IABHELPER_VERIFICATION_FAILED,
                        "Signature verification failed for sku " + purchase.getSku()), purchase);
                return true;
            }
            notifyPurchase(listener, new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            notifyPurchase(listener, new IabResult(responseCode, "Problem purchashing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            notifyPurchase(listener, new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            notifyPurchase(listener, new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                    "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * A readable name of a billing response code or helper error code, for the log.
     */
    public static String getResponseDesc(int code) {
        // For example -1003 gives "Purchase signature verification failed" and 2 gives
        // "2:Unknown".
        switch (code) {
            case BILLING_RESPONSE_RESULT_OK:
                return "OK";
            case BILLING_RESPONSE_RESULT_USER_CANCELED:
                return "User Canceled";
            case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
                return "Billing Unavailable";
            case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE:
                return "Item unavailable";
            case BILLING_RESPONSE_RESULT_DEVELOPER_ERROR:
                return "Developer Error";
            case BILLING_RESPONSE_RESULT_ERROR:
                return "Error";
            case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:
                return "Item Already Owned";
            case IABHELPER_REMOTE_EXCEPTION:
                return "Remote exception during initialization";
            case IABHELPER_BAD_RESPONSE:
                return "Bad response received";
            case IABHELPER_VERIFICATION_FAILED:
                return "Purchase signature verification failed";
            case IABHELPER_SEND_INTENT_FAILED:
                return "Send intent failed";
            case IABHELPER_USER_CANCELLED:
                return "User cancelled";
            case IABHELPER_UNKNOWN_PURCHASE_RESPONSE:
                return "Unknown purchase response";
            case IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE:
                return "Subscriptions not available";
            default:
                return code + ":Unknown";
        }
    }

    //region Private interface

    private int queryPurchases(Inventory inventory, String itemType) throws JSONException, RemoteException {
        // Null asks for the first page; later pages use the token returned by the page before.
        String continueToken = null;
        do {
            Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), itemType, continueToken);
            int response = getResponseCodeFromBundle(ownedItems);
            // A non-OK page stops the paging and returns its code; queryInventory then throws.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return response;
            }
            // A null bundle has already passed the response check as OK, so it is turned away here
            // together with bundles lacking any of the three lists.
            if (ownedItems == null
                    || !ownedItems.containsKey(RESPONSE_INAPP_ITEM_LIST)
                    || !ownedItems.containsKey(RESPONSE_INAPP_PURCHASE_DATA_LIST)
                    || !ownedItems.containsKey(RESPONSE_INAPP_SIGNATURE_LIST)) {
                return IABHELPER_BAD_RESPONSE;
            }
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // The data and signature lists are parallel: the signature at index i belongs to the
            // purchase data at index i.
            for (int i = 0; i < purchaseDataList.size(); i++) {
                String purchaseData = purchaseDataList.get(i);
                String signature = signatureList.get(i);
                // A purchase that fails the check is logged and skipped, so it never reaches the
                // inventory.
                if (verifyPurchase(purchaseData, signature)) {
                    // A JSONException from parsing ends the whole query through queryInventory.
                    inventory.addPurchase(new Purchase(itemType, purchaseData, signature));
                } else {
                    Timber.w("Purchase signature verification FAILED, purchase not added: %s", purchaseData);
                }
            }
            // Paging ends when the page has no token or an empty one.
            continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * True only when the signature is the app key's SHA1withRSA signature of the data. A missing
     * or malformed key verifies nothing.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        // Any empty input fails at once without touching the crypto classes.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature) || TextUtils.isEmpty(mSignatureBase64)) {
            return false;
        }
        try {
            // The key is decoded from mSignatureBase64 on every call, as an X.509 public key.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signature covers the UTF-8 bytes of the purchase JSON exactly as the store sent
            // it.
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature));
        } catch (Exception e) {
            Timber.w("Purchase signature not verified: %s", e.toString());
            return false;
        }
    }

    /**
     * A missing response code means OK, as the service leaves it out on success.
     */
    private int getResponseCodeFromBundle(Bundle bundle) {
        // A null bundle also gives OK here, so callers that need its contents check for null
        // themselves.
        Object o = bundle == null ? null : bundle.get(RESPONSE_CODE);
        if (o == null) {
            return BILLING_RESPONSE_RESULT_OK;
        } else if (o instanceof Integer) {
            return (Integer) o;
        } else if (o instanceof Long) {
            // A Long code is accepted and narrowed to int.
            return (int) ((Long) o).longValue();
        } else {
            // Any other type yields the helper's bad-response code.
            Timber.e("Unexpected type for bundle response code: %s", o.getClass().getName());
            return IABHELPER_BAD_RESPONSE;
        }
    }

    /**
     * A null listener is allowed; the result is still logged when debug logging is on.
     */
    private void notifySetup(OnIabSetupFinishedListener listener, IabResult result) {
        logDebug("Setup finished: " + result);
        if (listener != null) {
            listener.onIabSetupFinished(result);
        }
    }

    private void notifyPurchase(OnIabPurchaseFinishedListener listener, IabResult result, Purchase purchase) {
        logDebug("Purchase finished: " + result);
        if (listener != null) {
            listener.onIabPurchaseFinished(result, purchase);
        }
    }

    /**
     * The operation name only appears in the exception message.
     */
    private void checkSetupDone(String operation) {
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    private void checkNotDisposed() {
        if (mDisposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    /**
     * Messages are built by the callers even when debug logging is off; only the output is
     * skipped.
     */
    private void logDebug(String msg) {
        if (mDebugLog) {
            Timber.d("IabHelper: %s", msg);
        }
    }

    /**
     * Client side of the store's billing service interface (com.android.vending.billing.
     * IInAppBillingService), over the bound binder: only the calls this helper makes.
     */
    private static final class BillingService {
        /**
         * Written as the interface token at the start of every call, so the remote side can check
         * which interface the call is for.
         */
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
        /**
         * Transaction codes follow the order of methods in the remote interface; only these three
         * methods are called.
         */
        private static final int TRANSACTION_IS_BILLING_SUPPORTED = IBinder.FIRST_CALL_TRANSACTION;
        private static final int TRANSACTION_GET_BUY_INTENT = IBinder.FIRST_CALL_TRANSACTION + 2;
        private static final int TRANSACTION_GET_PURCHASES = IBinder.FIRST_CALL_TRANSACTION + 3;

        private final IBinder mRemote;

        BillingService(IBinder remote) {
            mRemote = remote;
        }

        /**
         * The reply holds a single int after its exception header; it is recycled however reading
         * ends.
         */
        int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException {
            Parcel reply = call(TRANSACTION_IS_BILLING_SUPPORTED, apiVersion, packageName, type);
            try {
                return reply.readInt();
            } finally {
                reply.recycle();
            }
        }

        /**
         * The string arguments go over in the order sku, type, payload, which must match what the
         * remote method reads.
         */
        Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
                throws RemoteException {
            return readBundle(call(TRANSACTION_GET_BUY_INTENT, apiVersion, packageName, sku, type, developerPayload));
        }

        Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
                throws RemoteException {
            return readBundle(call(TRANSACTION_GET_PURCHASES, apiVersion, packageName, type, continuationToken));
        }

        /** Sends the API version and the string arguments in order; the reply is past its exception header. */
        private Parcel call(int transaction, int apiVersion, String... args) throws RemoteException {
            // Data is recycled on every path; the reply is handed to the caller, who must recycle
            // it, except on an exception, where it is recycled here.
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(apiVersion);
                for (String arg : args) {
                    data.writeString(arg);
                }
                mRemote.transact(transaction, data, reply, 0);
                // Throws when the service answered with an exception, so a returned reply always
                // starts at the result.
                reply.readException();
                return reply;
            } catch (RemoteException | RuntimeException e) {
                reply.recycle();
                throw e;
            } finally {
                data.recycle();
            }
        }

        private static Bundle readBundle(Parcel reply) {
            try {
                // A non-zero int means a bundle follows; zero means the service returned null.
                return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
            } finally {
                reply.recycle();
            }
        }
    }

    //endregion
}
