/*
 * Asks the user to confirm account deletion by typing a confirmation word. The positive button
 * stays disabled until that word is entered. The result is delivered through an RxJava observable:
 * true for the positive button, false for the negative one, each followed by completion. The base
 * dialog supplies the buttons and title, and calls onPositive and onNegative. The soft keyboard is
 * shown shortly after the view is created and hidden on a button press or on pause.
 */
package com.symezo.android.ui.dialogs;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.symezo.android.R;
import com.symezo.android.utils.KeyboardUtil;

import rx.Observable;
import rx.Subscriber;

public class DeleteAccountDialog extends BaseDialogFragmentNew {
    /**
     * Set when the observable from delete is subscribed. Cleared in onDestroyView, after which the
     * button handlers emit nothing.
     */
    private Subscriber<? super Boolean> mSubscriber;

    public EditText editDelete;

    public DeleteAccountDialog() {
    }

    /**
     * The dialog is shown only when the returned observable is subscribed, and each subscription
     * reuses this one instance.
     */
    public static Observable<Boolean> delete(final FragmentActivity activity) {
        final DeleteAccountDialog dialog = new DeleteAccountDialog();
        Observable<Boolean> observable = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                dialog.show(activity.getSupportFragmentManager(), "FRAGMENT_TAG");
                dialog.mSubscriber = subscriber;
            }
        });
        return observable;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The positive button's text color comes from a color state list resource.
        btnPositive.setTextColor(getResources().getColorStateList(2131689718));
        editDelete.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                validate();
            }
        });
        // Runs once before any typing, so the positive button starts disabled while the field is
        // empty.
        validate();
        // The keyboard request is deferred by 100 ms through the field's message queue, so it runs
        // after onViewCreated has returned.
        editDelete.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.show(editDelete);
            }
        }, 100);
    }

    // the positive button is enabled only once the user has typed "Delete"
    private void validate() {
        // The comparison ignores case, so "DELETE" or "delete" enables the button. "Delete " with
        // a trailing space does not.
        if (editDelete.getText() != null && "Delete".equalsIgnoreCase(editDelete.getText().toString())) {
            btnPositive.setEnabled(true);
        } else {
            btnPositive.setEnabled(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mSubscriber = null;
    }

    @Override
    public void onPositive() {
        // Emits true and completes only if a subscriber is present. With plain show, the press
        // just dismisses.
        if (mSubscriber != null) {
            KeyboardUtil.hide(editDelete);
            mSubscriber.onNext(true);
            mSubscriber.onCompleted();
        }
    }

    @Override
    public void onNegative() {
        // Emits false before completing, so a subscriber can tell a cancel from a confirmation.
        if (mSubscriber != null) {
            KeyboardUtil.hide(editDelete);
            mSubscriber.onNext(false);
            mSubscriber.onCompleted();
        }
    }

    @Override
    public String getTitleText() {
        return getString(R.string.delete_account_title);
    }

    @Override
    protected String getMessageText() {
        return getString(R.string.delete_account_confirm);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_delete_account;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard whenever the dialog leaves the foreground, not only when a button is
        // pressed.
        KeyboardUtil.hide(editDelete);
    }

    @Override
    protected String getPositiveText() {
        return getString(2131296393);
    }

    @Override
    protected String getNegativeText() {
        return getString(R.string.button_cancel);
    }
}
