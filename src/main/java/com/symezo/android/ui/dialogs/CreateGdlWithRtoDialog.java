/*
 * Asks for a line of text and, optionally, an RtoView value, and delivers both through an rx
 * Observable. createObservable fills the arguments of a new dialog and shows it only when
 * subscribed, storing the subscriber on the dialog. onPositive emits the text and rtoView.getRto()
 * as a Pair, and onDismiss completes the stream. The OK view is enabled only while the text is
 * non-empty. The keyboard is shown shortly after the view is created and hidden on pause, on the
 * negative button and on the positive button.
 */
package com.symezo.android.ui.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.symezo.android.ui.views.RtoView;
import com.symezo.android.utils.KeyboardUtil;
import com.symezo.android.utils.Views;
import com.facebook.stetho.R;

import rx.Observable;
import rx.Subscriber;

/**
 * Диалог создания GDL с опцией RTO.
 */
public class CreateGdlWithRtoDialog extends BaseDialogFragment {
    public static final String TAG = CreateGdlWithRtoDialog.class.getSimpleName();

    private static final String TITLE_EXTRA = "CreateGdlWithRtoDialog.TITLE_EXTRA";
    private static final String RTO_EXTRA = "CreateGdlWithRtoDialog.RTO_EXTRA";

    public View deleteBtn;
    public EditText contentView;
    public RtoView rtoView;

    private Subscriber<? super Pair<String, Integer>> mSubscriber;

    /**
     * Subclasses return true to show the clear button; this value also decides the field's right
     * padding.
     */
    protected boolean hasDeleteBtn() {
        return false;
    }

    public static Observable<Pair<String, Integer>> createObservable(final FragmentActivity activity, final String title, boolean hasRto) {
        final CreateGdlWithRtoDialog dialog = new CreateGdlWithRtoDialog();
        dialog.getArguments().putString(TITLE_EXTRA, title);
        dialog.getArguments().putBoolean(RTO_EXTRA, hasRto);
        return Observable.create(new Observable.OnSubscribe<Pair<String, Integer>>() {
            @Override
            public void call(Subscriber<? super Pair<String, Integer>> subscriber) {
                // Nothing is shown until subscription. Each subscribe styles and shows the dialog
                // and stores the subscriber, which onPositive and onDismiss then use.
                dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat_Light_Dialog);
                dialog.show(activity.getSupportFragmentManager(), dialog.getTransactionTag());
                dialog.mSubscriber = subscriber;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        View inputView = inflater.inflate(2130968656, rootView, false);
        if (rootView != null)
            rootView.addView(inputView, 1);
        // Injection runs after the input layout is added, because the three required views must be
        // inside rootView.
        ButterKnife.inject(this, rootView);

        // Plain text with sentence capitalization, autocorrect and autocomplete; the cursor is
        // then moved to the end of any existing text.
        contentView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        contentView.setSelection(contentView.length());
        contentView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // The OK view tracks the field length; for example, clearing "abc" to "" disables
                // it.
                okView.setEnabled(editable.length() != 0);
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text also fires the watcher, so OK is disabled right away.
                contentView.setText(null);
            }
        });

        Views.setVisible(deleteBtn, hasDeleteBtn());
        // Sets the starting state here because the watcher only reacts to later edits.
        okView.setEnabled(!TextUtils.isEmpty(contentView.getText()));

        final int endPadding;
        if (hasDeleteBtn()) {
            // The right padding leaves room for the clear button when it is shown; otherwise it is
            // 0.
            endPadding = getResources().getDimensionPixelSize(2131361961);
        } else {
            endPadding = 0;
        }
        contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(),
                endPadding, contentView.getPaddingBottom());


        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.show(contentView);
            }
        }, 100);

        // The RTO view is visible only when hasRto was true; a missing flag reads as false and
        // keeps it hidden.
        Views.setVisible(rtoView, getArguments().getBoolean(RTO_EXTRA, false));
    }

    @Override
    public void onNegative() {
        KeyboardUtil.hide(contentView);
    }

    @Override
    public void onPositive() {
        // With no subscriber, either before subscription or after onDestroyView, nothing is
        // emitted. For example, the text "Buy milk" is sent as Pair("Buy milk", rtoView.getRto()).
        if (mSubscriber != null) {
            KeyboardUtil.hide(contentView);
            mSubscriber.onNext(new Pair<>(contentView.getText().toString(), rtoView.getRto()));
        }
    }

    @Override
    public String getTitleText() {
        return getArguments().getString(TITLE_EXTRA);
    }

    @Override
    public void onDestroyView() {
        // Once this is null, onPositive and onDismiss no longer reach the subscriber.
        mSubscriber = null;
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Completes on every dismissal that still has a subscriber, whether or not a value was
        // emitted, so a cancel yields only onCompleted.
        if (mSubscriber != null) {
            mSubscriber.onCompleted();
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onPause() {
        super.onPause();
        KeyboardUtil.hide(contentView);
    }
}
