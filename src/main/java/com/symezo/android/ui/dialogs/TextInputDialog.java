/*
 * Asks for a piece of text in a dialog and reports it as an Observable<String>.
 * inputTextObservable stores the title, initial text, hint and input type in the arguments and
 * shows the dialog on subscription. onCreateView adds the edit layout. onViewCreated then sets up
 * the field, the OK button state, an optional delete button and the keyboard. The positive button
 * emits the text, and completion comes from onDismiss.
 */
package com.symezo.android.ui.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.symezo.android.R;
import com.symezo.android.utils.KeyboardUtil;
import com.symezo.android.utils.Views;

import rx.Observable;
import rx.Subscriber;

public class TextInputDialog extends BaseDialogFragment {

    public static final String TAG = TextInputDialog.class.getSimpleName();

    @InjectView(R.id.dialogEditTextBtnDelete) public View deleteBtn;
    @InjectView(R.id.dialogEditTextContent) public EditText contentView;

    private Subscriber<? super String> mSubscriber;

    public static Observable<String> inputTextObservable(final FragmentActivity activity, String title, String text,
                                                         String hint, int inputType) {
        final TextInputDialog dialog = new TextInputDialog();
        dialog.getArguments().putString("TextInputDialog.TITLE_EXTRA", title);
        dialog.getArguments().putString("TextInputDialog.TEXT_EXTRA", text);
        dialog.getArguments().putString("TextInputDialog.HINT_EXTRA", hint);
        dialog.getArguments().putInt("TextInputDialog.INPUT_TYPE_EXTRA", inputType);

        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // Style 0 is DialogFragment.STYLE_NORMAL. It is set before show because a dialog
                // fragment's style must be fixed before its dialog is created.
                dialog.setStyle(0, R.style.Theme_AppCompat_Light_Dialog);
                dialog.show(activity.getSupportFragmentManager(), dialog.getTransactionTag());
                dialog.mSubscriber = subscriber;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup contentView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.dialog_edit_text, contentView, false);

        // The layout is still inflated when the base returns no container, but it is then left
        // unattached.
        if(contentView != null) {
            contentView.addView(view, 1);
        }

        // Injection runs against the added layout only, so the bound fields must live inside
        // dialog_edit_text.
        ButterKnife.inject(this, view);

        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A missing input type reads as 0.
        contentView.setInputType(getArguments().getInt("TextInputDialog.INPUT_TYPE_EXTRA"));
        contentView.setText(getArguments().getString("TextInputDialog.TEXT_EXTRA"));
        contentView.setHint(getArguments().getString("TextInputDialog.HINT_EXTRA"));
        // Places the cursor after the initial text, for example at 3 for "abc".
        contentView.setSelection(contentView.length());
        contentView.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps OK disabled while the field is empty; clearing the field with the delete
                // button also passes through here.
                okView.setEnabled(s.length() != 0);
            }
        });
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentView.setText(null);
            }
        });

        Views.setVisible(deleteBtn, hasDeleteBtn());

        // Sets the initial OK state, since the watcher reacts only to later edits.
        okView.setEnabled(!TextUtils.isEmpty(contentView.getText()));

        // Right padding is 0 unless the delete button is shown, and it replaces whatever right
        // padding the layout gave the field.
        int paddingRight = 0;
        if (hasDeleteBtn()) {
            paddingRight = getResources().getDimensionPixelSize(R.dimen.edit_text_dialog_padding_right);
        }

        contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(), paddingRight, contentView.getPaddingBottom());
        // The keyboard is shown after a 100 ms delay posted on the field itself, not at once.
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.show(contentView);
            }
        }, 100);
    }

    @Override
    public void onNegative() {
        KeyboardUtil.hide(contentView);
    }

    @Override
    public void onPositive() {
        // Emits without completing; onDismiss completes the stream. With no subscriber the
        // keyboard is left as it is here, though onPause still hides it.
        if (mSubscriber != null) {
            KeyboardUtil.hide(contentView);
            mSubscriber.onNext(contentView.getText().toString());
        }
    }

    @Override
    public String getTitleText() {
        return getArguments().getString("TextInputDialog.TITLE_EXTRA");
    }

    @Override
    public void onDestroyView() {
        // Cleared before the base teardown so that no later callback emits to the subscriber of a
        // destroyed view.
        mSubscriber = null;
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Completion comes before the base handles the dismissal; a dismissal without OK therefore
        // completes with no value.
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

    /**
     * Returning true would show the delete button and apply the right padding dimension; here it
     * always returns false.
     */
    protected boolean hasDeleteBtn() {
        return false;
    }
}
