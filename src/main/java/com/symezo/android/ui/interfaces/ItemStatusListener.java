/*
 * Callback reporting whether an item is now marked done or not.
 */
package com.symezo.android.ui.interfaces;

public interface ItemStatusListener
{
    void onDone(boolean done);
}
