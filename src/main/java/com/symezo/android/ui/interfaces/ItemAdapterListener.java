/*
 * Gathers refresh, adapter, attachment-view and content-view callbacks into one listener type, and
 * adds callbacks for attachments, reminders, check items and settings.
 */
package com.symezo.android.ui.interfaces;

import android.support.v4.widget.SwipeRefreshLayout;

import com.symezo.android.ui.adapters.ItemAdapter;
import com.symezo.android.ui.models.AttachModel;
import com.symezo.android.ui.views.ContentView;

public interface ItemAdapterListener extends SwipeRefreshLayout.OnRefreshListener,
        ItemAdapter.ViewListener,
        ViewListener,
        ContentView.ViewListener {

    void onAddAttach(int type);
    void onReminderAdded(int pos);
    void onEditAttach (AttachModel attach);
    void onCheckItemAdded(int id);
    void onCheckItemRemoved();
    void onSettingsClick();
}
