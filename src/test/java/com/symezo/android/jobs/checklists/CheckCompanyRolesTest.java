/*
 * Signs up, adds the company Acme on the server, refreshes, and checks that the company name
 * reached ProfileListsModel. It opens the roles screen from Settings and adds roles with the
 * floating button, which also saves the role typed before. A name repeated in different case is
 * refused with a toast, then renamed to Packer and saved, and the server must list the three roles
 * in order. Swiping Manager and confirming removes it from the server after the next sync and from
 * every row on the screen. The roles helper polls the server up to 40 times for the expected list.
 */
package com.symezo.android.jobs.checklists;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.symezo.android.AppHost;
import com.symezo.android.R;
import com.symezo.android.ui.activities.RolesActivity;
import com.symezo.android.ui.models.ProfileListsModel;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import com.symezo.android.jobs.settings.SettingsUi;

/** J-CMP-1: the company section and its roles, created and deleted in Settings, on the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class})
public class CheckCompanyRolesTest {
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
    public void companyRoles() throws Exception {
        Activity main = CheckSteps.signUp("ann@example.com");
        long company = server.addCompany("ann@example.com", "Acme");
        main = CheckSteps.refresh(main);
        assertEquals("Acme", ProfileListsModel.getInstance().getCompanyName());

        Activity roles = CheckSteps.tapPref(SettingsUi.openSettings(main), "ROLES_PREFERENCE_SCREEN");
        assertTrue(AppHost.describe(roles), roles instanceof RolesActivity);
        RecyclerView list = (RecyclerView) roles.findViewById(R.id.list);
        addRole(roles, list, "Manager");                // a new role goes on top; the FAB saves the one typed before
        addRole(roles, list, "Driver");
        // "manager" differs from "Manager" only in case, yet it must be refused, so the duplicate
        // check ignores case.
        addRole(roles, list, "manager");                // the same name twice: refused with a message
        roles.findViewById(R.id.float_button).performClick();
        AppHost.settle();
        assertEquals(roles.getString(R.string.error_role_already_exists), ShadowToast.getTextOfLatestToast());
        // The refused name stays in the top row; renaming that row to Packer lets the next save
        // succeed.
        name(list, 0, "Packer");
        save(roles);
        // The expected order is the order in which the three roles were saved.
        assertEquals(Arrays.asList("Manager", "Driver", "Packer"), roles(company, "Manager", "Driver", "Packer"));

        CheckSteps.swipe(roles, list, position(list, "Manager"));
        CheckSteps.tapDialog(roles, R.id.okTextView);
        CheckSteps.refresh(main);                       // the deletion reaches the server with the next sync
        assertEquals(Arrays.asList("Driver", "Packer"), roles(company, "Driver", "Packer"));
        // No row left on the screen may still show Manager.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            assertFalse("Manager".contentEquals(((EditText) CheckSteps.row(list, i).findViewById(R.id.roleEditText)).getText()));
        }
    }

    private static void addRole(Activity roles, RecyclerView list, String name) {
        // The count before the click lets the loop tell when the new row has appeared, waiting up
        // to 40 rounds of 100 ms.
        int before = list.getAdapter().getItemCount();
        roles.findViewById(R.id.float_button).performClick();
        for (int i = 0; i < 40 && list.getAdapter().getItemCount() == before; i++) {   // the typed role is saved on the server first
            CheckSteps.sleep(100);
            AppHost.settle();
        }
        // The new row sits at position 0, so the name is typed there.
        name(list, 0, name);
    }

    private static void name(RecyclerView list, int position, String name) {
        ((EditText) CheckSteps.row(list, position).findViewById(R.id.roleEditText)).setText(name);
        AppHost.settle();
    }

    private static int position(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            EditText text = (EditText) CheckSteps.row(list, i).findViewById(R.id.roleEditText);
            if (name.contentEquals(text.getText())) return i;
        }
        // Throws instead of returning -1, so that swipe is never given a position that does not
        // exist.
        throw new AssertionError("No role " + name);
    }

    /** The company's roles on the server, once the app's calls have reached it. */
    private List<String> roles(long company, String... expected) {
        // Stops only when the server's list equals the expected one in content and order. After 40
        // tries it returns whatever the server has, so the caller's assertEquals shows the actual
        // list.
        for (int i = 0; i < 40 && !server.roles(company).equals(Arrays.asList(expected)); i++) {
            CheckSteps.sleep(100);
            AppHost.settle();
        }
        return server.roles(company);
    }

    /** The add button saves the role being typed (and opens a new row). */
    private static void save(Activity roles) {
        roles.findViewById(R.id.float_button).performClick();
        AppHost.settle();
    }
}
