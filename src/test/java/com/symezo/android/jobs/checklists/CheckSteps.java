package com.symezo.android.jobs.checklists;

import android.app.Activity;
import android.preference.PreferenceFragment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.symezo.android.AppHost;
import com.symezo.android.AuthFlow;
import com.symezo.android.R;
import com.symezo.android.ui.activities.AuthActivity;
import com.symezo.android.ui.fragments.HomeScreenItemListFragment;

import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListPopupWindow;

import com.symezo.android.AppManager;
import com.symezo.android.api.SymezoApiImpl;
import com.symezo.android.ui.adapters.AddAttachAdapter;
import com.symezo.android.ui.fragments.AddAttachmentFragment;
import com.symezo.android.ui.fragments.ItemFragment;
import com.symezo.android.ui.views.FloatButton;
import com.symezo.stubserver.StubServer;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.symezo.android.api.models.AttachmentModel;
import com.symezo.android.api.models.ItemModel;
import com.symezo.android.ui.dialogs.DateTimePickerDialog;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Collections;
import static com.symezo.android.jobs.settings.SettingsUi.find;
import static com.symezo.android.jobs.settings.SettingsUi.tapText;

/** What the checklist and reminder tests do as a user: sign up, pull to refresh, tap rows, swipe, answer dialogs. */
public final class CheckSteps {

    private CheckSteps() {
    }

    /** Signs up on the auth screen and waits for the main screen (the first sync may outlast one settle). */
    public static Activity signUp(String email) {
        Activity main = AuthFlow.signUp(AppHost.launch(), email, "secret1");
        for (int i = 0; i < 30 && main instanceof AuthActivity; i++) main = AppHost.settle();
        return main;
    }

