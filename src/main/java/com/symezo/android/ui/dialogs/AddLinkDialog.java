/*
 * Shows a dialog that asks for a link title and URL, and hands the answer back through an RxJava
 * Observable. addLink and editLink build the dialog, with editLink prefilling it through
 * arguments, and show it only once the Observable is subscribed, keeping that subscriber in
 * mSubscriber. The positive button is enabled only while the link text matches Patterns.WEB_URL,
 * and this is rechecked on every edit. onPositive emits (true, (title, link)) and onNegative emits
 * (false, null), each followed by completion. Once the view is destroyed the subscriber is dropped
 * and nothing more is emitted.
 */
package com.symezo.android.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.InjectView;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.utils.Views;

import rx.Observable;
import rx.Subscriber;

public class AddLinkDialog extends BaseDialogFragmentNew {

    private static final String EXTRA_TITLE = "EXTRA_TITLE";
    private static final String EXTRA_URL = "EXTRA_URL";
    private static final String FRAGMENT_TAG = "FRAGMENT_TAG";
    @InjectView(R.id.edit_link) public EditText editLink;
    @InjectView(R.id.edit_title) public EditText editTitle;

    /**
     * Set only when the Observable is subscribed. It stays null for a dialog shown any other way,
     * such as through newInstance alone, and then onPositive and onNegative emit nothing.
     */
    private Subscriber<? super Pair<Boolean, Pair<String, String>>> mSubscriber;

    public static AddLinkDialog newInstance(String title, String url) {
        Bundle args = new Bundle();
        args.putString(EXTRA_TITLE, title);
        args.putString(EXTRA_URL, url);
        AddLinkDialog fragment = new AddLinkDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Nothing is shown until subscribe is called, and each subscription shows this same dialog
     * instance and replaces its subscriber. No title or URL arguments are set here, so the fields
     * start without prefilled text.
     */
    public static Observable<Pair<Boolean, Pair<String, String>>> addLink(FragmentActivity activity) {
        final AddLinkDialog dialog = new AddLinkDialog();
        return Observable.create(new Observable.OnSubscribe<Pair<Boolean, Pair<String, String>>>() {

            @Override
            public void call(final Subscriber<? super Pair<Boolean, Pair<String, String>>> subscriber) {
                // The subscriber is stored right after show(). show() commits a fragment
                // transaction rather than running it at once, so the field is set before the
                // dialog's views exist.
                dialog.show(activity.getSupportFragmentManager(), FRAGMENT_TAG);
                dialog.mSubscriber = subscriber;
            }
        });
    }

    /**
     * Works like addLink, but the dialog is built through newInstance, so onViewCreated prefills
     * the title and URL fields.
     */
    public static Observable<Pair<Boolean, Pair<String, String>>> editLink(FragmentActivity activity, String title, String url) {
        final AddLinkDialog dialog = newInstance(title, url);
        return Observable.create(new Observable.OnSubscribe<Pair<Boolean, Pair<String, String>>>() {

            @Override
            public void call(final Subscriber<? super Pair<Boolean, Pair<String, String>>> subscriber) {
                dialog.show(activity.getSupportFragmentManager(), FRAGMENT_TAG);
                dialog.mSubscriber = subscriber;
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments carrying text exist only when the dialog comes from newInstance or editLink. A
        // null title or URL leaves that field empty.
        Bundle args = getArguments();
        if (args != null) {
            String title = args.getString(EXTRA_TITLE);
            String url = args.getString(EXTRA_URL);
            editTitle.setText(title);
            editLink.setText(url);
        }

        // Revalidates after each edit so the positive button follows the link text.
        editLink.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                validate();
            }
        });

        // Sets the button state before any typing. For example, an empty field does not match the
        // pattern, so the button starts disabled.
        validate();
    }

    private void validate() {
        // matches() requires the whole text to be a URL, so a valid URL followed by a trailing
        // space still disables the button.
        btnPositive.setEnabled(Patterns.WEB_URL.matcher(editLink.getText()).matches());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, onPositive and onNegative emit nothing, so a subscriber still waiting gets
        // neither a value nor completion.
        mSubscriber = null;
    }

    @Override
    protected String getTitleText() {
        return AppManager.getString(R.string.add_an_url_title);
    }

    @Override
    protected String getPositiveText() {
        return AppManager.getString(R.string.ok);
    }

    @Override
    protected String getNegativeText() {
        return AppManager.getString(R.string.cancel);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_add_link;
    }

    @Override
    public void onPositive() {
        if (mSubscriber != null) {
            // The inner pair holds the title first and the link second, both read as strings
            // through Views.getString.
            mSubscriber.onNext(new Pair<>(true, new Pair<>(Views.getString(editTitle), Views.getString(editLink))));
            mSubscriber.onCompleted();
        }
    }

    @Override
    public void onNegative() {
        if (mSubscriber != null) {
            // A false flag with a null pair marks a cancel, so subscribers must check the flag
            // before reading the pair.
            mSubscriber.onNext(new Pair<Boolean, Pair<String, String>>(false, null));
            mSubscriber.onCompleted();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Stretches the window to full width while keeping its height fitted to the content.
            // getDialog() can be null when the fragment is not shown as a dialog, hence the check.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
