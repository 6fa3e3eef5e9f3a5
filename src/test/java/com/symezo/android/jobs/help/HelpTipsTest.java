/*
 * Runs one end-to-end check under Robolectric. It signs up, waits for the navigation drawer, has
 * the server hold three tips split between two screens, syncs, and opens the Trash screen from the
 * drawer. The private helpers search the live view tree depth-first, skipping anything not
 * visible. They settle the app again until the wanted text appears, because the tips arrive after
 * the screen opens. Closing the shown tip must bring up the next one and leave the server with the
 * other two tips.
 */
package com.symezo.android.jobs.help;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.AuthFlow;
import com.symezo.android.R;
import com.symezo.android.api.models.AlertModel;
import com.symezo.android.ui.views.TipView;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** J-HLP-3: the server's tips for the Trash show in it one at a time; closing one deletes it on the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class})
public class HelpTipsTest {
    // Holds the server started for the current test; stop() shuts it down after each test.
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void trashShowsItsTipsAndClosesThem() throws Exception {
        Activity main = AuthFlow.signUp(AppHost.launch(), "ann@example.com", "secret1");
        // Up to 40 settles until the drawer exists; main is replaced by each settle's result, so
        // later lookups use the screen that followed sign-up.
        for (int i = 0; i < 40 && main.findViewById(R.id.drawer_view) == null; i++) main = AppHost.settle();
        // A second screen with its own tip lets the test show that Trash displays only the tips
        // addressed to it.
        int trash = server.addAlertScreen("Trash", "Trash");
        int inbox = server.addAlertScreen("Inbox", "Inbox");
        // The first tip's id is kept to prove it is the one deleted on the server after it is
        // closed.
        long first = server.addAlert("ann@example.com", trash, "Empty it", "Items here can be restored.");
        server.addAlert("ann@example.com", trash, "Restore", "Drag an item back to a list.");
        server.addAlert("ann@example.com", inbox, "Inbox tip", "Not for the trash.");
        main = com.symezo.android.jobs.sync.JobSteps.sync();
        android.support.v7.widget.RecyclerView rows = main.findViewById(R.id.drawer_list);
        // Scrolls the drawer to its last row so the Trash row is laid out as a child; find only
        // walks attached views, so an unbound row would not be found.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        main = click(main.findViewById(R.id.drawer_view), "Trash");
        main = waitFor(main, "Empty it");
        assertNull(text(main.getWindow().getDecorView(), "Inbox tip"));

        // Closes the first visible tip view found depth-first, which is the one showing the first
        // tip.
        find(main.getWindow().getDecorView(), TipView.class).closeBtn.performClick();
        main = waitFor(main, "Restore");
        assertNull(text(main.getWindow().getDecorView(), "Empty it"));
        // Three tips were added and one closed, so two must remain, and neither may carry the
        // first tip's id.
        List<AlertModel> left = AppManager.getInstance().getApi().getAlerts();
        assertEquals(2, left.size());
        for (AlertModel alert : left) assertNotEquals(first, alert.id);
    }

    /** Settles until the text shows (the tips load on a background thread). */
    private static Activity waitFor(Activity screen, String text) throws InterruptedException {
        // At most 40 rounds of a 100 ms sleep plus a settle, about four seconds, giving the
        // background load time to finish before giving up.
        for (int i = 0; i < 40 && text(screen.getWindow().getDecorView(), text) == null; i++) {
            Thread.sleep(100);
            screen = AppHost.settle();
        }
        // On failure the message names the text sought and describes the current screen.
        assertNotNull("not on screen: " + text + "\n" + AppHost.describe(screen), text(screen.getWindow().getDecorView(), text));
        return screen;
    }

    private static Activity click(View root, String text) {
        View view = text(root, text);
        // Up to 10 settles while the text is missing; the search keeps using the given root view.
        for (int i = 0; i < 10 && view == null; i++, AppHost.settle()) view = text(root, text);
        if (view == null) throw new AssertionError("not on screen: " + text + "\n" + AppHost.describe(AppHost.top()));
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        return AppHost.settle();
    }

    private static View text(View root, String text) {
        // contentEquals compares characters, so styled or spanned text still matches the plain
        // string.
        return find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    private static <T extends View> T find(View root, Class<T> cls) {
        // Class.cast of null yields null, so a missing view comes back as null rather than
        // throwing.
        return cls.cast(find(root, cls::isInstance));
    }

    private static View find(View root, java.util.function.Predicate<View> match) {
        // Views that are invisible or gone, together with their whole subtrees, are skipped, so
        // hidden tips never match.
        if (root.getVisibility() != View.VISIBLE) return null;
        // Pre-order search: a parent is tested before its children, and the first match in child
        // order wins.
        if (match.test(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }
}
