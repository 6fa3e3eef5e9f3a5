/*
 * Widget remote-views service that answers each request with a fresh ItemsViewsFactory built from
 * the application context and the request's intent.
 */
package com.symezo.android.service.widgets;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.symezo.android.widgets.ItemsViewsFactory;

/**
 * Items service
 */
public class InboxItemsService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new ItemsViewsFactory(getApplicationContext(), intent);
    }
}
