/*
 * Shows a date picker dialog and reports the chosen expiry as an Observable<Long>.
 * expiresAtObservable stores a start date and a minimum date in the arguments. Each subscription
 * shows the dialog and keeps the subscriber. onCreateView fills the picker from those arguments.
 * The positive and negative buttons each emit one value and then complete.
 */
package com.symezo.android.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.ui.activities.BaseActivity;

import java.util.Calendar;

import rx.Observable;
import rx.Subscriber;

public class ShareExpiresAtDialog extends BaseDialogFragment {

    @InjectView(R.id.dialogShareExpiresAtDatePicker) public DatePicker datePicker;

    /**
     * Set on subscription; both button handlers emit nothing while it is null.
     */
    private Subscriber<? super Long> mSubscriber;

    public static Observable<Long> expiresAtObservable(final BaseActivity activity, long date, long minDate) {
        final ShareExpiresAtDialog dialog = new ShareExpiresAtDialog();
        dialog.getArguments().putLong("extra_date", date);
        dialog.getArguments().putLong("extra_min_date", minDate);

        return Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                dialog.show(activity.getSupportFragmentManager(), dialog.getTransactionTag());
                dialog.mSubscriber = subscriber;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup contentView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.dialog_share_expires_at, contentView, false);
        contentView.addView(view, 1);

        ButterKnife.inject(this, contentView);

        final long now = System.currentTimeMillis();

        Calendar calendar = Calendar.getInstance();
        // The stored date is used when the key is present; only a missing key falls back to the
        // current time.
        calendar.setTimeInMillis(getArguments().getLong("extra_date", now));

        // With a null listener, changes to the picker are not reported as they happen; the value
        // is read only when the positive button is pressed.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        // Without a stored minimum, one second before now is the floor, so today stays selectable.
        datePicker.setMinDate(getArguments().getLong("extra_min_date", now - 1000));
        return contentView;
    }

    @Override
    public void onPositive() {
        if(mSubscriber != null) {
            long selectedDate = getSelectedDateInMilliseconds();

            // Example: with the default floor of now minus 1000 ms, picking today gives today at
            // the current clock time, which is above the floor and is emitted. A selection that is
            // not above the floor emits the current time instead.
            if (selectedDate > datePicker.getMinDate()) {
                mSubscriber.onNext(selectedDate);
            } else {
                mSubscriber.onNext(System.currentTimeMillis());
            }
            mSubscriber.onCompleted();
        }
    }

    @Override
    public void onNegative() {
        if(mSubscriber != null) {
            // This button emits 0 rather than a date, and its label is the delete_expire string.
            mSubscriber.onNext(0L);
            mSubscriber.onCompleted();
        }
    }

    @Override
    public String getNegativeText() {
        return AppManager.getString(R.string.delete_expire);
    }

    private long getSelectedDateInMilliseconds() {
        Calendar c = Calendar.getInstance();
        // Calendar.getInstance starts at the current instant and set changes only year, month and
        // day, so the result keeps the current time of day.
        c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());

        return c.getTimeInMillis();
    }
}
