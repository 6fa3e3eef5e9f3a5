/*
 * Checks the Inbox and Prioritized widgets as a launcher would host them. place() creates a widget
 * and delivers the update broadcast. factory() then binds the widget's list service with the
 * adapter intent its views carry, and rows are read back by inflating each RemoteViews. The
 * Launcher shadow records each widget's last RemoteViews. When the app calls
 * notifyAppWidgetViewDataChanged, the shadow calls onDataSetChanged on the factory registered for
 * that widget, which is how a note saved later reaches rows already bound. Both maps in Launcher
 * are static, so every test that installs this shadow shares them.
 */
package com.symezo.android.jobs.widgets;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.api.SymezoApiImpl;
import com.symezo.android.service.widgets.InboxItemsService;
import com.symezo.android.service.widgets.PrioritizedViewsService;
import com.symezo.android.ui.activities.MainActivity;
import com.symezo.android.widgets.InboxWidget;
import com.symezo.android.widgets.PrioritizedWidget;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.symezo.android.jobs.sync.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J-WDG-1, J-WDG-2 and J-WDG-4: the Inbox and Prioritized widgets as a launcher places them, their
 * rows from the app's data through the list services' factories, their "+" button, and their
 * refresh when the app's items change.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class, WidgetsListsTest.Launcher.class}, qualifiers = "w411dp-h891dp")
public class WidgetsListsTest {
    private StubServer server;

    /** The launcher's part of notifyAppWidgetViewDataChanged: the list with that view id reloads. */
    @Implements(AppWidgetManager.class)
    public static class Launcher extends ShadowAppWidgetManager {
        /**
         * Widget id to the factory bound by factory(). Only widgets with an entry here get
         * onDataSetChanged on a data-change notification.
         */
        static final Map<Integer, RemoteViewsService.RemoteViewsFactory> FACTORIES = new HashMap<>();
        /**
         * Widget id to the RemoteViews last passed to updateAppWidget; a later update for the same
         * id replaces the entry. adapterIntent reads from here.
         */
        static final Map<Integer, RemoteViews> VIEWS = new HashMap<>();

        @Implementation
        @Override
        protected void updateAppWidget(int appWidgetId, RemoteViews views) {
            VIEWS.put(appWidgetId, views);
            // The parent still stores the views, so getViewFor goes on rendering what the widget
            // last received.
            super.updateAppWidget(appWidgetId, views);
        }

        /** The intent the widget's last views gave its list adapter, as the launcher binds it. */
        static Intent adapterIntent(int appWidgetId) throws IllegalAccessException {
            // Walks the RemoteViews' private action list and returns the first Intent-typed field
            // whose intent has a component. Intents without a component are passed over. If no
            // action holds one, the AssertionError below is thrown.
            for (Object action : (List<?>) ReflectionHelpers.getField(VIEWS.get(appWidgetId), "mActions")) {
                for (java.lang.reflect.Field field : action.getClass().getDeclaredFields()) {
                    if (field.getType() != Intent.class) continue;
                    // The action classes' fields are not public, so each one is made accessible
                    // before it is read.
                    field.setAccessible(true);
                    Intent intent = (Intent) field.get(action);
                    if (intent != null && intent.getComponent() != null) return intent;
                }
            }
            throw new AssertionError("no list adapter on widget " + appWidgetId);
        }

