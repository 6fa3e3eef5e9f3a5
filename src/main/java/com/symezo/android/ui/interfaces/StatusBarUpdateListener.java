/*
 * Callback that receives the color to use when updating the status bar.
 */
package com.symezo.android.ui.interfaces;

public interface StatusBarUpdateListener
{
    void onUpdateStatusBar(int color);
}
