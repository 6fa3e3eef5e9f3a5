/*
 * Declares one back-press callback that returns a boolean result to the caller.
 */
package com.symezo.android.ui.adapters.interfaces;

public interface OnBackPressObserver {

    boolean onBackPressed();

}
