/*
 * Drives a chain of callbacks. onCreateWithAccount starts IabHelper setup, and the setup listener
 * queries the inventory. The inventory listener either verifies an owned premium subscription
 * again or shows the plan dialog, and a chosen plan launches the subscription flow, whose listener
 * calls verify. The setup and inventory callbacks first check mIabHelper, which onDestroy disposes
 * and clears, so a callback arriving after the screen is gone does nothing. Failures go through
 * close, a user cancel just finishes, and only a completed verification sets RESULT_OK.
 */
package com.symezo.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import com.symezo.android.R;
import com.symezo.android.managers.BillingManager;
import com.symezo.android.ui.dialogs.PremiumDialog;
import com.symezo.android.utils.billing.IabHelper;
import com.symezo.android.utils.billing.IabResult;
import com.symezo.android.utils.billing.Inventory;
import com.symezo.android.utils.billing.Purchase;
import com.symezo.android.utils.billing.PurchaseState;

import retrofit.client.Response;

import rx.Observer;

import timber.log.Timber;

/**
 * Premium purchase screen. It sets up in-app billing, restores an owned premium subscription or
 * lets the user pick a plan and buy it in the store, then has the server verify the purchase,
 * which updates the account's premium state. Where billing is unavailable it says so and closes;
 * nothing changes then.
 */
public class BillingActivity extends BaseActivity {

    /**
     * Passed to the purchase flow; the store's reply comes back to onActivityResult with this
     * code, where handleActivityResult recognises it.
     */
    private static final int REQUEST_PURCHASE = 10001;

    /**
     * Product ids of the premium subscriptions. All three are checked for ownership, but the
     * dialog offers only the month and year plans.
     */
    private static final String SKU_PREMIUM_MONTH = "premium_month";
    private static final String SKU_PREMIUM_YEAR = "premium_year";
    private static final String SKU_PREMIUM_YEAR_4499 = "premium_year_4499";

    /**
     * Null before setup and again after onDestroy; every callback that tests it stops on null.
     */
    private IabHelper mIabHelper;

    @Override
    protected void onCreateWithAccount(Bundle savedInstanceState) {
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        // Create the helper, passing it our context and the public key to verify signatures with
        mIabHelper = new IabHelper(this, base64EncodedPublicKey);
        mIabHelper.enableDebugLogging(false);
        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // The screen was destroyed while setup was running, so nothing more is done.
                if (mIabHelper == null) {
                    return;
                }
                if (result.isFailure()) {
                    Timber.d("Problem setting up In-app Billing: " + result);
                    close(result);
                    return;
                }
                // Also asynchronous; the inventory listener continues the flow.
                mIabHelper.queryInventoryAsync(makeGotInventoryListener());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The store's purchase screen answers here; everything else goes to the base class.
        if (mIabHelper == null || !mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
            // Reached when the helper is gone or the request code is not one the helper handles.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mIabHelper != null) {
            // Disposed first and then set to null, so a setup or inventory callback that arrives
            // later sees null and returns.
            mIabHelper.dispose();
            mIabHelper = null;
        }
    }

    //region Private interface

    private IabHelper.QueryInventoryFinishedListener makeGotInventoryListener() {
        return new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                if (mIabHelper == null) {
                    return;
                }
                if (result.isFailure()) {
                    Timber.d("Failed to query inventory: " + result);
                    close(result);
                    return;
                }

                // An owned premium subscription is sent to the server again instead of being
                // bought twice.
                Purchase owned = findOwnedPremium(inventory);
                if (owned != null) {
                    verify(owned);
                } else {
                    showPlans();
                }
            }
        };
    }

    private Purchase findOwnedPremium(Inventory inventory) {
        // Checked in this order and the first hit wins. Example: if month is refunded and year is
        // owned, the year purchase is returned.
        for (String sku : new String[] {SKU_PREMIUM_MONTH, SKU_PREMIUM_YEAR, SKU_PREMIUM_YEAR_4499}) {
            Purchase purchase = inventory.getPurchase(sku);
            // A refunded purchase is skipped as if not owned; any other state counts as owned and
            // is verified.
            if (purchase != null
                    && !PurchaseState.REFUNDED.equals(PurchaseState.valueOf(purchase.getPurchaseState()))) {
                return purchase;
            }
        }
        return null;
    }

    private void showPlans() {
        // Positive buys the month plan, neutral buys the year plan, and negative closes the
        // screen; the message argument is null.
        PremiumDialog.confirm(this,
                getString(R.string.upgrade_title),
                null,
                getString(R.string.billing_premium_month),
                getString(R.string.billing_premium_year),
                getString(R.string.no_thanks),
                new PremiumDialog.OnDialogClickListener() {
                    @Override
                    public void onPositive() {
                        purchase(SKU_PREMIUM_MONTH);
                    }

                    @Override
                    public void onNeutral() {
                        purchase(SKU_PREMIUM_YEAR);
                    }

                    @Override
                    public void onNegative() {
                        // Finishing without setResult leaves the default RESULT_CANCELED for the
                        // caller.
                        finish();
                    }
                });
    }

    private void purchase(String sku) {
        // The helper was disposed while the dialog was open, so no flow is launched.
        if (mIabHelper == null) {
            return;
        }
        // The store screen opens on top of this activity, and its result returns through
        // onActivityResult before this listener runs.
        mIabHelper.launchSubscriptionPurchaseFlow(this, sku, REQUEST_PURCHASE,
                new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                        if (result.isFailure()) {
                            Timber.d("Error purchasing: " + result);
                            // A purchase the user cancelled needs no message.
                            if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED
                                    || result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED) {
                                finish();
                            } else {
                                close(result);
                            }
                            return;
                        }
                        // The store reported success; the account stays unchanged until the server
                        // accepts the purchase.
                        verify(purchase);
                    }
                });
    }

    /**
     * The server checks the purchase; the account turns premium only from the profile it sends
     * back.
     */
    private void verify(Purchase purchase) {
        bindWithProgress(BillingManager.verifyObservable(purchase), null, false)
                .subscribe(new Observer<Response>() {
                    @Override
                    public void onCompleted() {
                        // Only completion marks success; the response itself is ignored in onNext.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.e(e, "Purchase verification failed");
                        // The progress is hidden before the generic error is shown, then the
                        // screen closes with the default cancelled result.
                        hideProgress();
                        error(getString(R.string.generic_error));
                        finish();
                    }

                    @Override
                    public void onNext(Response response) {
                    }
                });
    }

    private void close(IabResult result) {
        // Shows the helper's own failure message to the user, then closes without setting a
        // result.
        error(result.getMessage());
        finish();
    }

    //endregion
}
