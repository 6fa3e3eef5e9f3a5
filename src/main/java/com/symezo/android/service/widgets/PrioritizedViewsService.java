/*
 * Supplies widget collection views through the same ItemsViewsFactory class as InboxItemsService,
 * so what it shows depends on the intent passed in.
 */
package com.symezo.android.service.widgets;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.symezo.android.widgets.ItemsViewsFactory;

/**
 * Prioritized items service
 */
public class PrioritizedViewsService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new ItemsViewsFactory(getApplicationContext(), intent);
    }
}
