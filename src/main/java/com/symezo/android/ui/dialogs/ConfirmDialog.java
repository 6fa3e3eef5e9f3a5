/*
 * A yes/no dialog exposed as an RxJava Observable. Each confirm overload stores its title, text
 * and optional button labels or colour in the fragment arguments under fixed keys, which the
 * getters and onCreateView later read. The dialog is shown only when the returned Observable is
 * subscribed, and that subscriber is kept. The positive button then emits true and completes, the
 * negative button emits false and completes, and the neutral button completes without a value.
 * Once the view is destroyed the subscriber is dropped, so later button callbacks emit nothing.
 */
package com.symezo.android.ui.dialogs;

import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.R;
import com.symezo.android.utils.Views;

import rx.Observable;
import rx.Subscriber;

/**
 * A common dialog to confirm whether user wants you to take some actions
 * like delete an object. This dialog makes the task simple.
 */
public class ConfirmDialog extends BaseDialogFragment {

    public static final String TAG = ConfirmDialog.class.getSimpleName();

    public TextView contentView;

    /**
     * The subscriber of the Observable from confirm, fed by the button callbacks; null before
     * subscription and after onDestroyView.
     */
    private Subscriber<? super Boolean> mSubscriber;

    public static Observable<Boolean> confirm(
            final FragmentActivity activity,
            String title,
            String content
    ) {
        final ConfirmDialog dialog = new ConfirmDialog();
        dialog.getArguments().putString("ConfirmDialog.TITLE_EXTRA", title);
        dialog.getArguments().putString("ConfirmDialog.TEXT_EXTRA", content);

        // Nothing is shown until subscription; every subscription shows this same dialog instance
        // again and replaces the stored subscriber.
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                dialog.show(activity.getSupportFragmentManager(), dialog.getTransactionTag());
                dialog.mSubscriber = subscriber;
            }
        });
    }

    public static Observable<Boolean> confirm(
            final FragmentActivity activity,
            String title,
            String content,
            String positiveBtn,
            String negativeBtn
    ) {
        final ConfirmDialog dialog = new ConfirmDialog();
        dialog.getArguments().putString("ConfirmDialog.TITLE_EXTRA", title);
        dialog.getArguments().putString("ConfirmDialog.TEXT_EXTRA", content);
        dialog.getArguments().putString("ConfirmDialog.POSITIVE_BTN_EXTRA", positiveBtn);
        dialog.getArguments().putString("ConfirmDialog.NEGATIVE_BTN_EXTRA", negativeBtn);

        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                dialog.show(activity.getSupportFragmentManager(), dialog.getTransactionTag());
                dialog.mSubscriber = subscriber;
            }
        });
    }

    /**
     * No negative label is stored here, so getNegativeText falls back to the base text.
     */
    public static Observable<Boolean> confirm(
            final FragmentActivity activity,
            String title,
            String content,
            String positiveBtn,
            @ColorInt int positiveBtnColor
    ) {
        final ConfirmDialog dialog = new ConfirmDialog();
        dialog.getArguments().putString("ConfirmDialog.TITLE_EXTRA", title);
        dialog.getArguments().putString("ConfirmDialog.TEXT_EXTRA", content);
        dialog.getArguments().putString("ConfirmDialog.POSITIVE_BTN_EXTRA", positiveBtn);
        dialog.getArguments().putInt("ConfirmDialog.POSITIVE_BTN_COLOR_EXTRA", positiveBtnColor);

        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                dialog.show(activity.getSupportFragmentManager(), dialog.getTransactionTag());
                dialog.mSubscriber = subscriber;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        // The content view is inserted at index 1 of the base root, directly after its first
        // child.
        View view = inflater.inflate(R.layout.dialog_confirm_content, rootView, false);
        rootView.addView(view, 1);

        // Injection runs after the insert so that contentView can be found inside rootView.
        ButterKnife.inject(this, rootView);

        contentView.setText(getArguments().getString("ConfirmDialog.TEXT_EXTRA"));
        // A null or empty text leaves a zero-length view, which is hidden instead of taking up
        // space.
        if (contentView.getText().length() == 0) {
            Views.gone(contentView);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The colour is applied only when that overload stored it; otherwise okView keeps the base
        // styling.
        if (getArguments().containsKey("ConfirmDialog.POSITIVE_BTN_COLOR_EXTRA")) {
            okView.setTextColor(getArguments().getInt("ConfirmDialog.POSITIVE_BTN_COLOR_EXTRA"));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mSubscriber = null;
    }

    @Override
    public String getTitleText() {
        return getArguments().getString("ConfirmDialog.TITLE_EXTRA");
    }

    @Override
    public String getPositiveText() {
        return getArguments().containsKey("ConfirmDialog.POSITIVE_BTN_EXTRA")
                ? getArguments().getString("ConfirmDialog.POSITIVE_BTN_EXTRA")
                : super.getPositiveText();
    }

    @Override
    public String getNegativeText() {
        return getArguments().containsKey("ConfirmDialog.NEGATIVE_BTN_EXTRA")
                ? getArguments().getString("ConfirmDialog.NEGATIVE_BTN_EXTRA")
                : super.getNegativeText();
    }

    @Override
    public String getNeutralText() {
        // Uses the base text unless the arguments carry the neutral key.
        return getArguments().containsKey("ConfirmDialog.NEUTRAL_BTN_EXTRA")
                ? getArguments().getString("ConfirmDialog.NEUTRAL_BTN_EXTRA")
                : super.getNeutralText();
    }

    @Override
    public void onPositive() {
        if (mSubscriber != null) {
            mSubscriber.onNext(true);
            mSubscriber.onCompleted();
        }
    }

    @Override
    public void onNeutral() {
        // Completes without a value, so a subscriber sees neither true nor false.
        if (mSubscriber != null) {
            mSubscriber.onCompleted();
        }
    }

    @Override
    public void onNegative() {
        if (mSubscriber != null) {
            mSubscriber.onNext(false);
            mSubscriber.onCompleted();
        }
    }
}
