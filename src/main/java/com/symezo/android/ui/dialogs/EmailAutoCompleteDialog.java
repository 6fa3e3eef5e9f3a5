/*
 * Asks for an e-mail address in an auto-complete field whose suggestions come from a contacts
 * adapter. It is shown through an RxJava observable. The title, initial text and hint are stored
 * in the arguments. The subscriber and an item-selected listener are attached when the observable
 * is subscribed. onCreateView builds the input inside the base layout and keeps the OK button
 * enabled only while the text is a valid address and the device is online. The positive button
 * emits the typed text and completes. The negative button completes without a value.
 */
package com.symezo.android.ui.dialogs;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import butterknife.ButterKnife;

import com.symezo.android.R;
import com.symezo.android.ui.adapters.ContactsEmailsAutoCompleteAdapter;
import com.symezo.android.utils.KeyboardUtil;
import com.symezo.android.utils.NetworkUtils;
import com.symezo.android.utils.ValidationUtils;

import rx.Observable;
import rx.Subscriber;

/**
 * Input dialog for an e-mail address with auto-completion from contacts.
 */
public class EmailAutoCompleteDialog extends BaseDialogFragment {
    public AutoCompleteTextView emailView;
    /**
     * Set on subscription and cleared in onDestroyView. The button handlers do nothing while it is
     * null.
     */
    private Subscriber<? super String> mSubscriber;
    /**
     * A new adapter is created each time the view is created.
     */
    private ContactsEmailsAutoCompleteAdapter mAutoCompleteAdapter;
    /**
     * Assigned on subscription and applied to the field in onCreateView, so it must be set before
     * the view is built.
     */
    private AdapterView.OnItemSelectedListener mListener;

    /**
     * Show input dialog with AutoCompleteTextView view
     */
    public static Observable<String> inputTextObservable(final FragmentActivity activity,
                                                         String title,
                                                         String text,
                                                         String hint,
                                                         AdapterView.OnItemSelectedListener listener) {
        final EmailAutoCompleteDialog dialog = new EmailAutoCompleteDialog();
        // These keys must match the ones read back in onCreateView and getTitleText.
        dialog.getArguments().putString("TextInputDialog.TITLE_EXTRA", title);
        dialog.getArguments().putString("TextInputDialog.TEXT_EXTRA", text);
        dialog.getArguments().putString("TextInputDialog.HINT_EXTRA", hint);
        Observable<String> observable = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                dialog.show(activity.getSupportFragmentManager(), dialog.getTransactionTag());
                dialog.mSubscriber = subscriber;
                dialog.mListener = listener;
            }
        });
        return observable;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mAutoCompleteAdapter = new ContactsEmailsAutoCompleteAdapter(inflater.getContext());

        ViewGroup rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        // inject base view
        View view = inflater.inflate(R.layout.dialog_email_autocomplete, rootView, false);
        // The input layout is placed at index 1 of the base root view.
        rootView.addView(view, 1);
        ButterKnife.inject(this, rootView);

        emailView.setHint(getArguments().getString("TextInputDialog.HINT_EXTRA"));
        emailView.setSelection(emailView.length());
        // The watcher is registered before setText, further down. Setting the initial text
        // therefore also sets OK's enabled state.
        emailView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // NB allow online only
                okView.setEnabled(ValidationUtils.isValidEmail(s) && NetworkUtils.isConnected());
            }
        });
        emailView.setAdapter(mAutoCompleteAdapter);
        emailView.setOnItemSelectedListener(mListener);
        // The initial text is applied after the adapter and listeners are attached.
        emailView.setText(getArguments().getString("TextInputDialog.TEXT_EXTRA"));
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Toggles the soft keyboard as soon as the view exists.
        KeyboardUtil.toggle(getContext());
    }

    @Override
    public void onNegative() {
        // Completes without any value, so subscribers see a cancel as an empty result.
        if (mSubscriber != null) {
            KeyboardUtil.hide(emailView);
            mSubscriber.onCompleted();
        }
    }

    @Override
    public void onPositive() {
        if (mSubscriber != null) {
            KeyboardUtil.hide(emailView);
            // The field's raw text is emitted, with no trimming, followed by completion.
            mSubscriber.onNext(emailView.getText().toString());
            mSubscriber.onCompleted();
        }
    }

    @Override
    public String getTitleText() {
        return getArguments().getString("TextInputDialog.TITLE_EXTRA");
    }

    @Override
    public void onDestroyView() {
        // Cleared before super, so later button callbacks emit nothing.
        mSubscriber = null;
        super.onDestroyView();
    }

}
