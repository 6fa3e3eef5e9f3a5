/*
 * Wraps the confirm dialog so that its outcome arrives as an Observable<Integer>. swipe places the
 * title and text in the arguments under ConfirmDialog-prefixed keys. On subscription it shows the
 * dialog and keeps the subscriber. Button presses emit without completing; completion happens only
 * in onDismiss.
 */
package com.symezo.android.ui.dialogs;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import rx.Observable;
import rx.Subscriber;

public class SwipeDialog extends ConfirmDialog {

    private Subscriber<? super Integer> mSubscriber;

    public static Observable<Integer> swipe(final FragmentActivity activity, String title, String text) {
        final SwipeDialog dialog = new SwipeDialog();
        dialog.getArguments().putString("ConfirmDialog.TITLE_EXTRA", title);
        dialog.getArguments().putString("ConfirmDialog.TEXT_EXTRA", text);

        return Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                dialog.show(activity.getSupportFragmentManager(), dialog.getTransactionTag());
                dialog.mSubscriber = subscriber;
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mSubscriber = null;
    }

    @Override
    public void onPositive() {
        super.onPositive();
        if (mSubscriber != null) {
            // Emits 1 after the parent's handling; the stream stays open until dismissal.
            mSubscriber.onNext(1);
        }
    }

    @Override
    public void onNegative() {
        super.onNegative();
        if (mSubscriber != null) {
            // Emits 0 and likewise leaves completion to onDismiss.
            mSubscriber.onNext(0);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(mSubscriber != null) {
            // -1 is emitted on every dismissal while a subscriber is held, so a button code, if
            // any, is followed by -1 before completion.
            mSubscriber.onNext(-1);
            mSubscriber.onCompleted();
        }
    }
}
