package com.symezo.android.jobs.settings;

import android.app.Activity;
import android.preference.Preference;
import android.support.v7.widget.RecyclerView;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.symezo.android.AppHost;
import com.symezo.android.R;

/** What the settings and help tests do as a user: tap a row by its text, tap a preference. */
public final class SettingsUi {

    private SettingsUi() {
    }

    /** Taps the first clickable view (or its clickable parent) that shows the text. */
    public static Activity tapText(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("No view shows '" + text + "' on\n" + AppHost.describe(activity));
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        return AppHost.settle();
    }

    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens settings from the drawer's Settings row. */
    public static Activity openSettings(Activity main) {
        RecyclerView drawer = (RecyclerView) main.findViewById(R.id.drawer_list);
        drawer.scrollToPosition(drawer.getAdapter().getItemCount() - 1);
        AppHost.settle();
        return tapText(main, "Settings");
    }

    public static PreferenceFragment fragment(Activity settings) {
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(com.symezo.android.R.id.container);
    }

    public static Preference pref(Activity settings, String key) {
        return fragment(settings).findPreference(key);
    }

    /** Taps a preference row of the settings list, as the list hands the tap to the screen. */
    public static Activity tapPref(Activity settings, String key) {
        ListView list = (ListView) fragment(settings).getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == pref(settings, key)) {
                list.performItemClick(null, i, adapter.getItemId(i));
                return AppHost.settle();
            }
        }
        throw new AssertionError("No preference " + key);
    }

    /** A view of the dialog fragment the activity shows now. */
    public static View dialogView(Activity activity, int id) {
        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof android.support.v4.app.DialogFragment && ((android.support.v4.app.DialogFragment) f).getDialog() != null) {
                View view = ((android.support.v4.app.DialogFragment) f).getDialog().findViewById(id);
                if (view != null) return view;
            }
        }
        throw new AssertionError("No dialog shows view " + id);
    }

    /** Taps a view of the dialog on top. */
    public static Activity tapDialog(Activity activity, int id) {
        dialogView(activity, id).performClick();
        return AppHost.settle();
    }

    /** Opens the profile from the drawer's header (a tap on the avatar). */
    public static Activity openProfile(Activity main) {
        main.findViewById(R.id.imageview_photo).performClick();
        return AppHost.settle();
    }

    /** The texts the dialog on top shows. */
    public static String describeDialog(Activity activity) {
        StringBuilder sb = new StringBuilder();
        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof android.support.v4.app.DialogFragment && ((android.support.v4.app.DialogFragment) f).getDialog() != null) {
                texts(((android.support.v4.app.DialogFragment) f).getDialog().getWindow().getDecorView(), sb);
            }
        }
        return sb.toString();
    }

    private static void texts(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), sb);
        }
    }
}
