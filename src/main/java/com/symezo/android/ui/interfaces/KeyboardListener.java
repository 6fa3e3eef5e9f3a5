/*
 * Callbacks fired when the on-screen keyboard is shown or hidden.
 */
package com.symezo.android.ui.interfaces;

public interface KeyboardListener
{
    void onKeyboardShow();
    void onKeyboardHide();
}
