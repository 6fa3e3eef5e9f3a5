/*
 * Shows a suggestion text with a check box and reports the user's answer as an Observable of two
 * flags. suggestion puts the text in the arguments. On subscription it shows the dialog and keeps
 * the subscriber. getMessageText reads the text back, and each button emits once and then
 * completes.
 */
package com.symezo.android.ui.dialogs;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Pair;
import android.widget.CheckBox;

import butterknife.InjectView;

import com.symezo.android.R;

import rx.Observable;
import rx.Subscriber;

public class SuggestionDialog extends BaseDialogFragmentNew {

    @InjectView(R.id.dialogSuggestionCheckBox) public CheckBox checkBox;

    /**
     * The first flag is which button was pressed; the second is the check box state at that
     * moment.
     */
    private Subscriber<? super Pair<Boolean, Boolean>> mSubscriber;

    public static Observable<Pair<Boolean, Boolean>> suggestion(final FragmentActivity activity, String text) {
        final SuggestionDialog dialog = new SuggestionDialog();
        Bundle args = new Bundle();
        args.putString("EXTRA_SUGGESTION", text);
        dialog.setArguments(args);

        return Observable.create(new Observable.OnSubscribe<Pair<Boolean, Boolean>>() {
            @Override
            public void call(Subscriber<? super Pair<Boolean, Boolean>> subscriber) {
                dialog.show(activity.getSupportFragmentManager(), "FRAGMENT_TAG");
                dialog.mSubscriber = subscriber;
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cleared with the view so that a later button callback cannot emit to this subscriber.
        mSubscriber = null;
    }

    @Override
    public void onPositive() {
        if(mSubscriber != null) {
            // Example: positive with the box ticked emits (true, true); negative with it unticked
            // emits (false, false).
            mSubscriber.onNext(new Pair<>(true, checkBox.isChecked()));
            mSubscriber.onCompleted();
        }
    }

    @Override
    public void onNegative() {
        if(mSubscriber != null) {
            mSubscriber.onNext(new Pair<>(false, checkBox.isChecked()));
            mSubscriber.onCompleted();
        }
    }

    @Override
    public String getTitleText() {
        return getString(R.string.suggestions);
    }

    @Override
    protected String getMessageText() {
        // Returns null when no arguments were set, as with an instance not built through
        // suggestion.
        if(getArguments() != null) {
            return getArguments().getString("EXTRA_SUGGESTION");
        }

        return null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_suggestion;
    }
}
