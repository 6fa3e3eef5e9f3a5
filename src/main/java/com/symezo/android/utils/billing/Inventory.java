package com.symezo.android.utils.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the store reported as owned, keyed by SKU. A SKU that is not owned has no entry.
 */
public class Inventory {
    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    Inventory() {
    }

    /**
     * Returns the owned purchase of the SKU, or null when it is not owned.
     */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
