/*
 * Configures a home-screen item widget. It reads the widget id from the launch extras and waits
 * for the hosted fragment to report a chosen item through onSelect. It then sets up the widget
 * with the item's id, name and computed color and returns RESULT_OK with the widget id; backing
 * out returns RESULT_CANCELED.
 */
package com.symezo.android.ui.activities;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

import com.symezo.android.AppManager;
import com.symezo.android.ui.fragments.ItemWidgetConfigureFragment;
import com.symezo.android.ui.models.ListItemModel;
import com.symezo.android.utils.ToolbarUtils;
import com.symezo.android.widgets.ItemWidget;

public class ItemWidgetConfigureActivity extends BaseActivity implements ItemWidgetConfigureFragment.ModelListener {

    /**
     * Stays 0 when the launch carries no extras.
     */
    private int mAppWidgetId;

    @Override
    protected void onCreateWithAccount(Bundle savedInstanceState) {
        setContentView(2130968618);

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            // Without a valid widget id the result is set to cancelled at once, but the screen
            // stays open.
            if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                setResult(RESULT_CANCELED);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An unauthenticated account is sent to StartProxyActivity, and this screen closes.
        if (!AppManager.getInstance().getAccount().isAuthenticated()) {
            startActivity(new Intent(this, StartProxyActivity.class));
            finish();
        }
    }

    @Override
    public void onSelect(ListItemModel model) {
        int color = ToolbarUtils.resolveToolbarColor(model.prioritized, model.isShared(), model.isDone(), model.color);
        ItemWidget.configure(this, mAppWidgetId, model.id, model.name, color);
        Intent result = new Intent();
        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        result.putExtra("com.symezo.android.Extra.ITEM_ID_EXTRA", model.id);
        setResult(RESULT_OK, result);
        // Calls the base back handling directly, because this class's own onBackPressed would
        // overwrite RESULT_OK with RESULT_CANCELED.
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
