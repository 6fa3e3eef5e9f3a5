package com.symezo.android;

import android.app.Activity;

import com.symezo.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start (README, "Start"): the stand-in server, then the launcher activity as a launch
 * from the home screen. It prints what the first screen shows and saves target/start.png. With
 * -Dstart.account=EMAIL:PASSWORD it signs up through the sign-in screen, runs the first sync and
 * shows the main screen (target/start-main.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class}, qualifiers = "w411dp-h891dp-xxhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        StubServer server = AppHost.startServer();
        try {
            Activity screen = AppHost.launch();
            show(screen, "start.png");
            String account = System.getProperty("start.account", "");
            if (account.contains(":")) {
                String email = account.substring(0, account.indexOf(':'));
                String password = account.substring(account.indexOf(':') + 1);
                show(AuthFlow.signUp(screen, email, password), "start-main.png");
            }
        } finally {
            server.stop();
        }
    }

    private static void show(Activity screen, String png) throws Exception {
        System.out.println(AppHost.describe(screen));
        File file = new File(System.getProperty("start.dir", "target"), png);
        AppHost.screenshot(screen, file);
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
