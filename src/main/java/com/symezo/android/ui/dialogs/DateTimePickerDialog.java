/*
 * Shows a tabbed dialog for picking a date and a time. It is seeded from five int arguments: year,
 * zero-based month, day, hour and minute. When Set is pressed, it reports the choice in two ways:
 * to a host activity that implements the listener, and to an RxJava subscriber as epoch
 * milliseconds. The dialog can be started with newInstance and shown by the caller, or through
 * selectDateTimeObservable, which shows it only on subscription. The subscriber is shared state
 * between that observable and the button and dismiss callbacks. It receives at most one value per
 * press, then onCompleted when the dialog is dismissed.
 */
package com.symezo.android.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TabHost;
import android.widget.TimePicker;

import butterknife.ButterKnife;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.utils.DateTimeUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.joda.time.DateTime;

import rx.Observable;
import rx.Subscriber;

public class DateTimePickerDialog extends DialogFragment {
    /**
     * Set only by the view injector during onCreateDialog, so this and the two pickers below are
     * null before that call.
     */
    TabHost mTabHost;

    DatePicker mDatePicker;

    TimePicker mTimePicker;

    /**
     * Non-null only while attached to an activity that implements the listener interface.
     */
    private OnDateTimePickerDialogEventListener mListener;

    /**
     * Set when the observable from selectDateTimeObservable is subscribed. Cleared in
     * onDestroyView.
     */
    private Subscriber<? super Long> mSubscriber;

    private static final String EXTRA_YEAR = "EXTRA_YEAR";
    private static final String EXTRA_MONTH = "EXTRA_MONTH";
    private static final String EXTRA_DAY = "EXTRA_DAY";
    private static final String EXTRA_HOUR = "EXTRA_HOUR";
    private static final String EXTRA_MINUTE = "EXTRA_MINUTE";

    public DateTimePickerDialog() {
    }

    /**
     * month must be zero-based (0 to 11), because initView passes it straight to
     * DatePicker.updateDate.
     */
    public static DateTimePickerDialog newInstance(int year, int month, int day, int hour, int minute) {
        Bundle arguments = new Bundle();
        arguments.putInt(EXTRA_YEAR, year);
        arguments.putInt(EXTRA_MONTH, month);
        arguments.putInt(EXTRA_DAY, day);
        arguments.putInt(EXTRA_HOUR, hour);
        arguments.putInt(EXTRA_MINUTE, minute);
        DateTimePickerDialog instance = new DateTimePickerDialog();
        instance.setArguments(arguments);
        return instance;
    }

    /**
     * Show date-time select dialog and listen on events
     */
    public static Observable<Long> selectDateTimeObservable(final FragmentActivity activity, final long fromDate) {
        Calendar date = GregorianCalendar.getInstance();
        // A fromDate of zero or less means "now". For example, passing 0 seeds the pickers with
        // the current date and time.
        date.setTimeInMillis(fromDate > 0 ? fromDate : DateTime.now().getMillis());
        Bundle args = new Bundle();
        args.putInt(EXTRA_YEAR, date.get(Calendar.YEAR));
        // Calendar.MONTH is already zero-based, which matches what the DatePicker expects.
        args.putInt(EXTRA_MONTH, date.get(Calendar.MONTH));
        args.putInt(EXTRA_DAY, date.get(Calendar.DAY_OF_MONTH));
        args.putInt(EXTRA_HOUR, date.get(Calendar.HOUR_OF_DAY));
        args.putInt(EXTRA_MINUTE, date.get(Calendar.MINUTE));
        final DateTimePickerDialog dialog = new DateTimePickerDialog();
        dialog.setArguments(args);
        // Nothing is shown until subscription. Every subscription calls show on this same dialog
        // instance.
        Observable<Long> observable = Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                dialog.show(activity.getSupportFragmentManager(), "DateTimePickerDialog");
                // show only commits a fragment transaction, so the dialog is built later. The
                // subscriber is therefore stored before the Set button can be pressed.
                dialog.mSubscriber = subscriber;
            }
        });
        return observable;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_date_time_picker, null);
        ButterKnife.inject(this, view);
        initView();
        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton(R.string.button_set, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The pickers are read at click time, so edits made on either tab are both
                        // included.
                        int year = mDatePicker.getYear();
                        int month = mDatePicker.getMonth();
                        int day = mDatePicker.getDayOfMonth();
                        int hour = mTimePicker.getCurrentHour();
                        int minute = mTimePicker.getCurrentMinute();
                        if (mListener != null) {
                            mListener.onDateTimeChanged(year, month, day, hour, minute);
                        }
                        if (mSubscriber != null) {
                            // The picked fields are turned into a Date and emitted as
                            // milliseconds. The observable completes only later, in onDismiss.
                            Date date = DateTimeUtils.newDate(year, month, day, hour, minute);
                            mSubscriber.onNext(date.getTime());
                        }
                    }
                })
                .setNegativeButton(R.string.button_cancel, null /* default listener will dismiss dialog */)
                .create();
    }

    /**
     * Must run after ButterKnife.inject, because it uses the bound tab host and pickers.
     */
    private void initView() {
        // tab host init
        mTabHost.setup();

        TabHost.TabSpec myTabSpec = mTabHost.newTabSpec("tab_date");
        // Each tab's content is one of the two pickers, referenced by id within the same inflated
        // layout.
        myTabSpec.setContent(R.id.date_picker);
        myTabSpec.setIndicator(AppManager.getString(R.string.tab_date));
        mTabHost.addTab(myTabSpec);

        myTabSpec = mTabHost.newTabSpec("tab_time");
        myTabSpec.setContent(R.id.time_picker);
        myTabSpec.setIndicator(AppManager.getString(R.string.tab_time));
        mTabHost.addTab(myTabSpec);

        mTabHost.setCurrentTab(0);

        // fill data
        Bundle args = getArguments();
        int year = args.getInt(EXTRA_YEAR);
        int month = args.getInt(EXTRA_MONTH);
        int day = args.getInt(EXTRA_DAY);
        int hour = args.getInt(EXTRA_HOUR);
        int minute = args.getInt(EXTRA_MINUTE);
        // The pickers are filled from the arguments, so a missing key reads as 0.
        mDatePicker.updateDate(year, month, day);
        // The minimum date is computed from the current clock, not from the arguments. It is
        // midnight at the start of today, so earlier days cannot be picked.
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        mDatePicker.setMinDate(calendar.getTimeInMillis());
        mTimePicker.setCurrentHour(hour);
        mTimePicker.setCurrentMinute(minute);
        mTimePicker.setIs24HourView(DateTimeUtils.is24Hours());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is used only if the host context implements the interface. Otherwise only
        // the subscriber path reports results.
        if (context instanceof OnDateTimePickerDialogEventListener) {
            mListener = (OnDateTimePickerDialogEventListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super, so any onDismiss that runs after this point finds it null and
        // sends no onCompleted.
        mSubscriber = null;
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Both Set and Cancel dismiss the AlertDialog, so a subscriber always ends here. Cancel
        // gives completion with no value; Set gives onNext first, then completion.
        if (mSubscriber != null) {
            mSubscriber.onCompleted();
        }
        super.onDismiss(dialog);
    }

    /**
     * The month argument is zero-based, as returned by DatePicker.getMonth.
     */
    public interface OnDateTimePickerDialogEventListener {
        void onDateTimeChanged(int year, int month, int day, int hour, int minute);
    }
}
