package com.symezo.android.jobs.sync;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.symezo.android.App;
import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.account.SymezoAccount;
import com.symezo.android.ui.activities.MainActivity;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * J-SYNC-3: the app is updated over an installed v1, which left its preferences (current_user_id) and
 * its sprinkles.db with the signed-in user. On the first start the app makes the account from that
 * user, syncs, wipes the v1 data and opens its main screen.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class}, qualifiers = "w411dp-h891dp",
        application = SyncUpgradeV1Test.V1Installed.class)
public class SyncUpgradeV1Test {
    private StubServer server;
    /** What v1 left on the device: its users row, written before the updated app first starts. */
    static ContentValues sV1User;

    /** The updated app, started over the files of an installed v1. */
    public static class V1Installed extends App {
        @Override
        public void onCreate() {
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getDatabasePath("sprinkles.db"), null);
            db.execSQL("CREATE TABLE users (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, user_token TEXT, email TEXT,"
                    + " avatar TEXT, first_name TEXT, last_name TEXT, account_type INTEGER, account_expired INTEGER,"
                    + " space_total INTEGER, space_used INTEGER, inbox_id INTEGER, items_id INTEGER, trash_id INTEGER)");
            if (sV1User != null) db.insert("users", null, sV1User);
            db.close();
            // v1 kept 0 here once its user had signed out.
            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit()
                    .putLong("current_user_id", sV1User == null ? 0 : sV1User.getAsLong("user_id")).commit();
            super.onCreate();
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
    public void v1UserBecomesTheAccountAndOldDataIsWiped() throws Exception {
        // The user signed up with v1, which kept the server's token and profile in sprinkles.db.
        JsonObject signUp = post("/auth/signup", "email", "ann@example.com", "password", "secret1");
        JsonObject profile = signUp.getAsJsonObject("profile");
        sV1User = new ContentValues();
        sV1User.put("user_id", profile.get("id").getAsLong());
        sV1User.put("user_token", signUp.get("hash").getAsString());
        sV1User.put("email", "ann@example.com");
        sV1User.put("first_name", "Ann ");
        sV1User.put("last_name", "Lee");
        sV1User.put("account_type", 0);
        sV1User.put("account_expired", 0);
        sV1User.put("space_total", 100);
        sV1User.put("space_used", 40);

        Activity screen = AppHost.launch();
        for (int i = 0; i < 30 && !(screen instanceof MainActivity); i++) screen = AppHost.settle();
        assertTrue(AppHost.describe(screen), screen instanceof MainActivity);

        Context app = RuntimeEnvironment.getApplication();
        SymezoAccount account = AppManager.getInstance().getAccount();
        assertTrue(account.isAuthenticated());
        assertEquals("ann@example.com", account.getEmail());
        assertEquals(profile.get("id").getAsLong(), account.getUserId());
        assertEquals(signUp.get("hash").getAsString(), account.getAuthToken());
        assertEquals("Ann Lee", AccountManager.get(app).getUserData(account.getAndroidAccount(), "com.symezo.android.USER_NAME_EXTRA"));
        // The first sync brought the roots down; the v1 data is gone.
        assertTrue(account.getInboxId() > 0);
        assertTrue(account.getLastSyncTime() > 0);
        assertFalse(app.getDatabasePath("sprinkles.db").exists());
        assertFalse(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).contains("current_user_id"));
    }

    /** A form POST to the server's API, as v1 made it. */
    private JsonObject post(String path, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/api/2" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return new JsonParser().parse(s.useDelimiter("\\A").next()).getAsJsonObject();
        }
    }
}
