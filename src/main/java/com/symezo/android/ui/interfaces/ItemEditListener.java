/*
 * Callbacks for navigation, attachments, editing and saving of an edited item.
 */
package com.symezo.android.ui.interfaces;

public interface ItemEditListener
{
    void onNavigationButton();
    void onAddAttach();
    void onAddAttach(int requestCode);
    void onEdit();
    void onSave();
}
