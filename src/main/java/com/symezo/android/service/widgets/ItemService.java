/*
 * Widget remote-views service that builds a new ItemViewsFactory per request from the application
 * context and the incoming intent.
 */
package com.symezo.android.service.widgets;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.symezo.android.widgets.ItemViewsFactory;

/**
 * Item service
 */
public class ItemService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new ItemViewsFactory(getApplicationContext(), intent);
    }
}
