package com.symezo.android.jobs.checklists;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;

import com.symezo.android.AppHost;
import com.symezo.android.R;
import com.symezo.android.ui.activities.CheckItemActivity;
import com.symezo.android.ui.activities.DatePickerActivity;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J-CHK-1 with J-REM-2: a GDL row's details, with comments and a due date. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class})
public class CheckItemDetailsTest {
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
    public void checkItemDetails() throws Exception {
        Activity main = CheckSteps.signUp("ann@example.com");
        server.setGdlEnabled("ann@example.com", true);
        main = CheckSteps.refresh(main);

        CheckSteps.fab(main, "Checklist");
        CheckSteps.tapDialogText(main, R.id.edit_content, "Camping");
        Activity list = CheckSteps.tapDialog(main, R.id.okTextView);
        System.out.println(AppHost.describe(list));
        RecyclerView rows = (RecyclerView) CheckSteps.itemFragment(list).getView().findViewById(R.id.recycler_view);
        int first = CheckSteps.positionWith(rows, R.id.text);
        ((TextView) CheckSteps.row(rows, first).findViewById(R.id.text)).setText("Tent");
        int add = CheckSteps.positionWith(rows, R.id.newCheckItemView);
        CheckSteps.row(rows, add).findViewById(R.id.newCheckItemView).performClick();
        AppHost.settle();
        ((TextView) CheckSteps.row(rows, first + 1).findViewById(R.id.text)).setText("Stove");
        add = CheckSteps.positionWith(rows, R.id.newCheckItemView);
        ((CheckBox) CheckSteps.row(rows, add).findViewById(R.id.checkbox)).setChecked(true);   // make it a GDL
        AppHost.settle();
        CheckSteps.row(rows, CheckSteps.positionWith(rows, R.id.text)).performClick();
        Activity details = AppHost.settle();
        assertTrue(AppHost.describe(details), details instanceof CheckItemActivity);
        System.out.println(AppHost.describe(details));

        TextView comment = (TextView) details.findViewById(R.id.editComment);
        assertFalse("no empty comment", details.findViewById(R.id.postView).isEnabled());
        comment.setText("The big one");
        details.findViewById(R.id.postView).performClick();
        comment.setText("And the pegs");
        details.findViewById(R.id.postView).performClick();
        AppHost.settle();

        RecyclerView props = (RecyclerView) details.findViewById(R.id.recycler);
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DATE, 3);
        for (int i = 0; i < props.getAdapter().getItemCount(); i++) {
            if (props.getAdapter().getItemViewType(i) == 5) CheckSteps.row(props, i).performClick();
        }
        Activity picker = AppHost.settle();
        assertTrue(AppHost.describe(picker), picker instanceof DatePickerActivity);
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DATE));
        picker.findViewById(R.id.button_ok).performClick();
        details = AppHost.settle();
        System.out.println(AppHost.describe(details));
    }
}
