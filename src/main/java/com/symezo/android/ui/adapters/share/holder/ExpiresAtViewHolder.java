/*
 * Lets the user pick or clear a share's expiry. A tap opens a date dialog, and the chosen time is
 * kept in a calendar, shown in the label and reported to the view listener. The calendar belongs
 * to the holder, not to the model, so a rebound holder keeps showing the last time picked through
 * it.
 */
package com.symezo.android.ui.adapters.share.holder;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.symezo.android.AppManager;
import com.symezo.android.ui.adapters.share.model.ExpiresAtViewModel;
import com.symezo.android.ui.dialogs.ShareExpiresAtDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.joda.time.DateTime;

import rx.Observer;

public class ExpiresAtViewHolder extends BaseViewHolder<ExpiresAtViewModel> {

    public ImageView imageExpiredAt;

    public TextView expiresAtView;

    /**
     * Null until the first tap. A time of 0 means that no expiry is set.
     */
    private Calendar mCalendar;

    public ExpiresAtViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(ExpiresAtViewModel expiresAt) {
        super.bind(expiresAt);

        itemView.setEnabled(getAdapterListener().isCanShare());
        imageExpiredAt.setAlpha(getAdapterListener().isCanShare() ? 1 : 0.5f);

        itemView.setOnClickListener(makeClickListener());
        // Before any pick, or after the expiry is cleared, the label shows the no-expiry text.
        setText(mCalendar == null ? 0 : mCalendar.getTimeInMillis());
    }

    private View.OnClickListener makeClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCalendar == null) {
                    mCalendar = GregorianCalendar.getInstance();
                }

                showDatePickerDialog();
            }
        };
    }

    private void showDatePickerDialog() {

        // A cleared calendar is moved to the current time, so the dialog opens on now rather than
        // at time 0.
        if (mCalendar.getTimeInMillis() == 0) {
            mCalendar.setTimeInMillis(System.currentTimeMillis());
        }

        ShareExpiresAtDialog.expiresAtObservable(getAdapterListener().getActivity(), mCalendar.getTimeInMillis(), System.currentTimeMillis() - 1000)
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Long time) {

                        // A positive time is stored, shown and reported. Any other value resets
                        // the calendar to 0 and shows the no-expiry text, while the raw value is
                        // still passed to the listener.
                        if (time > 0) {
                            mCalendar.setTimeInMillis(time);
                            setText(mCalendar.getTimeInMillis());

                            if (getViewListener() != null)
                                getViewListener().onSelectExpiresAt(mCalendar.getTimeInMillis());
                        } else {
                            mCalendar.setTimeInMillis(0);
                            setText(mCalendar.getTimeInMillis());
                            if (getViewListener() != null)
                                getViewListener().onSelectExpiresAt(time);
                        }

                    }
                });
    }

    /**
     * A time of zero shows a fixed string resource. Any other time is formatted with a resource
     * date pattern and inserted into an HTML string resource.
     */
    private void setText(long time) {

        if (time == 0) {
            expiresAtView.setText(2131296540);
        } else {
            expiresAtView.setText(Html.fromHtml(AppManager.getString(2131296539,
                    new DateTime(time).toString(AppManager.getString(2131296694)))));
        }
    }

}
