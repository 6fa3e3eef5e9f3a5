/*
 * Drives the app end to end under Robolectric against a stub server. It signs up, builds a GDL
 * with two rows, and opens one row's details. From there it follows the sub-checklist row into a
 * new list, types two checks, backs out twice, and saves and syncs. It then reads the server's
 * items to confirm that one item hangs under the row and holds exactly those two names. The
 * recursive recycler and toolbar finders are package-visible, so the template tests reuse the
 * recycler search on dialog windows.
 */
package com.symezo.android.jobs.checklists;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.symezo.android.AppHost;
import com.symezo.android.R;
import com.symezo.android.api.models.ItemModel;
import com.symezo.android.ui.activities.CheckItemActivity;
import com.symezo.android.ui.activities.CheckListActivity;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J-CHK-2: a GDL row's details, its sub-checklist row, two checks typed in, back, saved and synced. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class})
public class CheckSubChecklistTest {
    private StubServer server;

    // A fresh stub server starts before each test and is stopped after it, so no server data
    // carries from one test to the next.
    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void subChecklist() throws Exception {
        Activity main = CheckSteps.signUpWithGdl(server, "ann@example.com");
        Activity list = CheckSteps.newGdl(main, "Camping", "Tent", "Stove");
        Activity details = CheckSteps.openDetails(list, "Tent");
        assertTrue(AppHost.describe(details), details instanceof CheckItemActivity);

        RecyclerView props = (RecyclerView) details.findViewById(R.id.recycler);
        // Every row whose adapter view type is 14 gets a click; the following settle returns
        // whatever screen ends on top, and the next assertion requires it to be a checklist
        // screen.
        for (int i = 0; i < props.getAdapter().getItemCount(); i++) {
            if (props.getAdapter().getItemViewType(i) == 14) CheckSteps.row(props, i).performClick();
        }
        Activity sub = AppHost.settle();
        assertTrue(AppHost.describe(sub), sub instanceof CheckListActivity);
        RecyclerView checks = recycler(sub.getWindow().getDecorView());
        for (String check : new String[]{"Pegs", "Poles"}) {         // a new list starts with no rows
            // Each pass finds the row holding the add-check view and clicks it. It settles so the
            // adapter gains the new row, then writes the name into the second-to-last row, which
            // is where the test expects the new check to land.
            CheckSteps.row(checks, CheckSteps.positionWith(checks, R.id.newCheckItemView)).findViewById(R.id.newCheckItemView).performClick();
            AppHost.settle();
            ((TextView) CheckSteps.row(checks, checks.getAdapter().getItemCount() - 2).findViewById(R.id.text)).setText(check);
        }
        back(sub);                                                    // the toolbar's back returns the list
        details = AppHost.settle();
        assertTrue(AppHost.describe(details), details instanceof CheckItemActivity);
        // Leaving the details screen returns to the parent GDL, which saveAndSync then saves and
        // pushes to the server.
        details.onBackPressed();
        list = AppHost.settle();
        CheckSteps.saveAndSync(list);

        ItemModel tent = CheckSteps.onServer("Tent");
        ItemModel subList = null;
        // One snapshot of the server's items serves both scans, so the parent and its children
        // come from the same read.
        ItemModel[] all = CheckSteps.api().getUpdates(-1L, 500, 0).items;
        // If more than one item has the row as parent, the last one seen in the array wins.
        for (ItemModel item : all) if (item.parentId == tent.id) subList = item;
        assertTrue("the sub-checklist reached the server", subList != null);
        List<String> names = new ArrayList<>();
        for (ItemModel item : all) if (item.parentId == subList.id) names.add(item.name);
        // Sorting makes the check independent of server order; a duplicated or extra name still
        // fails the equality.
        Collections.sort(names);
        assertEquals(Arrays.asList("Pegs", "Poles"), names);
    }

    // Clicks every ImageButton that is a direct child of the first toolbar found; a screen without
    // a toolbar throws a NullPointerException here.
    private static void back(Activity activity) {
        Toolbar toolbar = toolbar(activity.getWindow().getDecorView());
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
    }

    // Depth-first search in child order. It returns the view itself when that view is a
    // RecyclerView, otherwise the first match among its descendants, or null when there is none.
    static RecyclerView recycler(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = recycler(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    // Same depth-first search as recycler, but for the first Toolbar, with null when there is
    // none.
    static Toolbar toolbar(View view) {
        if (view instanceof Toolbar) return (Toolbar) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Toolbar found = toolbar(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
