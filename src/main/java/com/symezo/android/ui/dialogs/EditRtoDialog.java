/*
 * Lets the user edit an RTO value in an RtoView. The view is placed inside the base dialog's
 * layout. The current value is passed in through the arguments. The edited value is emitted to the
 * RxJava subscriber when the positive button is pressed. Completion comes later, from onDismiss,
 * so a cancel gives completion with no value.
 */
package com.symezo.android.ui.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.symezo.android.AppManager;
import com.symezo.android.ui.views.RtoView;
import com.facebook.stetho.R;

import rx.Observable;
import rx.Subscriber;

public class EditRtoDialog extends BaseDialogFragment {
    public RtoView rtoView;

    /**
     * Set on subscription and cleared in onDestroyView, before the super call.
     */
    private Subscriber<? super Integer> mSubscriber;

    public static final String TAG = EditRtoDialog.class.getSimpleName();
    private static final String KEY_RTO = "KEY_RTO";

    public EditRtoDialog() {
        // Empty constructor required for DialogFragment
    }

    /**
     * getArguments() must already return a bundle here, because this method writes into it without
     * calling setArguments.
     */
    public static Observable<Integer> editObservable(final FragmentActivity activity, int currentRto) {
        final EditRtoDialog updateRtoDialog = new EditRtoDialog();
        updateRtoDialog.getArguments().putInt(KEY_RTO, currentRto);
        Observable<Integer> observable = Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // The style is applied before show, so it is in place when the dialog is created.
                updateRtoDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat_Light_Dialog);
                updateRtoDialog.show(activity.getSupportFragmentManager(), updateRtoDialog.getTransactionTag());
                updateRtoDialog.mSubscriber = subscriber;
            }
        });
        return observable;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        // The RTO layout is added at index 1 of the base root view, so it sits right after the
        // base's first child.
        View view = inflater.inflate(2130968660, rootView, false);
        if (rootView != null) {
            rootView.addView(view, 1);
        }
        // Injecting on the root view binds both the base views and rtoView in one pass.
        ButterKnife.inject(this, rootView);
        // Falls back to 0 if no RTO was stored.
        int rto = getArguments().getInt(KEY_RTO, 0);
        rtoView.setRto(rto);
        return rootView;
    }

    @Override
    public void onPositive() {
        // Emits only a value here. onCompleted follows when the dialog is dismissed.
        if (mSubscriber != null) {
            mSubscriber.onNext(rtoView.getRto());
        }
    }

    @Override
    public String getTitleText() {
        return AppManager.getString(2131296499);
    }

    @Override
    public String getPositiveText() {
        return AppManager.getString(2131296392);
    }

    @Override
    public String getNegativeText() {
        return AppManager.getString(2131296390);
    }

    @Override
    public void onDestroyView() {
        mSubscriber = null;
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for every dismissal while a subscriber is attached, so the observable completes for
        // both buttons.
        if (mSubscriber != null) {
            mSubscriber.onCompleted();
        }
        super.onDismiss(dialog);
    }
}