        @Implementation
        protected void notifyAppWidgetViewDataChanged(int[] appWidgetIds, int viewId) {
            for (int id : appWidgetIds) {
                View widget = getViewFor(id);
                // A widget is refreshed only if it renders a view, that view contains the given
                // list id, and a factory was bound for it. A list id absent from a widget's layout
                // therefore leaves that widget's factory alone.
                if (widget != null && widget.findViewById(viewId) != null && FACTORIES.containsKey(id)) {
                    FACTORIES.get(id).onDataSetChanged();
                }
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void inboxAndPrioritizedWidgetsListAddAndRefresh() throws Exception {
        signedIn("ann@example.com");
        SymezoApiImpl other = otherDevice();
        long inbox = rootServerId(other, "inbox");
        seed(other, "Call Bob", inbox, false);
        seed(other, "Pay rent", inbox, true);
        // Both notes are made on the server and synced down before any widget is placed, so the
        // first rows already include them.
        sync();

        Context context = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int inboxWidget = place(widgets, InboxWidget.class, R.layout.layout_widget_inbox);
        int prioritizedWidget = place(widgets, PrioritizedWidget.class, R.layout.widget_prioritized);

        RemoteViewsService.RemoteViewsFactory inboxRows = factory(widgets, inboxWidget, R.id.lst_items, InboxItemsService.class);
        RemoteViewsService.RemoteViewsFactory prioritizedRows = factory(widgets, prioritizedWidget, R.id.list, PrioritizedViewsService.class);
        // Inbox rows are sorted before comparing, since their order is not part of the check. The
        // Prioritized list must hold only the note seeded with the flag set.
        assertEquals(listOf("Call Bob", "Pay rent"), sorted(names(inboxRows)));
        assertEquals(listOf("Pay rent"), names(prioritizedRows));

        // J-WDG-4: a note saved in the app shows in the inbox widget without a new placement.
        note("Buy milk", "2 litres", AppManager.getInstance().getAccount().getInboxId());
        AppHost.settle();
        // No placement or rebind happens in between, so the same factory listing three names shows
        // the refresh came through Launcher.notifyAppWidgetViewDataChanged.
        assertEquals(listOf("Buy milk", "Call Bob", "Pay rent"), sorted(names(inboxRows)));

        // "+" opens the app on a new note in the inbox.
        widgets.getViewFor(inboxWidget).findViewById(R.id.img_create).performClick();
        Activity screen = AppHost.settle();
        assertTrue(AppHost.describe(screen), screen instanceof com.symezo.android.ui.activities.ItemActivity);
    }

    /** Places the widget and hands its provider the update broadcast the launcher sends. */
    private static int place(ShadowAppWidgetManager widgets, Class<? extends AppWidgetProvider> provider, int layout) {
        int id = widgets.createWidget(provider, layout);
        Context context = RuntimeEnvironment.getApplication();
        // The provider gets the update broadcast for this one id. Settling afterwards lets any
        // work it starts finish before the id is returned.
        widgets.getAppWidgetProviderFor(id).onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setClass(context, provider).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        AppHost.settle();
        return id;
    }

    /** Binds the list's service with the intent the widget gave its list, as the launcher does. */
    private static RemoteViewsService.RemoteViewsFactory factory(ShadowAppWidgetManager widgets, int widget, int listId,
                                                                 Class<? extends RemoteViewsService> service) throws Exception {
        // Fails early if the widget's rendered layout has no view with the list id, and prints the
        // whole view tree in the message.
        assertTrue(tree(widgets.getViewFor(widget)), widgets.getViewFor(widget).findViewById(listId) != null);
        Intent intent = Launcher.adapterIntent(widget);
        assertEquals(service.getName(), intent.getComponent().getClassName());
        // Builds the service with the widget's own adapter intent and creates the factory. The
        // factory is then registered so later data-change notifications reach it.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(service, intent).create().get().onGetViewFactory(intent);
        factory.onCreate();
        Launcher.FACTORIES.put(widget, factory);
        return factory;
    }

    private static List<String> names(RemoteViewsService.RemoteViewsFactory factory) {
        List<String> names = new ArrayList<>();
        Context context = RuntimeEnvironment.getApplication();
        for (int i = 0; i < factory.getCount(); i++) {
            // Each row is inflated with a null parent and its item_name text is read. A row layout
            // without that id would throw a NullPointerException here.
            View row = factory.getViewAt(i).apply(context, null);
            names.add(((TextView) row.findViewById(R.id.item_name)).getText().toString());
        }
        return names;
    }

    private static String tree(View view) {
        // Renders a tree as SimpleName#id with each child followed by a comma inside brackets,
        // used only in assertion messages. A null view prints as null.
        StringBuilder sb = new StringBuilder(view == null ? "null" : view.getClass().getSimpleName() + "#" + view.getId());
        if (view instanceof android.view.ViewGroup) {
            sb.append('[');
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) sb.append(tree(((android.view.ViewGroup) view).getChildAt(i))).append(',');
            sb.append(']');
        }
        return sb.toString();
    }

    private static List<String> sorted(List<String> names) {
        // Sorts in place and returns the same list, so the caller's list is reordered as well.
        java.util.Collections.sort(names);
        return names;
    }

    private static List<String> listOf(String... names) {
        // Arrays.asList returns a fixed-size list, which equals any List holding the same elements
        // in the same order.
        return java.util.Arrays.asList(names);
    }
}
