package com.symezo.android.jobs.items;

import android.app.Activity;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.AuthFlow;
import com.symezo.android.api.models.ItemModel;
import com.symezo.android.db.rows.ItemRow;
import com.symezo.android.ui.activities.MainActivity;
import com.symezo.android.ui.dialogs.BaseDialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/** Steps the J-ITEM-10..18 tests share: sign-up, items from another device through sync, rows, taps. */
public final class ItemSteps {

    private ItemSteps() {
    }

    static Activity signUp() {
        Activity screen = AuthFlow.signUp(AppHost.launch(), "bob@example.com", "secret1");
        // The sign-up answers on a background thread: wait for the main screen on a busy machine.
        for (int i = 0; i < 40 && !(screen instanceof MainActivity); i++) screen = AppHost.settle();
        return screen;
    }

    /** Runs a sync now (replacing any pending delayed one), and lets the app settle. */
    static Activity sync() {
        return com.symezo.android.jobs.sync.JobSteps.sync();
    }

    /** An item made on the server (as from another device) under a local parent, then synced down. */
    static ItemRow seed(String name, int type, long parentLocalId) {
        long now = System.currentTimeMillis();
        ItemModel model = AppManager.getInstance().getApi().createItem(name, name, row(parentLocalId).getServerId(),
                now, type, 0, 0, null, 0, now, 0, 0xff2196f3, false, false);
        sync();
        return byServerId(model.id);
    }

    static ItemRow row(long localId) {
        return read(AppManager.getInstance().getUIDataProvider().getItemByLocalId(localId));
    }

    static ItemRow byServerId(long serverId) {
        return read(AppManager.getInstance().getUIDataProvider().getItemByServerId(serverId));
    }

    private static ItemRow read(Cursor cursor) {
        return AppManager.getInstance().getReaderFactory().reader(ItemRow.class).first(cursor);
    }

    static long lists() {
        return AppManager.getInstance().getAccount().getListsId();
    }

    static long inbox() {
        return AppManager.getInstance().getAccount().getInboxId();
    }

    static long trash() {
        return AppManager.getInstance().getAccount().getTrashId();
    }

    /** The first view under root showing exactly this text. */
    public static View text(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list row (a RecyclerView child) that shows the text. */
    public static View rowOf(Activity screen, String text) {
        View view = text(screen.getWindow().getDecorView(), text);
        while (view != null && !(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    /** Taps the text where a user would: on the nearest view around it that takes clicks. */
    static Activity tap(Activity screen, String text) {
        View view = text(screen.getWindow().getDecorView(), text);
        while (view != null && !view.hasOnClickListeners()) view = view.getParent() instanceof View ? (View) view.getParent() : null;
        if (view == null) throw new AssertionError("Nothing to tap at \"" + text + "\" on\n" + AppHost.describe(screen));
        view.performClick();
        return AppHost.settle();
    }

    /** The dialog on screen (the last one shown), or null. */
    static BaseDialogFragment dialog(Activity screen) {
        return dialog(((FragmentActivity) screen).getSupportFragmentManager());
    }

    private static BaseDialogFragment dialog(FragmentManager manager) {
        BaseDialogFragment found = null;
        for (Fragment f : manager.getFragments()) {
            if (f == null || !f.isAdded()) continue;
            if (f instanceof BaseDialogFragment) found = (BaseDialogFragment) f;
            BaseDialogFragment child = dialog(f.getChildFragmentManager());
            if (child != null) found = child;
        }
        return found;
    }

    /** Presses OK on the dialog on screen. */
    static Activity ok(Activity screen) {
        BaseDialogFragment d = dialog(screen);
        if (d == null) throw new AssertionError("No dialog on\n" + AppHost.describe(screen));
        d.okView.performClick();
        return AppHost.settle();
    }

    /** Picks a menu entry as a user does: from the toolbar that shows it, else from the options menu. */
    static Activity menu(Activity screen, int id) {
        Toolbar bar = toolbarWith(screen.getWindow().getDecorView(), id);
        if (bar != null) {
            MenuItem item = bar.getMenu().findItem(id);
            if (!item.isVisible() || !item.isEnabled()) throw new AssertionError("Menu entry hidden: " + item.getTitle());
            ((MenuBuilder) bar.getMenu()).performItemAction(item, 0);
        } else {
            org.robolectric.Shadows.shadowOf(screen).clickMenuItem(id);
        }
        return AppHost.settle();
    }

    static Toolbar toolbarWith(View root, int id) {
        if (root instanceof Toolbar && ((Toolbar) root).getMenu().findItem(id) != null) return (Toolbar) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Toolbar found = toolbarWith(((ViewGroup) root).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens the popup menu of a menu view (overflow, row context, sort) and picks the entry. */
    public static Activity popup(Activity screen, View menuView, int id) {
        menuView.performClick();
        AppHost.settle();
        MenuBuilder menu = (MenuBuilder) field(menuView, "mMenuBuilder");
        if (menu == null) throw new AssertionError("No popup from " + menuView);
        MenuItem item = menu.findItem(id);
        if (item == null || !item.isVisible()) throw new AssertionError("Popup entry hidden: " + id);
        menu.performItemAction(item, 0);
        return AppHost.settle();
    }

    /** The context-menu button on the row that shows the text. */
    public static View contextOf(Activity screen, String text) {
        View row = rowOf(screen, text);
        View button = row.findViewById(com.symezo.android.R.id.listitem_context);
        return button != null ? button : row.findViewById(com.symezo.android.R.id.context);
    }

    static Object field(Object target, String name) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException ignored) {
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("No field " + name);
    }

    static <T extends Fragment> T fragment(Activity screen, Class<T> cls) {
        for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f) && f.isVisible()) return cls.cast(f);
        }
        return null;
    }

    /** Where each text stands on screen, top to bottom (-1 if absent). */
    static int at(Activity screen, String text) {
        return AppHost.describe(screen).indexOf("  " + text + "\n");
    }
}
