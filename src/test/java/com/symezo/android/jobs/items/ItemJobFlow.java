/*
 * Static steps shared by the item job tests. Seeding and reading back go through the API client of
 * the account AppManager holds, so signedIn must run first. Screen steps walk the live view tree
 * depth-first, skipping hidden subtrees, and tap what they find. They return what AppHost.settle
 * returns. Toolbar menus and the add button's popup are driven directly, with the popup reached by
 * reflection.
 */
package com.symezo.android.jobs.items;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.AuthFlow;
import com.symezo.android.R;
import com.symezo.android.api.SymezoApiImpl;
import com.symezo.android.api.models.ItemModel;
import com.symezo.android.ui.views.FloatButton;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import static com.symezo.android.jobs.sync.JobSteps.local;

/** What the item and navigation job tests do as a user: sign up, seed, tap, read back. */
final class ItemJobFlow {

    /**
     * Not instantiable; only the static steps are used.
     */
    private ItemJobFlow() {
    }

    static Activity signedIn() {
        return AuthFlow.signUp(AppHost.launch(), "ann@example.com", "secret1");
    }

    /**
     * Built for the account that AppManager currently holds.
     */
    static SymezoApiImpl api() {
        return SymezoApiImpl.getInstance(AppManager.getInstance().getAccount());
    }

    static long rootServerId(String name) {
        // Returns the id of the first root with that name, and fails the test if no root has it.
        for (ItemModel root : api().getRootItems()) if (name.equals(root.name)) return root.id;
        throw new AssertionError("no root " + name);
    }

    /** Puts an item on the server, as another device of the same user would. */
    static ItemModel seed(String name, String content, int type, long parentServerId, boolean prioritized) {
        // now stamps the item and, for a prioritized item, also sets its priority time; otherwise
        // both priority values are 0.
        long now = System.currentTimeMillis();
        // Every seeded item gets the colour 0xff2196f3, which the colour test expects on untouched
        // items.
        return api().createItem(name, content, parentServerId, now, type, 1, 0, null, prioritized ? 1 : 0,
                prioritized ? now : 0, 0, 0xff2196f3, false, false);
    }

    static Activity sync() {
        return com.symezo.android.jobs.sync.JobSteps.sync();
    }

    static ItemModel onServer(String name) {
        // Returns the first item with that name among those getUpdates(-1L, 500, 0) returns, or
        // null when none matches, so callers can poll on it.
        for (ItemModel item : api().getUpdates(-1L, 500, 0).items) if (name.equals(item.name)) return item;
        return null;
    }

    static Fragment fragment(Activity activity, int container) {
        // Returns the fragment in the given container, or null; the activity must be a
        // FragmentActivity or the cast fails.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(container);
    }

    static TextView findText(View root, String text) {
        // Views that are invisible or gone are skipped, together with their subtrees.
        if (root.getVisibility() != View.VISIBLE) return null;
        // Needs an exact character match on the text; the first match in depth-first order wins.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (root.getVisibility() != View.VISIBLE) return null;
        // The root itself can match, and Class.cast keeps the result typed.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The window of the dialog fragment or dialog shown last. */
    static View dialog(Activity activity) {
        // A showing DialogFragment dialog is preferred, the first found in the manager's list;
        // only when none is showing does Robolectric's latest plain dialog count.
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) {
                return ((DialogFragment) f).getDialog().getWindow().getDecorView();
            }
        }
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails with a screen description when no dialog is showing.
        if (d == null || !d.isShowing()) throw new AssertionError("no dialog on " + AppHost.describe(activity));
        return d.getWindow().getDecorView();
    }

    /** Taps an item of the screen's toolbar menu, as its action or overflow row. */
    static Activity menu(Activity screen, int id) {
        Toolbar toolbar = find(screen.getWindow().getDecorView(), Toolbar.class);
        // Runs the item's action by id, whether it sits in the bar or the overflow, without
        // opening any menu.
        toolbar.getMenu().performIdentifierAction(id, 0);
        return AppHost.settle();
    }

    /** The view showing the text, once the app has shown it (loaders may deliver after a settle). */
    static TextView shown(View root, String text) {
        TextView view = findText(root, text);
        // At most 10 settles; null means the text did not appear.
        for (int i = 0; i < 10 && view == null; i++) {
            AppHost.settle();
            view = findText(root, text);
        }
        return view;
    }

    /** Taps the shown text, or the nearest clickable view around it. */
    static Activity click(View root, String text) {
        View view = shown(root, text);
        if (view == null) throw new AssertionError("not on screen: " + text);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        return AppHost.settle();
    }

    /** Opens the add button's list and picks the row with this label. */
    static Activity fab(Activity screen, String label) throws Exception {
        FloatButton button = find(screen.getWindow().getDecorView(), FloatButton.class);
        // Fails with a screen description when the screen has no add button.
        if (button == null) throw new AssertionError("no add button on " + AppHost.describe(screen));
        button.performClick();
        AppHost.settle();
        // The popup list is read by reflection from FloatButton's private mListPopupWindow field,
        // after the click has opened it.
        Field field = FloatButton.class.getDeclaredField("mListPopupWindow");
        field.setAccessible(true);
        ListView list = ((ListPopupWindow) field.get(button)).getListView();
        // Taps the row with that label inside the popup's list and returns the settled top
        // activity.
        return click(list, label);
    }
}
