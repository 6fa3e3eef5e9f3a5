/*
 * Lets the user pick a date, starting from a time given in the launch Intent. The chosen day is
 * returned as epoch milliseconds at midnight in the default time zone. A Calendar holds the start
 * time cut to the start of its day and sets the picker. OK copies the picker's year, month and day
 * back before returning. When calendar write permission is missing, it is requested shortly after
 * opening.
 */
package com.symezo.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.DatePicker;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.symezo.android.R;
import com.symezo.android.managers.PermissionsManager;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.joda.time.DateTime;

public class DatePickerActivity extends BaseActivity {
    @InjectView(R.id.date_picker) DatePicker mDatePicker;

    private Calendar mCalendar;

    public static Intent getIntent(Context context, long timeMillis) {
        return new Intent(context, DatePickerActivity.class).putExtra("EXTRA_MILLIS", timeMillis);
    }

    @Override
    protected void onCreateWithAccount(Bundle savedInstanceState) {
        setContentView(2130968608);
        ButterKnife.inject(this);

        mCalendar = GregorianCalendar.getInstance();
        // Without the extra the current time is used, so the picker opens on today.
        mCalendar.setTimeInMillis(getIntent().getLongExtra("EXTRA_MILLIS", DateTime.now().getMillis()));

        // Zeroing the time fields turns, for example, 15:42 on some day into 00:00:00.000 of that
        // day, so the result is always a start of day.
        mCalendar.set(Calendar.HOUR_OF_DAY, 0);
        mCalendar.set(Calendar.MINUTE, 0);
        mCalendar.set(Calendar.SECOND, 0);
        mCalendar.set(Calendar.MILLISECOND, 0);

        // Calendar and DatePicker both count months from 0, so the month is passed through
        // unchanged.
        mDatePicker.updateDate(
            mCalendar.get(Calendar.YEAR),
            mCalendar.get(Calendar.MONTH),
            mCalendar.get(Calendar.DAY_OF_MONTH));

        if (!PermissionsManager.canWriteCalendar()) {
            // The request is posted on a Handler to run 150 ms later instead of inside
            // onCreateWithAccount.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PermissionsManager.sendRequestWriteCalendarPermission();
                }
            }, 150);
        }
    }

    @OnClick(R.id.button_cancel)
    void onCancelClick() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @OnClick(R.id.button_ok)
    void onOkClick() {
        // Only the date fields are copied; the time stays at the midnight set in
        // onCreateWithAccount.
        mCalendar.set(Calendar.YEAR, mDatePicker.getYear());
        mCalendar.set(Calendar.MONTH, mDatePicker.getMonth());
        mCalendar.set(Calendar.DAY_OF_MONTH, mDatePicker.getDayOfMonth());

        setResult(RESULT_OK, new Intent().putExtra("com.symezo.android.Extra.RESULT_EXTRA", mCalendar.getTimeInMillis()));
        finish();
    }
}
