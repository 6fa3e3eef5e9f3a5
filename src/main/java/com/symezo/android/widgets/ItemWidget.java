/*
 * Hosts the single-item widget: configure builds the header (title, toolbar color, tinted action
 * icon) and binds the entry list to ItemService through an intent whose data URI encodes the
 * widget and item ids. Here configure runs on the refresh broadcast that ItemViewsFactory sends
 * after reloading an item, and on sign-out, where each widget is reset to a placeholder with item
 * id -1. Row clicks combine the shared template PendingIntent with per-row fill-in intents, while
 * header clicks use intents built per widget.
 */
package com.symezo.android.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.widget.RemoteViews;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.db.Contract;
import com.symezo.android.managers.WidgetManager;
import com.symezo.android.service.widgets.ItemService;
import com.symezo.android.ui.activities.ItemActivity;
import com.symezo.android.ui.activities.ItemWidgetConfigureActivity;
import com.symezo.android.utils.RemoteViewsUtils;

public class ItemWidget extends AppWidgetProvider {

    private static final Uri ITEM_WIDGET_URI = Uri.parse("widget://com.symezo.android");

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Initialized on every broadcast, before WidgetManager.getInstance() is used here or in
        // configure.
        WidgetManager.init();
        if ("com.symezo.android.Actions.REFRESH_ITEM_WIDGET".equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Missing extras fall back to the placeholder: item -1, the new_string title and
                // the sr_immortal color, which is also what results when ItemViewsFactory could
                // not read the item.
                int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                long itemId = extras.getLong("com.symezo.android.Extra.ITEM_ID_EXTRA", -1);
                String title = extras.getString("com.symezo.android.Extra.ITEM_TITLE_EXTRA", AppManager.getString(R.string.new_string));
                int toolbarColor = extras.getInt("com.symezo.android.Extra.ITEM_COLOR_EXTRA", AppManager.getColor(R.color.sr_immortal));
                configure(context, appWidgetId, itemId, title, toolbarColor);
            }
        } else if ("com.symezo.android.Actions.SIGN_OUT".equals(intent.getAction())) {
            // Every item widget is reset to the placeholder; with item id -1 the adapter loads
            // nothing and the list falls back to its empty view.
            for (int appWidgetId : WidgetManager.getInstance().getWidgetIds(ItemWidget.class)) {
                configure(context, appWidgetId, -1, AppManager.getString(R.string.new_string), AppManager.getColor(R.color.sr_immortal));
            }
        }
    }

    /**
     * Builds the whole widget from scratch on each call and pushes it with updateAppWidget,
     * replacing any earlier views for that id.
     */
    public static void configure(Context context, int appWidgetId, long itemId, String title, int toolbarColor) {
        final AppWidgetManager appWidgetManager = WidgetManager.getInstance().getAppWidgetManager();
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.layout_widget_item);
        // The title is parsed as HTML, and the header text and action icon are tinted with a color
        // derived from the toolbar color.
        rv.setTextViewText(R.id.txt_name, Html.fromHtml(title));
        rv.setTextColor(R.id.txt_name, RemoteViewsUtils.resolveTextTint(toolbarColor));
        RemoteViewsUtils.setBackgroundColor(rv, R.id.appbar, toolbarColor);
        // For item -1 the click intent is null, so the placeholder title has no open action.
        rv.setOnClickPendingIntent(R.id.txt_name, getOpenItemPendingIntent(context, appWidgetId, itemId, title, toolbarColor));
        rv.setOnClickPendingIntent(R.id.img_action, getConfigurePendingIntent(context, appWidgetId));
        RemoteViewsUtils.setColorFilter(rv, R.id.img_action, RemoteViewsUtils.resolveTextTint(toolbarColor));
        rv.setPendingIntentTemplate(R.id.lst_item_entries, getTemplatePendingIntent(context, appWidgetId));
        rv.setRemoteAdapter(R.id.lst_item_entries, getRemoteAdapterIntent(context, appWidgetId, itemId));
        // The empty text is chosen when the views are built, so a change of sign-in state shows
        // only after the next configure.
        if (AppManager.getInstance().getAccount().isAuthenticated()) {
            rv.setTextViewText(R.id.txt_empty, AppManager.getString(R.string.no_checklist_items));
        } else {
            rv.setTextViewText(R.id.txt_empty, AppManager.getString(R.string.sign_in_to_see_items));
        }
        rv.setEmptyView(R.id.lst_item_entries, R.id.txt_empty);
        appWidgetManager.updateAppWidget(appWidgetId, rv);
    }

    /**
     * Row taps go to ItemActivity; the extras identifying the item come from the fill-in intents
     * each row sets in ItemViewsFactory.setPendingIntent.
     */
    protected static PendingIntent getTemplatePendingIntent(Context context, int appWidgetId) {
        Intent targetIntent = new Intent(context, ItemActivity.class);
        targetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        return PendingIntent.getActivity(context, 0, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    protected static Intent getRemoteAdapterIntent(Context context, int appWidgetId, long itemId) {
        Intent serviceIntent = new Intent(context, ItemService.class);
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        serviceIntent.putExtra("com.symezo.android.Extra.ITEM_ID_EXTRA", itemId);
        // Intents are compared without their extras, so the ids also go into the data URI
        // to keep each intent distinct.
        serviceIntent.setData(getItemWidgetUri(appWidgetId, itemId));
        return serviceIntent;
    }

    /**
     * Returns null for item -1; otherwise builds an ItemActivity intent on the item's content URI
     * carrying widget id, item id, title and color.
     */
    protected static PendingIntent getOpenItemPendingIntent(Context context, int appWidgetId, long itemId, String title, int toolbarColor) {
        final PendingIntent pendingIntent;
        if (itemId == -1) {
            pendingIntent = null;
        } else {
            final Intent targetIntent = new Intent(context, ItemActivity.class);
            targetIntent.setData(Uri.withAppendedPath(Contract.Items.CONTENT_URI, String.valueOf(itemId)));
            targetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            targetIntent.putExtra("com.symezo.android.Extra.ITEM_ID_EXTRA", itemId);
            targetIntent.putExtra("com.symezo.android.Extra.ITEM_TITLE_EXTRA", title);
            targetIntent.putExtra("com.symezo.android.Extra.ITEM_COLOR_EXTRA", toolbarColor);
            // The widget id as request code keeps one PendingIntent per widget, and
            // FLAG_UPDATE_CURRENT replaces its extras with the current title and color.
            pendingIntent = PendingIntent.getActivity(context, appWidgetId, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }

    /**
     * Opens the configuration screen for this widget; the widget id in the data URI keeps each
     * widget's PendingIntent separate even with request code 0 and no flags.
     */
    protected static PendingIntent getConfigurePendingIntent(Context context, int appWidgetId) {
        Intent intent = new Intent(context, ItemWidgetConfigureActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Intents are compared without their extras, so the widget id also goes into the data URI
        // to keep each intent distinct.
        intent.setData(Uri.withAppendedPath(ITEM_WIDGET_URI, String.valueOf(appWidgetId)));
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

    /**
     * Nests the two ids as path segments under ITEM_WIDGET_URI, giving one URI per widget and item
     * pair.
     */
    private static Uri getItemWidgetUri(int appWidgetId, long itemId) {
        return Uri.withAppendedPath(Uri.withAppendedPath(ITEM_WIDGET_URI, String.valueOf(appWidgetId)), String.valueOf(itemId));
    }

}
