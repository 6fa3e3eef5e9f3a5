package com.symezo.android.jobs.help;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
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

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * J-HLP-3: the tips the service set for the Lists screen show on top of the lists, one at a
 * time; closing one shows the next and deletes it on the server. The stand-in server has no route
 * to set tips (its staff does that), so the test puts them in its store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class})
public class HelpTipsTest {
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
    public void tips() throws Exception {
        seed(server, "ann@example.com");
        Activity main = AuthFlow.signIn(AppHost.launch(), "ann@example.com", "secret1");
        tapDrawer(main, "Lists");
        View root = main.getWindow().getDecorView();
        assertNotNull(AppHost.describe(main), SettingsUi.find(root, "Drag a list to sort it"));
        assertNull(SettingsUi.find(root, "Share a list with a friend"));

        View tip = (View) SettingsUi.find(root, "Drag a list to sort it").getParent();
        while (tip.findViewById(2131820703) == null) tip = (View) tip.getParent();
        tip.findViewById(2131820703).performClick();
        AppHost.settle();
        assertNotNull(SettingsUi.find(root, "Share a list with a friend"));
        assertNull(SettingsUi.find(root, "Drag a list to sort it"));
        assertEquals(1, AppManager.getInstance().getApi().getAlerts().size());
    }

    private static void tapDrawer(Activity main, String text) {
        View row = SettingsUi.find(main.findViewById(R.id.drawer_list), text);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        AppHost.settle();
    }

    @SuppressWarnings("unchecked")
    private static void seed(StubServer server, String email) throws Exception {
        Object backend = field(server, "mBackend");
        JsonObject screen = new JsonObject();
        screen.addProperty("id", 5);
        screen.addProperty("name", "Lists");
        screen.addProperty("title", "Lists");
        ((JsonArray) field(backend, "mAlertScreens")).add(screen);
        // The tips wait for a user who signed up before.
        java.lang.reflect.Method newUser = backend.getClass().getDeclaredMethod("newUser", String.class);
        newUser.setAccessible(true);
        Object user = newUser.invoke(backend, email);
        Field password = user.getClass().getDeclaredField("password");
        password.setAccessible(true);
        password.set(user, "secret1");
        List<JsonObject> alerts = (List<JsonObject>) field(user, "alerts");
        alerts.add(alert(51, "Drag a list to sort it"));
        alerts.add(alert(52, "Share a list with a friend"));
    }

    private static JsonObject alert(long id, String title) {
        JsonObject alert = new JsonObject();
        alert.addProperty("id", id);
        alert.addProperty("alert_screen_id", 5);
        alert.addProperty("alert_type", "tip");
        alert.addProperty("title", title);
        alert.addProperty("text", title + ".");
        return alert;
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
