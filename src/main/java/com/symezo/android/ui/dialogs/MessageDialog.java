/*
 * Shows a message dialog with a title, a message and a single close button. The dialog is built on
 * the base dialog class, which reads the title, message and button labels from the getters
 * overridden here. show displays it without any result. showWithObservable displays it on
 * subscription and signals the close-button press as one null item followed by completion. Both
 * entry points store the title and text in an arguments bundle under the keys that the getters
 * read.
 */
package com.symezo.android.ui.dialogs;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.symezo.android.R;

import rx.Observable;
import rx.Subscriber;

public class MessageDialog extends BaseDialogFragmentNew {
    private Subscriber<? super Void> mSubscriber;

    public MessageDialog() {
    }

    /**
     * Shows the dialog at once, with no way to observe when it is closed.
     */
    public static void show(FragmentActivity activity, String title, String message) {
        MessageDialog dialog = new MessageDialog();
        dialog.setArguments(populateArgs(title, message));
        dialog.show(activity.getSupportFragmentManager(), "FRAGMENT_TAG");
    }

    /**
     * The dialog is shown only when the observable is subscribed, and every subscription reuses
     * this one instance.
     */
    public static Observable<Void> showWithObservable(final FragmentActivity activity,
                                                      String title,
                                                      String message) {
        final MessageDialog dialog = new MessageDialog();
        dialog.setArguments(populateArgs(title, message));
        Observable<Void> observable = Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                dialog.show(activity.getSupportFragmentManager(), "FRAGMENT_TAG");
                dialog.mSubscriber = subscriber;
            }
        });
        return observable;
    }

    @Override
    protected String getTitleText() {
        Bundle arguments = getArguments();
        // The key must match the one written in populateArgs.
        return arguments.getString("title");
    }

    @Override
    protected String getMessageText() {
        Bundle arguments = getArguments();
        return arguments.getString("text");
    }

    @Override
    protected String getPositiveText() {
        return getString(R.string.button_close);
    }

    @Override
    protected String getNegativeText() {
        // No negative label is supplied, so only the close button is offered.
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mSubscriber = null;
    }

    @Override
    protected void onPositive() {
        if (mSubscriber != null) {
            // The item type is Void, so null is the only value that can be emitted. It marks the
            // close press.
            mSubscriber.onNext(null);
            mSubscriber.onCompleted();
        }
    }

    /**
     * The keys "title" and "text" are read back by getTitleText and getMessageText.
     */
    private static Bundle populateArgs(String title, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("text", message);
        return bundle;
    }
}
