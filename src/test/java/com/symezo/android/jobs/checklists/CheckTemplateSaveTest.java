/*
 * Checks "Save as template" from a GDL's overflow menu. The test builds and syncs a GDL, reopens
 * it from the drawer, and reads the popup's menu by reflection to confirm the template item is
 * visible and fire it. It checks that the app returns to a single main screen carrying the
 * expected item extra. It then syncs and counts server items by name, expecting one template and
 * one GDL that is not a template.
 */
package com.symezo.android.jobs.checklists;

import android.app.Activity;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;

import com.symezo.android.AppHost;
import com.symezo.android.R;
import com.symezo.android.api.models.ItemModel;
import com.symezo.android.ui.activities.MainActivity;
import com.symezo.android.ui.views.PopupMenuView;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import com.symezo.android.jobs.settings.SettingsUi;

/** J-TPL-2: a GDL saved as a template from its menu; the home screen shows the templates. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class})
public class CheckTemplateSaveTest {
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
    public void saveAsTemplate() throws Exception {
        Activity main = CheckSteps.signUpWithGdl(server, "ann@example.com");
        Activity list = CheckSteps.newGdl(main, "Onboarding", "Laptop", "Badge");
        // saveAndSync returns the main screen, from which the drawer's GDL list and then the new
        // GDL are opened by their text.
        main = CheckSteps.saveAndSync(list);
        main = SettingsUi.tapText(main, "Group do-lists");            // the drawer's GDL row
        list = SettingsUi.tapText(main, "Onboarding");
        PopupMenuView overflow = CheckSteps.itemFragment(list).overflowMenu;
        overflow.performClick();
        AppHost.settle();
        // The popup keeps its menu in the private field mMenuBuilder; reading it by reflection
        // lets the test check visibility and fire the item without showing the popup, and renaming
        // that field breaks this step.
        Field field = PopupMenuView.class.getDeclaredField("mMenuBuilder");
        field.setAccessible(true);
        MenuBuilder menu = (MenuBuilder) field.get(overflow);
        MenuItem template = menu.findItem(R.id.template);
        assertTrue("a GDL offers Save as template", template.isVisible());
        // performItemAction runs the item as if tapped, with no extra flags.
        menu.performItemAction(template, 0);
        Activity home = AppHost.settle();
        assertTrue(AppHost.describe(home), home instanceof MainActivity);
        // The intent must carry -103 as the item id; the default of 0 would mean the extra is
        // missing.
        assertEquals(-103L, home.getIntent().getLongExtra("com.symezo.android.Extra.ITEM_ID_EXTRA", 0));
        assertTrue("the main screen below ends (FLAG_ACTIVITY_CLEAR_TOP): one main screen", main.isDestroyed());

        com.symezo.android.jobs.sync.JobSteps.sync();
        int templates = 0, gdls = 0;                                  // the template is a copy; the GDL stays
        for (ItemModel item : CheckSteps.api().getUpdates(-1L, 500, 0).items) {
            if ("Onboarding".equals(item.name) && item.template) templates++;
            // The enhanced flag together with a non-template flag separates the GDL from its
            // template copy, which shares its name.
            if ("Onboarding".equals(item.name) && !item.template && item.enhanced) gdls++;
        }
        assertEquals(1, templates);
        assertEquals(1, gdls);
    }
}
