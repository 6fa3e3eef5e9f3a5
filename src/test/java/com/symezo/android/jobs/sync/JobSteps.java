package com.symezo.android.jobs.sync;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.AuthFlow;
import com.symezo.android.account.SymezoAccount;
import com.symezo.android.api.SymezoApiImpl;
import com.symezo.android.api.models.ItemModel;
import com.symezo.android.db.Contract;
import com.symezo.android.managers.ItemManager;
import com.symezo.android.ui.activities.MainActivity;
import com.symezo.android.ui.models.ItemViewModel;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/** Steps the search, widget, sync, wear and billing job tests share: sign up, act, read back. */
public final class JobSteps {

    private JobSteps() {
    }

    /** Signs up through the auth screen and waits for the main screen after the first sync. */
    public static Activity signedIn(String email) {
        Activity screen = AuthFlow.signUp(AppHost.launch(), email, "secret1");
        for (int i = 0; i < 30 && !(screen instanceof MainActivity); i++) screen = AppHost.settle();
        if (!(screen instanceof MainActivity)) throw new AssertionError("not signed in: " + AppHost.describe(screen));
        return screen;
    }

    /** Requests a sync as the app does and waits until a sync has run to its end. */
    public static Activity sync() {
        int done = AppHost.Syncs.sFinished.get();
        AppManager.getInstance().getAccount().requestSync(0L);
        return AppHost.settleUntil(() -> AppHost.Syncs.sFinished.get() > done && !android.content.ContentResolver.isSyncActive(null, null));
    }

    /** The server API as another device of the same user sees it (its own session, same token). */
    public static SymezoApiImpl otherDevice() {
        return session(AppManager.getInstance().getAccount().getAuthToken());
    }

    /** A server session of its own with this token (null: signed out). */
    public static SymezoApiImpl session(final String token) {
        SymezoAccount account = (SymezoAccount) Proxy.newProxyInstance(SymezoAccount.class.getClassLoader(),
                new Class[]{SymezoAccount.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if ("getAuthToken".equals(method.getName())) return token;
                        Class<?> type = method.getReturnType();
                        return type == boolean.class ? Boolean.FALSE : type == long.class ? 0L : type == int.class ? 0 : null;
                    }
                });
        return new SymezoApiImpl(account) {
        };
    }

    public static long rootServerId(SymezoApiImpl api, String name) {
        for (ItemModel root : api.getRootItems()) if (name.equals(root.name)) return root.id;
        throw new AssertionError("no root " + name);
    }

    /** An item as another device puts it on the server. */
    public static ItemModel seed(SymezoApiImpl api, String name, long parentServerId, boolean prioritized) {
        long now = System.currentTimeMillis();
        return api.createItem(name, name + " text", parentServerId, now, 0, 1, 0, null, prioritized ? 1 : 0,
                prioritized ? now : 0, 0, 0xff2196f3, false, false);
    }

    public static ItemModel onServer(SymezoApiImpl api, String name) {
        for (ItemModel item : api.getUpdates(-1L, 500, 0).items) if (name.equals(item.name)) return item;
        return null;
    }

    /** A note saved through the app's ItemManager, as the editor saves it, without a sync yet. */
    public static long note(String title, String content, long parentId) {
        ItemViewModel model = new ItemViewModel();
        model.setId(-1);
        model.setItemNew(true);
        model.setColor(ItemManager.getDefaultColor());
        model.setTitle(title);
        model.setName(title);
        model.setContent(content);
        model.setParentId(parentId);
        model.setType(0);
        model.setCreatedAt(System.currentTimeMillis());
        return ItemManager.save(model, false, false).getId();
    }

    /** The local row of the item with this name, or null. */
    public static ContentValues local(String name) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Contract.Items.CONTENT_URI, null,
                Contract.Items.NAME + "=?", new String[]{name}, null);
        try {
            if (c == null || !c.moveToFirst()) return null;
            ContentValues values = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(c, values);
            return values;
        } finally {
            if (c != null) c.close();
        }
    }

    /** Taps the view that shows this text, or the nearest clickable view around it. */
    public static void click(Activity activity, String text) {
        android.view.View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("not on screen: " + text + "\n" + AppHost.describe(activity));
        while (!view.isClickable() && view.getParent() instanceof android.view.View) view = (android.view.View) view.getParent();
        view.performClick();
        AppHost.settle();
    }

    private static android.view.View find(android.view.View root, String text) {
        if (root.getVisibility() != android.view.View.VISIBLE) return null;
        if (root instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) root).getText())) return root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
