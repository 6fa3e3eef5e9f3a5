/*
 * A dialog fragment that asks for the current password, a new one and its confirmation, checks the
 * new one locally and then sends the change to the API. Text watchers on all three fields keep the
 * positive button enabled only while none of them is empty, and they clear the shown errors on
 * each edit. The positive button is rewired in onViewCreated, so a press runs onPositive without
 * closing the dialog. onPositive validates the input, shows progress and subscribes to the API
 * call on an IO thread, handling the result on the main thread. The dialog closes only after
 * success, and a pending request is unsubscribed when the view is destroyed.
 */
package com.symezo.android.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.api.exceptions.WrongPasswordApiException;
import com.symezo.android.api.models.ResponseModel;
import com.symezo.android.managers.ErrorManager;
import com.symezo.android.utils.SystemUtils;
import com.symezo.android.utils.ValidationUtils;
import com.symezo.android.utils.Views;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class ChangePasswordDialog extends BaseDialogFragmentNew implements TextWatcher {

    public static final String TAG = ChangePasswordDialog.class.getSimpleName();

    TextInputLayout mTextInputLayoutCurrent;
    TextInputLayout mTextInputLayoutNew;
    TextInputLayout mTextInputLayoutConfirm;
    EditText mEditTextCurrent;
    EditText mEditTextNew;
    EditText mEditTextConfirm;

    /**
     * Holds the in-flight change request so onDestroyView can cancel it; replaced on each valid
     * press.
     */
    private Subscription mSubscription;

    @Override
    protected String getTitleText() {
        return getString(R.string.dialog_change_password_title);
    }

    @Override
    protected String getNegativeText() {
        return getString(R.string.dialog_change_password_cancel_button);
    }

    @Override
    protected String getPositiveText() {
        return getString(R.string.dialog_change_password_change_button);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_change_password;
    }

    @Override
    protected void onPositive() {
        // Format is checked before equality, so a badly formed new password reports its format
        // error even when the confirmation differs.
        if (!ValidationUtils.isValidPassword(mEditTextNew.getText())) {
            mTextInputLayoutNew.setError(getString(R.string.dialog_change_password_error_wrong_format));
        } else if (!TextUtils.equals(mEditTextNew.getText(), mEditTextConfirm.getText())) {
            mTextInputLayoutConfirm.setError(getString(R.string.dialog_change_password_error_not_equal));
        } else {
            showProgress(R.string.dialog_change_password_progress);

            // The confirmation text is sent as the new password; by this point it has been checked
            // equal to mEditTextNew.
            mSubscription = AppManager.getInstance().getApi()
                    .changePasswordObservable(
                            mEditTextConfirm.getText().toString(),
                            mEditTextCurrent.getText().toString()
                    )
                    .flatMap(new Func1<ResponseModel, Observable<Void>>() {
                        @Override
                        public Observable<Void> call(ResponseModel responseModel) {
                            // A null response counts as success; only a response reporting an
                            // error becomes a WrongPasswordApiException carrying the server's
                            // error text.
                            return responseModel != null && responseModel.hasError()
                                    ? Observable.error(new WrongPasswordApiException(ErrorManager.makeErrorText(responseModel.error)))
                                    : Observable.just(null);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Void>() {
                        @Override
                        public void onCompleted() {
                            // Not used
                        }

                        @Override
                        public void onError(Throwable e) {
                            Timber.e(e, "Failed to change password");

                            hideProgress();

                            // A wrong-password error is shown under the current-password field;
                            // any other failure, such as a network error, goes to the generic
                            // error display.
                            if (e instanceof WrongPasswordApiException) {
                                mTextInputLayoutCurrent.setError(e.getMessage());
                            } else {
                                showError(e.getMessage());
                            }
                        }

                        @Override
                        public void onNext(Void aVoid) {
                            hideProgress();

                            new AlertDialog.Builder(getContext())
                                    .setView(R.layout.dialog_change_password_success)
                                    .setPositiveButton(R.string.dialog_change_password_success_button, null)
                                    .show();

                            // The success dialog is built from getContext() before dismiss(), so
                            // it outlives this fragment.
                            dismiss();
                        }
                    });
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window window = dialog.getWindow();
        if (window != null) {
            // Keeps the keyboard open while the dialog is shown.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.TOP;
            // Clears only the dim flag and leaves the other window flags as they are.
            params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            // Pushes the dialog below the app bar: for example, an action bar of 168 px and a
            // status bar of 72 px give y = 240.
            params.y = Views.resolveSizeAttribute(getActivity(), android.R.attr.actionBarSize)
                    + SystemUtils.getStatusBarHeight();

            window.setAttributes(params);
        }

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();

        Window window = getDialog().getWindow();
        if (window != null) {
            // Runs on each resume so the window stretches to full width even after the dialog has
            // applied its own size.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mEditTextCurrent.addTextChangedListener(this);
        mEditTextNew.addTextChangedListener(this);
        mEditTextConfirm.addTextChangedListener(this);

        // Sets the initial state, since the watchers fire only on later edits.
        updatePositiveButtonState();

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onPositive() is called without dismiss() here, unlike BaseDialogFragmentNew's listener,
                // so the dialog stays open to show errors in user inputs.
                onPositive();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing here stops onError or onNext from touching views or calling dismiss after
        // the view is gone.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
        super.onDestroyView();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Required by TextWatcher interface
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Required by TextWatcher interface
    }

    @Override
    public void afterTextChanged(Editable s) {
        updatePositiveButtonState();
        clearErrors();
    }

    private void clearErrors() {
        mTextInputLayoutCurrent.setError(null);
        mTextInputLayoutNew.setError(null);
        mTextInputLayoutConfirm.setError(null);
    }

    private void updatePositiveButtonState() {
        // Only checks for emptiness; format and equality are checked in onPositive.
        btnPositive.setEnabled(!TextUtils.isEmpty(mEditTextCurrent.getText())
                && !TextUtils.isEmpty(mEditTextNew.getText())
                && !TextUtils.isEmpty(mEditTextConfirm.getText()));
    }
}
