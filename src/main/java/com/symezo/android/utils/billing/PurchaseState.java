/*
 * Purchase outcomes, each tied to an integer code: 0, 1 or 2.
 */
package com.symezo.android.utils.billing;

public enum PurchaseState {
    PURCHASED(0),
    CANCELED(1),
    REFUNDED(2);

    private final int state;

    PurchaseState(int state) {
        this.state = state;
    }

    /**
     * Overloads the enum's built-in valueOf(String) with a lookup by int code, and any code
     * outside 0 to 2 throws IllegalArgumentException.
     */
    public static PurchaseState valueOf(int state) {
        switch (state) {
            case 0:
                return PURCHASED;
            case 1:
                return CANCELED;
            case 2:
                return REFUNDED;
            default:
                throw new IllegalArgumentException("State of PurchaseState is not registered: " + state);
        }
    }

}
