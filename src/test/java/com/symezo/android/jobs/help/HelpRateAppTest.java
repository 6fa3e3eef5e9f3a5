/*
 * Checks the rating prompt. After sign-up the test browses drawer screens until the dialog shows,
 * then taps Later. Four more screens must not bring the dialog back. Moving the stored show time
 * into the past makes the next screen ask again. Tapping Rate now must start the store page, after
 * which four screens pass without a prompt. browseUntilAsked is the shared driver and returns
 * whether the dialog appeared within its step limit.
 */
package com.symezo.android.jobs.help;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.symezo.android.AppHost;
import com.symezo.android.AuthFlow;
import com.symezo.android.R;
import com.symezo.android.jobs.settings.SettingsUi;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J-HLP-4: after enough screens the app asks for a rating; Later postpones it by days, Rate now
 * opens the store page and it never asks again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class})
public class HelpRateAppTest {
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
    public void rateApp() {
        Activity main = AuthFlow.signUp(AppHost.launch(), "ann@example.com", "secret1");
        // The prompt must appear within 20 screen changes after sign-up.
        assertTrue(browseUntilAsked(main, 20));
        SettingsUi.tapDialog(main, R.id.item_bar_button);
        // An empty dialog description means no dialog is left open.
        assertEquals("", SettingsUi.describeDialog(main));
        assertFalse(browseUntilAsked(main, 4));

        // Five days on, the next screen asks again.
        main.getSharedPreferences(main.getPackageName(), Context.MODE_PRIVATE).edit()
                .putLong("RATE_APP_SHOW_TIME", System.currentTimeMillis() - 1000).commit();
        assertTrue(browseUntilAsked(main, 1));
        SettingsUi.dialogView(main, R.id.okTextView).performClick();
        // peekNextStartedActivity reads the started intent without consuming it.
        Intent store = shadowOf(main).peekNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.symezo.android", store.getDataString());
        AppHost.settle();
        // After Rate now, four more screens must pass without the prompt.
        assertFalse(browseUntilAsked(main, 4));
    }

    /** Opens the drawer's Priorities and Lists in turn until the rating dialog shows, at most n times. */
    private static boolean browseUntilAsked(Activity main, int n) {
        RecyclerView drawer = (RecyclerView) main.findViewById(R.id.drawer_list);
        for (int i = 0; i < n; i++) {
            // Scrolling to the top and forcing a measure and layout at the drawer's current size
            // binds its rows, so the text search can find them.
            drawer.scrollToPosition(0);
            drawer.measure(View.MeasureSpec.makeMeasureSpec(drawer.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(drawer.getHeight(), View.MeasureSpec.EXACTLY));
            drawer.layout(drawer.getLeft(), drawer.getTop(), drawer.getRight(), drawer.getBottom());
            // Even steps open Priorities and odd steps open Lists, so every step changes the
            // screen.
            View row = SettingsUi.find(drawer, i % 2 == 0 ? "Priorities" : "Lists");
            if (row == null) throw new AssertionError("step " + i + ": " + AppHost.describe(main));
            while (!row.hasOnClickListeners()) row = (View) row.getParent();
            row.performClick();
            AppHost.settle();
            // Checked after each settle, so the return reports the first step on which the dialog
            // showed.
            if (SettingsUi.describeDialog(main).contains("Rate Symezo")) return true;
        }
        return false;
    }
}
