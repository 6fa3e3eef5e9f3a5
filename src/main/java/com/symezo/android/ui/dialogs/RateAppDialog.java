/*
 * Asks the user to rate the app and reports the answer as an Observable. confirm creates the
 * dialog up front and shows it only when subscribed. Positive emits true, negative emits false,
 * neutral emits nothing, and tearing down the view completes the stream.
 */
package com.symezo.android.ui.dialogs;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.symezo.android.R;

import rx.Observable;
import rx.Subscriber;

public class RateAppDialog extends BaseDialogFragment {

    public static final String TAG = RateAppDialog.class.getSimpleName();

    @InjectView(R.id.content)
    public TextView contentView;

    /**
     * Set on subscription and cleared when the view is destroyed, so answers after that point are
     * not delivered.
     */
    private Subscriber<? super Boolean> mSubscriber;

    public static Observable<Boolean> confirm(final FragmentActivity activity) {

        final RateAppDialog dialog = new RateAppDialog();

        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                // Each subscription shows the same dialog instance and replaces the stored
                // subscriber, so a second subscription takes over from the first.
                dialog.show(activity.getSupportFragmentManager(), dialog.getTransactionTag());
                dialog.mSubscriber = subscriber;
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_dialog_confirm, parent, false);

        ButterKnife.inject(this, rootView);

        contentView.setText(getString(R.string.app_rate_description));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mSubscriber != null) {
            // Completion comes from view teardown. A subscriber therefore sees true or false
            // followed by completion, or only completion if the dialog closes without a positive
            // or negative click.
            mSubscriber.onCompleted();
            mSubscriber = null;
        }
    }

    @Override
    public String getTitleText() {
        return getString(R.string.app_rate_title);
    }

    @Override
    public String getPositiveText() {
        return getString(R.string.app_rate_positive);
    }

    @Override
    public String getNegativeText() {
        return getString(R.string.app_rate_negative);
    }

    @Override
    public String getNeutralText() {
        return getString(R.string.app_rate_neutral);
    }

    @Override
    public void onPositive() {
        if (mSubscriber != null) mSubscriber.onNext(true);
    }

    @Override
    public void onNeutral() {
    }

    @Override
    public void onNegative() {
        if (mSubscriber != null) mSubscriber.onNext(false);
    }
}
