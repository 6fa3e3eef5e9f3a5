/*
 * Keeps home-screen widgets in step with the items table. A single lazily built instance registers
 * a content observer on the items URI. Each change seen while the account is authenticated makes
 * updateWidgets tell the three widget providers that their list data changed. The platform
 * AppWidgetManager is fetched once and cached in a static field for later calls.
 */
package com.symezo.android.managers;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.database.ContentObserver;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.db.Contract;
import com.symezo.android.widgets.InboxWidget;
import com.symezo.android.widgets.ItemWidget;
import com.symezo.android.widgets.PrioritizedWidget;

public class WidgetManager {

    public static final String TAG = WidgetManager.class.getSimpleName();

    protected static WidgetManager sInstance;
    protected static AppWidgetManager APP_WIDGET_MANAGER;

    private Context mContext;

    public static WidgetManager getInstance() {
        init();
        return sInstance;
    }

    /**
     * Double-checked creation: the outer test skips locking once the instance exists, and the
     * inner test stops two threads that both saw null from building two managers and registering
     * two observers.
     */
    public static void init() {
        if (sInstance == null) {
            synchronized (WidgetManager.class) {
                if (sInstance == null) {
                    sInstance = new WidgetManager();
                }
            }
        }
    }

    protected WidgetManager() {
        mContext = AppManager.getContext();

        // Callbacks are delivered through the async handler taken from AppManager.
        ContentObserver dbObserver = new ContentObserver(AppManager.getInstance().getAsyncHandler()) {
            @Override
            public void onChange(boolean selfChange) {
                if (AppManager.getInstance().getAccount().isAuthenticated()) {
                    updateWidgets();
                }
            }
        };

        // Passing true also reports changes to URIs below the items URI, not only to the items URI
        // itself.
        mContext.getContentResolver().registerContentObserver(Contract.Items.CONTENT_URI, true, dbObserver);
    }

    public void updateWidgets() {
        AppWidgetManager awm = getAppWidgetManager();

        awm.notifyAppWidgetViewDataChanged(getWidgetIds(PrioritizedWidget.class), R.id.list);
        // Each widget is notified on the list view its adapter is bound to.
        awm.notifyAppWidgetViewDataChanged(getWidgetIds(InboxWidget.class), R.id.lst_items);
        awm.notifyAppWidgetViewDataChanged(getWidgetIds(ItemWidget.class), R.id.lst_item_entries);
    }

    public AppWidgetManager getAppWidgetManager() {
        if (APP_WIDGET_MANAGER == null) {
            APP_WIDGET_MANAGER = AppWidgetManager.getInstance(mContext);
        }
        return APP_WIDGET_MANAGER;
    }

    /**
     * Returns the ids of every placed widget of that provider class; an empty array leaves the
     * notify call with nothing to do.
     */
    public int[] getWidgetIds(Class providerClass) {
        ComponentName componentName = new ComponentName(mContext, providerClass);
        return getAppWidgetManager().getAppWidgetIds(componentName);
    }

}
