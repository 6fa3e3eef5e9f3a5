/*
 * Places the single-item widget, runs its configuration activity and picks a note. It then checks
 * the result the activity returns, the title the widget renders, and the rows that ItemService's
 * factory builds for the widget. WidgetsListsTest.Launcher is installed as the AppWidgetManager
 * shadow so updateAppWidget records the views. The list adapter's intent is read from those
 * recorded views.
 */
package com.symezo.android.jobs.widgets;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.service.widgets.ItemService;
import com.symezo.android.ui.activities.ItemWidgetConfigureActivity;
import com.symezo.android.widgets.ItemWidget;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static com.symezo.android.jobs.sync.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J-WDG-3: placing the single-item widget opens its configuration, where the user picks one of
 * the notes; the widget then shows that note's title and its content rows from ItemService.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class, WidgetsListsTest.Launcher.class}, qualifiers = "w411dp-h891dp")
public class WidgetsItemTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void configuredWidgetShowsThePickedNote() throws Exception {
        Activity main = signedIn("ann@example.com");
        long inbox = AppManager.getInstance().getAccount().getInboxId();
        // The content is two parts joined by <br>. The final assertion looks for the second part
        // in the rendered rows.
        note("Milk", "Milk<br>2 litres", inbox);
        note("Bread", "Bread<br>rye", inbox);

        Context context = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int widget = widgets.createWidget(ItemWidget.class, R.layout.layout_widget_item);
        // Passes the widget id in the same extra a launcher's configure request uses.
        main.startActivity(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(context, ItemWidgetConfigureActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget));
        Activity configure = AppHost.settle();
        assertTrue(AppHost.describe(configure), configure instanceof ItemWidgetConfigureActivity);
        // The configuration list fills in after the activity starts, so the click waits until a
        // view with that text exists.
        AppHost.settleUntil(() -> com.symezo.android.jobs.items.ItemSteps.text(configure.getWindow().getDecorView(), "Milk") != null);
        click(configure, "Milk");
        // Picking a note must finish the activity with RESULT_OK and the same widget id. The -1
        // default only comes back when the extra is absent, which fails the check.
        assertTrue(configure.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(configure).getResultCode());
        assertEquals(widget, shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        // The view rendered from the last RemoteViews the widget received.
        View view = widgets.getViewFor(widget);
        assertEquals("Milk", ((TextView) view.findViewById(R.id.txt_name)).getText().toString());
        // The intent comes from views recorded by Launcher.updateAppWidget, so it exists only if
        // the configuration pushed an update to this widget.
        Intent intent = WidgetsListsTest.Launcher.adapterIntent(widget);
        assertEquals(ItemService.class.getName(), intent.getComponent().getClassName());
        // Builds the service with that exact intent and creates its factory, as a launcher does
        // before it asks for rows.
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(ItemService.class, intent).create().get().onGetViewFactory(intent);
        rows.onCreate();
        assertTrue(rows.getCount() > 0);
        StringBuilder shown = new StringBuilder();
        // Each row is inflated with apply and flattened to its texts, one per line, so the check
        // needs no row layout ids.
        for (int i = 0; i < rows.getCount(); i++) shown.append(texts(rows.getViewAt(i).apply(context, null)));
        assertTrue(shown.toString(), shown.toString().contains("2 litres"));
    }

    private static String texts(View view) {
        // A TextView ends the recursion. ViewGroups contribute their children's texts depth first,
        // and any other view contributes an empty string.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) sb.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }
}
