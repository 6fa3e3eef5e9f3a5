/*
 * Shows an invitation link, a set of share targets and an email box with autocomplete, and
 * forwards user actions to a single ViewListener. init inflates the layout, binds the public view
 * fields through ButterKnife, then wires click and text listeners. Those listeners read
 * mViewListener at event time, so the listener can be set or swapped after construction, and
 * events before that are dropped. The owner drives display state through the public methods, which
 * fill the link and access text, hide the loading view, and swap the send button with a progress
 * view.
 */
package com.symezo.android.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.R;
import com.symezo.android.ui.adapters.ContactsEmailsAutoCompleteAdapter;
import com.symezo.android.utils.MyObservers;
import com.symezo.android.utils.Views;

import rx.Observable;

public class SendInviteView extends FrameLayout {

    /**
     * Callbacks for user actions. validateEmail decides whether the send button is enabled, and
     * onSendLink returns an Observable that this view subscribes to itself.
     */
    public static interface ViewListener {
        void onShare(int id);
        void onClickLink(String link);
        boolean validateEmail(String email);
        Observable<Void> onSendLink(String invitation);
        void onSendInvite();
        void onAccessViewClick();
    }

    public View                    progressView;
    public ShareView               shareView;
    public TextView                linkView;
    public AutoCompleteTextView    emailView;
    public View                    sendView;
    public View                    inviteView;
    public View                    linkGroup;
    public TextView                accessView;
    public View                    sendProgress;

    private ViewListener mViewListener;

    public SendInviteView(Context context) {
        super(context);
        init(context, null);
    }

    public SendInviteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SendInviteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SendInviteView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context,  AttributeSet attrs) {
        // Inflation attaches the layout to this view and has to come before ButterKnife.inject,
        // which finds the fields among the children; every field access below depends on that
        // order.
        LayoutInflater.from(getContext()).inflate(2130968792, this, true);

        ButterKnife.inject(this);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves four views and dispatches on the clicked view's id; a click
                // before setViewListener, or from an id that matches no case, does nothing.
                if (mViewListener != null) {
                    switch (v.getId()) {
                        case R.id.link:
                            mViewListener.onClickLink(linkView.getText().toString());
                            break;
                        case R.id.send:
                            String email = emailView.getText().toString();
                            // Subscribing here is what starts the returned Observable's work if it
                            // is cold; nothing it emits is used by this view.
                            mViewListener.onSendLink(email).subscribe(MyObservers.<Void>empty());
                            break;
                        case R.id.invite:
                            mViewListener.onSendInvite();
                            break;
                        case R.id.access:
                            mViewListener.onAccessViewClick();
                            break;
                    }
                }
            }
        };
        linkView.setOnClickListener(onClickListener);
        sendView.setOnClickListener(onClickListener);
        inviteView.setOnClickListener(onClickListener);
        accessView.setOnClickListener(onClickListener);
        // Share taps bypass the shared listener and report the clicked view's id straight to
        // onShare.
        shareView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mViewListener != null)
                    mViewListener.onShare(v.getId());
            }
        });
        emailView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed on every edit: send is enabled only when the email validates and the
                // link text is non-empty, e.g. a valid address with no link yet leaves it
                // disabled. With no listener set the enabled state is left as it was, and setLink
                // alone does not recompute it.
                if (mViewListener != null) {
                    sendView.setEnabled(mViewListener.validateEmail(s.toString()) && linkView.getText().length() > 0);
                }
            }
        });
        emailView.setAdapter(new ContactsEmailsAutoCompleteAdapter(getContext()));
    }

    public void setViewListener(ViewListener viewListener) {
        mViewListener = viewListener;
    }

    /**
     * Nothing in this class shows progressView again once it is hidden.
     */
    public void hideProgress() {
        Views.gone(progressView);
    }

    public void setAccessText(String text) {
        accessView.setText(text);
    }

    public void setLink(String link) {
        linkView.setText(link);
    }

    /**
     * Paired with hideSendProgress: swaps sendView out for sendProgress and disables the email box
     * so the address cannot be edited meanwhile.
     */
    public void showSendProgress() {
        Views.show(sendProgress);
        Views.gone(sendView);
        emailView.setEnabled(false);
    }

    public void hideSendProgress() {
        Views.gone(sendProgress);
        Views.show(sendView);
        emailView.setEnabled(true);
    }

    public void clearEmailView() {
        // Setting empty text fires afterTextChanged, so the send button's enabled state is
        // recomputed from validateEmail on an empty string.
        emailView.setText("");
    }
}
