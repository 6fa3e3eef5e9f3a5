/*
 * Home-screen widget that lists prioritized items. Each update builds its layout with a list bound
 * to PrioritizedViewsService for item id -10, and wires the row template, logo and new-item button
 * through the base class helpers. Widgets are rebuilt in onUpdate when the account is
 * authenticated and for all instances on the sync-set-roots broadcast; on the sign-out broadcast
 * each instance is given null views.
 */
package com.symezo.android.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.managers.WidgetManager;
import com.symezo.android.service.widgets.PrioritizedViewsService;

public class PrioritizedWidget extends ItemsListWidget {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // When the account isn't authenticated no views are pushed, so the layout the host already
        // has stays in place.
        if (AppManager.getInstance().getAccount().isAuthenticated()) {
            for (int appWidgetId : appWidgetIds) {
                updateWidget(context, appWidgetManager, appWidgetId);
            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The default dispatch, which includes onUpdate and the WidgetManager.init call, runs
        // before the custom actions below.
        super.onReceive(context, intent);

        // The widget ids come from WidgetManager rather than the intent, so every prioritized
        // widget instance is rebuilt.
        if ("com.symezo.android.Actions.SYNC_SET_ROOTS".equals(intent
                .getAction())) {
            AppWidgetManager appWidgetManager = WidgetManager.getInstance()
                    .getAppWidgetManager();
            int[] widgetIds = WidgetManager.getInstance().getWidgetIds(
                    PrioritizedWidget.class);

            for (int appWidgetId : widgetIds) {
                updateWidget(context, appWidgetManager, appWidgetId);
            }
        } else if ("com.symezo.android.Actions.SIGN_OUT"
                .equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = WidgetManager.getInstance()
                    .getAppWidgetManager();
            int[] widgetIds = WidgetManager.getInstance().getWidgetIds(
                    PrioritizedWidget.class);

            for (int appWidgetId : widgetIds) {
                appWidgetManager.updateAppWidget(appWidgetId, null);
            }
        }
    }

    protected void updateWidget(Context context,
                                AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.widget_prioritized);

        remoteViews
                .setPendingIntentTemplate(R.id.list,
                        getTemplatePendingIntent(context, appWidgetId));
        // Item id -10 puts the factory in prioritized mode, and the data URI built from the extras
        // keeps each widget's adapter separate.
        remoteViews.setRemoteAdapter(
                R.id.list,
                getRemoteAdapterIntent(context, PrioritizedViewsService.class,
                        appWidgetId, -10L));
        // The no_elements view is shown whenever the factory reports 0 rows, as it does while
        // signed out.
        remoteViews.setEmptyView(R.id.list, R.id.no_elements);
        // The logo opens MainActivity with the items URI ending in "/-10".
        remoteViews.setOnClickPendingIntent(R.id.logo, getLaunchPendingIntent(
                context, appWidgetId, -10L));

        remoteViews.setOnClickPendingIntent(
                R.id.new_item,
                getNewItemPendingIntent(
                        context,
                        appWidgetId,
                        "com.symezo.android.Actions.CREATE_NEW_PRIORITY",
                        -10L));
        // Replaces the widget's full views each time, so every click binding above is set on each
        // update.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }
}
