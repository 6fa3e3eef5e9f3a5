/*
 * Callbacks to share an item under a given title or send it.
 */
package com.symezo.android.ui.interfaces;

public interface ItemShareListener {
    void onShare(String title);
    void onSend();
}
