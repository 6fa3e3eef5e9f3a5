/*
 * Base provider for list-style home-screen widgets that builds the intents tying a widget to the
 * main activity and to a RemoteViewsService adapter. Subclasses call these helpers while building
 * their RemoteViews, and each broadcast is first handled by the default provider dispatch and then
 * followed by a WidgetManager.init call. The adapter intent carries the widget id and an item id,
 * which the views factory reads back to decide which items to list.
 */
package com.symezo.android.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.symezo.android.db.Contract;
import com.symezo.android.managers.WidgetManager;
import com.symezo.android.ui.activities.MainActivity;

public class ItemsListWidget extends AppWidgetProvider {

    @Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

        // Runs after super.onReceive has dispatched to onUpdate and the other widget callbacks, so
        // on each broadcast those callbacks finish before this call.
        WidgetManager.init();
	}

	protected PendingIntent getTemplatePendingIntent(Context ctx, int appWidgetId) {
        Intent templateIntent = new Intent(ctx, MainActivity.class);
        templateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Request code 0 and an intent that differs only in extras give one shared PendingIntent
        // for every widget, because intent matching ignores extras. FLAG_UPDATE_CURRENT overwrites
        // its extras with the widget id from the latest update.
        return PendingIntent.getActivity(ctx, 0, templateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    protected Intent getRemoteAdapterIntent(Context ctx, Class serviceClass, int appWidgetId, long itemId) {
        Intent remoteAdapterIntent = new Intent(ctx, serviceClass);
        remoteAdapterIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        remoteAdapterIntent.putExtra("com.symezo.android.Extra.ITEM_ID_EXTRA", itemId);
        // Copying the intent's own URI into its data puts the extras into the part that intent
        // matching compares. Without it, adapters for different widget ids or item ids would count
        // as equal and could share one factory.
        remoteAdapterIntent.setData(Uri.parse(remoteAdapterIntent.toUri(Intent.URI_INTENT_SCHEME)));
        return remoteAdapterIntent;
    }

    protected PendingIntent getLaunchPendingIntent(Context context, int appWidgetId, Uri data) {
        Intent launchIntent = new Intent(context, MainActivity.class);
        launchIntent.setData(data);
        launchIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // With flags 0, a matching PendingIntent that already exists is returned unchanged, so the
        // extras from its first creation are kept. Launches with different data URIs stay distinct
        // under request code 0.
        return PendingIntent.getActivity(context, 0, launchIntent, 0);
    }

    protected PendingIntent getLaunchPendingIntent(Context context, int appWidgetId, long itemId) {
        Intent launchIntent = new Intent(context, MainActivity.class);
        // The item id is appended to the items content URI, so each id gets a distinct data URI
        // and a separate PendingIntent under request code 0. For example, -10 gives the URI ending
        // in "/-10".
        launchIntent.setData(Uri.withAppendedPath(Contract.Items.CONTENT_URI, String.valueOf(itemId)));
        launchIntent.putExtra("com.symezo.android.Extra.ITEM_ID_EXTRA", itemId);
        launchIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        return PendingIntent.getActivity(context, 0, launchIntent, 0);
    }

    protected PendingIntent getNewItemPendingIntent(Context context, int appWidgetId, String action, long parentId) {
        Intent launchIntent = new Intent(context, MainActivity.class);
        launchIntent.setAction(action);
        launchIntent.putExtra("com.symezo.android.Extra.ITEM_PARENT_ID_EXTRA", parentId);
        launchIntent.putExtra("com.symezo.android.Extra.ITEM_ID_EXTRA", -1L);
        launchIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // One PendingIntent per widget, with its current parent id, as in ItemWidget.
        return PendingIntent.getActivity(context, appWidgetId, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