    /** Pulls the home screen's list to refresh (a manual sync). */
    public static Activity refresh(Activity main) {
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeScreenItemListFragment) ((HomeScreenItemListFragment) f).onRefresh();
        }
        return AppHost.settle();
    }

    /** Taps a preference row as its list hands the tap on. */
    public static Activity tapPref(Activity settings, String key) {
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.container);
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == fragment.findPreference(key)) {
                list.performItemClick(null, i, adapter.getItemId(i));
                return AppHost.settle();
            }
        }
        throw new AssertionError("No preference " + key);
    }

    /** The dialog fragment the activity shows now, of the given class. */
    @SuppressWarnings("unchecked")
    public static <T extends DialogFragment> T dialog(Activity activity, Class<T> cls) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) return (T) f;
        }
        return null;
    }

    /** Types a text into a view of the dialog shown on top. */
    public static void tapDialogText(Activity activity, int id, String text) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                View view = ((DialogFragment) f).getDialog().findViewById(id);
                if (view instanceof TextView) {
                    ((TextView) view).setText(text);
                    return;
                }
            }
        }
        throw new AssertionError("No dialog shows view " + id + " on\n" + AppHost.describe(activity));
    }

    /** Taps a view of the dialog shown on top. */
    public static Activity tapDialog(Activity activity, int id) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                View view = ((DialogFragment) f).getDialog().findViewById(id);
                if (view != null && view.isShown()) {
                    view.performClick();
                    return AppHost.settle();
                }
            }
        }
        throw new AssertionError("No dialog shows view " + id + " on\n" + AppHost.describe(activity));
    }

    /** Swipes a row of the list away as its ItemTouchHelper reports it. */
    public static Activity swipe(Activity activity, RecyclerView list, int position) throws Exception {
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i)))
                        .onSwiped(list.findViewHolderForAdapterPosition(position), ItemTouchHelper.LEFT);
                return AppHost.settle();
            }
        }
        throw new AssertionError("The list has no swipe");
    }

    /** The home screen's add button, then its entry for a new note (id 6), with a text typed in. */
    public static Activity newNote(Activity main, String text) throws Exception {
        Activity item = fab(main, "New note");
        ((TextView) item.findViewById(R.id.contentView)).setText(text);
        return item;
    }

    public static ItemFragment itemFragment(Activity activity) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof ItemFragment) return (ItemFragment) f;
        }
        throw new AssertionError("No ItemFragment in " + activity);
    }

    /** The item's attach button, then the chooser's row of the attach type. */
    public static Activity attach(Activity item, int type) {
        itemFragment(item).getView().findViewById(R.id.float_button).performClick();
        AppHost.settle();
        AddAttachmentFragment sheet = (AddAttachmentFragment) itemFragment(item).getChildFragmentManager().findFragmentByTag(AddAttachmentFragment.TAG);
        RecyclerView recycler = (RecyclerView) sheet.getDialog().findViewById(R.id.recycler_view);
        AddAttachAdapter adapter = (AddAttachAdapter) recycler.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getModel(i).type == type) {
                recycler.findViewHolderForAdapterPosition(i).itemView.performClick();
                return AppHost.settle();
            }
        }
        throw new AssertionError("No attach type " + type);
    }

    /** The home screen's add button, then its entry with the label (e.g. "Checklist"). */
    public static Activity fab(Activity main, String label) throws Exception {
        FloatButton fab = (FloatButton) main.findViewById(R.id.floatButton);
        fab.performClick();
        AppHost.settle();
        Field popup = FloatButton.class.getDeclaredField("mListPopupWindow");
        popup.setAccessible(true);
        ListView list = ((ListPopupWindow) popup.get(fab)).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (find(row, label) != null) {
                row.performClick();
                return AppHost.settle();
            }
        }
        throw new AssertionError("No add entry " + label);
    }

    /** Signs up, and the plan with group do-lists comes with the next sync. */
    public static Activity signUpWithGdl(StubServer server, String email) {
        Activity main = signUp(email);
        server.setGdlEnabled(email, true);
        return refresh(main);
    }

    /** A new checklist from the add button with its rows typed in, made a GDL with the toggle under its rows. */
    public static Activity newGdl(Activity main, String title, String... rows) throws Exception {
        fab(main, "Checklist");
        tapDialogText(main, R.id.edit_content, title);
        Activity item = tapDialog(main, R.id.okTextView);
        RecyclerView list = (RecyclerView) itemFragment(item).getView().findViewById(R.id.recycler_view);
        int first = positionWith(list, R.id.text);
        for (int i = 0; i < rows.length; i++) {
            if (i > 0) {
                row(list, positionWith(list, R.id.newCheckItemView)).findViewById(R.id.newCheckItemView).performClick();
                AppHost.settle();
            }
            ((TextView) row(list, first + i).findViewById(R.id.text)).setText(rows[i]);
        }
        ((CheckBox) row(list, positionWith(list, R.id.newCheckItemView)).findViewById(R.id.checkbox)).setChecked(true);
        AppHost.settle();
        return item;
    }

    /** Taps a GDL row: its details open (the checklist is saved first). */
    public static Activity openDetails(Activity item, String rowText) {
        RecyclerView list = (RecyclerView) itemFragment(item).getView().findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView text = (TextView) row(list, i).findViewById(R.id.text);
            if (text != null && rowText.contentEquals(text.getText())) {
                row(list, i).performClick();
                return AppHost.settleUntil(() -> AppHost.top() != item);
            }
        }
        throw new AssertionError("No row " + rowText);
    }

    /** Scrolls the list to the position and gives its row's view. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        AppHost.settle();
        if (list.findViewHolderForAdapterPosition(position) == null) {    // a layout pass still pending
            list.measure(View.MeasureSpec.makeMeasureSpec(Math.max(list.getWidth(), 320), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(Math.max(list.getHeight(), 470), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getLeft() + list.getMeasuredWidth(), list.getTop() + list.getMeasuredHeight());
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The first position of the list whose row holds a view with the id. */
    public static int positionWith(RecyclerView list, int id) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (row(list, i).findViewById(id) != null) return i;
        }
        throw new AssertionError("No row with view " + id);
    }

    /** The item toolbar's navigation button: save and close. */
    public static Activity save(Activity item) {
        Toolbar toolbar = (Toolbar) itemFragment(item).getView().findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
                break;
            }
        }
        return AppHost.settle();
    }

    /** Taps the row of a settings-style list that shows the text. */
    public static Activity tapRow(Activity activity, String text) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        return tapText(activity, text);
    }

    /** Taps the first row of a settings-style list with the view type. */
    public static Activity tapRowType(Activity activity, int viewType) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == viewType) {
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                return AppHost.settle();
            }
        }
        throw new AssertionError("No row of type " + viewType);
    }

    /** On the reminder screen: the date and time row, then the picker's date, time and Set. */
    public static Activity pickDateTime(Activity reminder, Calendar due) {
        tapRowType(reminder, 0);
        DateTimePickerDialog picker = dialog(reminder, DateTimePickerDialog.class);
        android.app.Dialog d = picker.getDialog();
        ((DatePicker) d.findViewById(R.id.dialog_date_picker)).updateDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DATE));
        ((TimePicker) d.findViewById(R.id.time_picker)).setCurrentHour(due.get(Calendar.HOUR_OF_DAY));
        ((TimePicker) d.findViewById(R.id.time_picker)).setCurrentMinute(due.get(Calendar.MINUTE));
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return AppHost.settle();
    }

    /** Saves the item, runs a sync now and waits until the app settles. */
    public static Activity saveAndSync(Activity item) {
        save(item);
        return com.symezo.android.jobs.sync.JobSteps.sync();
    }

    /** The item on the server with the name. */
    public static ItemModel onServer(String name) {
        for (ItemModel item : api().getUpdates(-1L, 500, 0).items) if (name.equals(item.name)) return item;
        throw new AssertionError("Not on the server: " + name);
    }

    /** The item's first attachment of the type on the server, or null. */
    public static AttachmentModel attachmentOnServer(long itemServerId, int type) {
        for (AttachmentModel a : api().getAttachmentsByItemIds(Collections.singletonList(String.valueOf(itemServerId)))) {
            if (a.type == type) return a;
        }
        return null;
    }

    public static SymezoApiImpl api() {
        return SymezoApiImpl.getInstance(AppManager.getInstance().getAccount());
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
