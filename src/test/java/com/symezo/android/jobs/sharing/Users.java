package com.symezo.android.jobs.sharing;

import android.database.Cursor;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.account.SymezoAccount;
import com.symezo.android.api.SymezoApiImpl;
import com.symezo.android.api.models.ItemModel;
import com.symezo.android.db.Contract;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

/** For the sharing and notification tests: a second user on the stand-in server, and items by name. */
public final class Users {

    private Users() {
    }

    /** Signs up another user through the app's API and returns an API that calls as that user. */
    public static SymezoApiImpl other(String email, String password) {
        final String token = AppManager.getInstance().getApi().registerNewUser(email, password).toBlocking().single().userToken;
        SymezoAccount account = (SymezoAccount) Proxy.newProxyInstance(SymezoAccount.class.getClassLoader(),
                new Class<?>[]{SymezoAccount.class}, (proxy, method, args) -> "getAuthToken".equals(method.getName()) ? token : null);
        return new SymezoApiImpl(account) {
        };
    }

    /** The server id of a root list ("inbox", "items", "trash") as the given API's user sees it. */
    public static long root(SymezoApiImpl api, String name) {
        for (ItemModel root : api.getRootItems()) if (name.equals(root.name)) return root.id;
        throw new AssertionError("no root " + name);
    }

    /** Creates a note (type 0) or list (type 1) on the server as the given API's user. */
    public static ItemModel create(SymezoApiImpl api, long parent, String name, String content, int type) {
        return api.createItem(name, content, parent, System.currentTimeMillis(), type, 0, 0, null, 0, 0, 0, 0xFF4CAF50, false, false);
    }

    /** Runs a sync of the signed-in user's account and waits until the app settles. */
    public static void sync() {
        com.symezo.android.jobs.sync.JobSteps.sync();
    }

    /** The local row id of the signed-in user's item with this name, or -1. */
    public static long localId(String name) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Contract.Items.CONTENT_URI,
                new String[]{Contract.Items._ID}, Contract.Items.NAME + "=?", new String[]{name}, null)) {
            return c != null && c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    /** One column of the signed-in user's item row with this name. */
    public static String column(String name, String column) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Contract.Items.CONTENT_URI,
                new String[]{column}, Contract.Items.NAME + "=?", new String[]{name}, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Opens the signed-in user's item with this name as its row does, and returns the item screen. */
    public static android.app.Activity open(android.app.Activity from, String name) {
        com.symezo.android.ui.activities.ItemActivity.open(from, Long.parseLong(column(name, Contract.Items.PARENT_ID)),
                localId(name), name, Integer.parseInt(column(name, Contract.Items.TYPE)), 0, 0L);
        return AppHost.settle();
    }

    /** The rows of the bottom sheet that the activity's screen shows, laid out. */
    public static android.support.v7.widget.RecyclerView sheet(android.app.Activity activity) {
        AppHost.settle();
        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            for (android.support.v4.app.Fragment c : f.getChildFragmentManager().getFragments()) {
                if (c instanceof android.support.v4.app.DialogFragment && ((android.support.v4.app.DialogFragment) c).getDialog() != null) {
                    return laidOut((android.support.v7.widget.RecyclerView) ((android.support.v4.app.DialogFragment) c).getDialog().findViewById(com.symezo.android.R.id.recycler_view));
                }
            }
        }
        throw new AssertionError("no bottom sheet");
    }

    public static <T extends android.view.View> T laidOut(T v) {
        v.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, v.getMeasuredHeight());
        return v;
    }

    /** The first view of this class under the given one, after laying it out. */
    public static <T> T find(android.view.View root, Class<T> cls) {
        if (cls.isInstance(root)) return cls.cast(root);
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) laidOut(root);
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the row that shows this text on the activity's screen, as a finger would (its nearest clickable parent). */
    public static boolean tap(android.app.Activity activity, String text) {
        android.view.View root = activity.getWindow().getDecorView();
        android.view.View hit = withText(root, text);
        for (android.view.View v = hit; v != null; v = v.getParent() instanceof android.view.View ? (android.view.View) v.getParent() : null) {
            if (v.isClickable()) return v.performClick();
        }
        return false;
    }

    private static android.view.View withText(android.view.View v, String text) {
        if (v.getVisibility() != android.view.View.VISIBLE) return null;
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View found = withText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens the signed-in user's list with this server id in the main screen, as its row does. */
    public static android.app.Activity openList(android.app.Activity from, long serverId) {
        long id;
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Contract.Items.CONTENT_URI,
                new String[]{Contract.Items._ID}, Contract.Items.SERVER_ID + "=?", new String[]{String.valueOf(serverId)}, null)) {
            c.moveToFirst();
            id = c.getLong(0);
        }
        com.symezo.android.ui.activities.MainActivity.open(from, 0, id, null, 1, 0, id);
        return AppHost.settle();
    }

    /** The row of a list that shows this text. */
    public static android.view.View rowWith(android.view.View list, String text) {
        android.view.ViewGroup rows = (android.view.ViewGroup) laidOut(list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (withText(rows.getChildAt(i), text) != null) return rows.getChildAt(i);
        }
        throw new AssertionError("no row with " + text);
    }

    /** The texts of the visible text views under v, one a line. */
    public static String texts(android.view.View v) {
        StringBuilder sb = new StringBuilder();
        if (v.getVisibility() != android.view.View.VISIBLE) return "";
        if (v instanceof android.widget.TextView) sb.append(((android.widget.TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}
