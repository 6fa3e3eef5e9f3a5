/*
 * Edits one reminder's date, time and repeat settings and returns the edited model to the caller.
 * The DateTimeViewModel comes from the launching intent, or from saved state after recreation, and
 * the same instance is passed to the adapter that renders the rows. A row click opens either a
 * date-time picker or, for premium accounts, the repeat screen. Both paths write back into mModel
 * and refresh the adapter. Tapping Done puts the model into the result intent and finishes. If
 * calendar write permission is missing, a permission request is posted shortly after setup.
 */
package com.symezo.android.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.ButterKnife;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.managers.PermissionsManager;
import com.symezo.android.ui.adapters.ReminderSettingsAdapter;
import com.symezo.android.ui.decorators.SettingsItemDecoration;
import com.symezo.android.ui.dialogs.DateTimePickerDialog;
import com.symezo.android.ui.dialogs.PremiumDialog;
import com.symezo.android.ui.models.DateTimeViewModel;
import com.symezo.android.ui.models.RecurringViewModel;
import com.symezo.android.utils.DateTimeUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class ReminderSettingsActivity extends BaseActivity implements
        DateTimePickerDialog.OnDateTimePickerDialogEventListener {

    /**
     * Assigned by the generated view injector during ButterKnife.inject, so it is null until that
     * call in onCreateWithAccount.
     */
    RecyclerView mRecyclerView;

    private ReminderSettingsAdapter mAdapter;
    /**
     * Edited in place by the picker and repeat callbacks; the adapter was built with this same
     * object, so a notifyDataSetChanged is enough to show changes.
     */
    private DateTimeViewModel mModel;


    /**
     * The title replaces the action bar title only when non-empty, and the reminder seeds the
     * edited model.
     */
    public static Intent getIntent(Context context, DateTimeViewModel reminder, String title) {
        return new Intent(context, ReminderSettingsActivity.class)
                .putExtra("EXTRA_TITLE", title)
                .putExtra("EXTRA_REMINDER", reminder);
    }

    public static Intent getIntent(Context context, DateTimeViewModel reminder) {
        return new Intent(context, ReminderSettingsActivity.class)
                .putExtra("EXTRA_REMINDER", reminder);
    }


    /**
     * With no reminder extra, the screen starts from a new default DateTimeViewModel.
     */
    public static Intent getIntent(Context context) {
        return new Intent(context, ReminderSettingsActivity.class);
    }

    @Override
    protected void onCreateWithAccount(Bundle savedInstanceState) {
        setContentView(R.layout.activity_recycler_view);
        // Must follow setContentView, because the injector looks up R.id.recycler_view in the
        // inflated layout.
        ButterKnife.inject(this);

        Toolbar topToolbar = ButterKnife.findById(this, R.id.toolbar_top);
        setSupportActionBar(topToolbar);

        String title = getIntent().getStringExtra("EXTRA_TITLE");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            if (!TextUtils.isEmpty(title)) {
                actionBar.setTitle(title);
            }
        }

        // On a fresh start the model comes from the intent; after recreation the copy saved in
        // onSaveInstanceState is used instead, so edits made before rotation are kept.
        if (savedInstanceState == null) {
            mModel = getIntent().getParcelableExtra("EXTRA_REMINDER");
        } else {
            mModel = savedInstanceState.getParcelable("EXTRA_REMINDER");
        }

        // Either source may hold nothing, so a default model is created and later code can rely on
        // mModel being non-null.
        if (mModel == null) {
            mModel = new DateTimeViewModel();
        }

        // Adapter
        mAdapter = new ReminderSettingsAdapter(this, mModel);
        mAdapter.setListener(new ReminderSettingsAdapter.OnReminderSettingsAdapterEventListener() {
            @Override
            public void onDateTimeClick() {
                showDateTimePickerDialog();
            }

            @Override
            public void onRepeatClick() {
                onRepeatItemClick();
            }
        });

        // RecyclerView
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setHasFixedSize(true);
        SettingsItemDecoration decoration = new SettingsItemDecoration();
        mRecyclerView.addItemDecoration(decoration);

        mRecyclerView.setAdapter(mAdapter);

        // The request is sent 150 ms later from a Handler instead of directly inside onCreate.
        if (!PermissionsManager.canWriteCalendar()) {
            new Handler()
                    .postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PermissionsManager.sendRequestWriteCalendarPermission();
                        }
                    }, 150);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreateWithAccount reads back on recreation.
        outState.putParcelable("EXTRA_REMINDER", mModel);
    }

    /**
     * Repeat settings need an account that is premium and not expired; any other account gets an
     * upgrade prompt whose positive button opens BillingActivity, while neutral and negative do
     * nothing.
     */
    private void onRepeatItemClick() {
        if(!AppManager.getInstance().getAccount().isPremium()
                || AppManager.getInstance().getAccount().isExpired()) {

            PremiumDialog.confirm(getActivity(),
                    getString(R.string.new_title_dialog_premium_feature),
                    getString(R.string.new_dialog_message_premium_feature_reminder_repeat),
                    getString(R.string.new_dialog_button_upgrade_now), null,
                    getString(R.string.new_dialog_button_not_now), new PremiumDialog.OnDialogClickListener() {
                        @Override
                        public void onPositive() {
                            startActivity(new Intent(getContext(), BillingActivity.class));
                        }

                        @Override
                        public void onNeutral() {}

                        @Override
                        public void onNegative() {}
                    });
        } else {
            openReminderRepeatActivity();
        }
    }

    private void openReminderRepeatActivity() {
        // Request code 3001 is matched in onActivityResult to take the returned
        // RecurringViewModel.
        startActivityForResult(ReminderRepeatActivity.getIntent(this, mModel.getRecurringModel()), 3001);
    }

    /**
     * Splits the model's millis into fields in the device's default time zone; Calendar.MONTH is
     * zero-based, so January 15 at 09:30 is passed as (year, 0, 15, 9, 30).
     */
    private void showDateTimePickerDialog() {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTimeInMillis(mModel.getCalendarMillis());
        DateTimePickerDialog.newInstance(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE)).show(getSupportFragmentManager(), "DateTimePickerDialog");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.reminder, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Done is consumed here; other items are left to the base class, whose answer is returned.
        boolean handle = true;
        switch (item.getItemId()) {
            case R.id.action_done:
                onDone();
                break;
            default:
                handle = super.onOptionsItemSelected(item);
                break;
        }
        return handle;
    }

    private void onDone() {
        // The caller reads the edited model back from this result key.
        setResult(Activity.RESULT_OK, new Intent().putExtra("com.symezo.android.Extra.RESULT_EXTRA", mModel));
        finish();
    }

    @Override
    public void onDateTimeChanged(int year, int month, int day, int hour, int minute) {
        // Picker callback: rebuilds the stored millis from the chosen fields and refreshes the
        // rows so the shown time matches.
        mModel.setCalendarMillis(DateTimeUtils.newDate(year, month, day, hour, minute).getTime());
        mAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result from the repeat screen changes the recurrence; a cancelled one
        // leaves the current recurrence untouched.
        if (resultCode == Activity.RESULT_OK && requestCode == 3001) {
            RecurringViewModel recurringModel = data.getParcelableExtra("com.symezo.android.Extra.RESULT_EXTRA");
            mModel.setRecurringModel(recurringModel);
            mAdapter.notifyDataSetChanged();
        }
    }


}
