/*
 * Renders the inbox home-screen widget: onUpdate and the root-sync broadcast rebuild a RemoteViews
 * tree per widget id in updateWidget, which binds a list to InboxItemsService for the account's
 * inbox id and adds click intents for opening the app and for creating a new entry. A sign-out
 * broadcast instead pushes null views to every inbox widget id known to WidgetManager. The
 * pending-intent and adapter-intent helpers come from the ItemsListWidget superclass.
 */
package com.symezo.android.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.managers.WidgetManager;
import com.symezo.android.service.widgets.InboxItemsService;

public class InboxWidget extends ItemsListWidget {

    /**
     * Widgets are rebuilt only while the account is authenticated; otherwise existing views stay
     * as they are, but the superclass update still runs.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        if (AppManager.getInstance().getAccount().isAuthenticated()) {
            for (int appWidgetId : appWidgetIds) {
                updateWidget(context, appWidgetManager, appWidgetId);
            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass handling runs before the custom actions are checked.
        super.onReceive(context, intent);
        // A root sync rebuilds every inbox widget, not only ids named in the intent, because the
        // ids come from WidgetManager.
        if ("com.symezo.android.Actions.SYNC_SET_ROOTS".equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = WidgetManager.getInstance().getAppWidgetManager();
            for (int appWidgetId : WidgetManager.getInstance().getWidgetIds(InboxWidget.class)) {
                updateWidget(context, appWidgetManager, appWidgetId);
            }
        } else if ("com.symezo.android.Actions.SIGN_OUT".equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = WidgetManager.getInstance().getAppWidgetManager();
            for (int appWidgetId : WidgetManager.getInstance().getWidgetIds(InboxWidget.class)) {
                appWidgetManager.updateAppWidget(appWidgetId, null);
            }
        }
    }

    protected void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews widget = new RemoteViews(context.getPackageName(), R.layout.layout_widget_inbox);
        // The inbox id is read once and shared by the list adapter intent and the create-new
        // intent, so both point at the same inbox.
        final long inboxId = AppManager.getInstance().getAccount().getInboxId();
        widget.setPendingIntentTemplate(R.id.lst_items, getTemplatePendingIntent(context, appWidgetId));
        widget.setRemoteAdapter(R.id.lst_items, getRemoteAdapterIntent(context, InboxItemsService.class, appWidgetId, inboxId));
        widget.setEmptyView(R.id.lst_items, R.id.txt_empty);
        widget.setOnClickPendingIntent(R.id.img_action, getLaunchPendingIntent(context, appWidgetId, Uri.parse(context.getString(R.string.app_url))));
        widget.setOnClickPendingIntent(R.id.img_create, getNewItemPendingIntent(context, appWidgetId, "com.symezo.android.Actions.CREATE_NEW_INBOX", inboxId));
        appWidgetManager.updateAppWidget(appWidgetId, widget);
    }

}
