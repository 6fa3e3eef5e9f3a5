/*
 * A share screen that shows a link, share targets and invite buttons, and forwards clicks to a
 * ViewListener. The share area gets its click listener only from setLink and hideSendProgress, and
 * showSendProgress removes it. As a result, share taps are ignored until a link has been set and
 * between showSendProgress and hideSendProgress.
 */
package com.symezo.android.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.R;
import com.symezo.android.ui.models.interfaces.ModelObserver;
import com.symezo.android.utils.MyObservers;
import com.symezo.android.utils.Views;

import retrofit.client.Response;

import rx.Observable;

public class SendShareView extends FrameLayout implements ModelObserver {

    public static interface ViewListener {
        void onShare(int id);
        void onClickLink(String link);
        Observable<Response> onSendLink();
        void onSendInvite();
        void onAccessViewClick();
    }

    public View      progressView;
    public ShareView shareView;
    public TextView  linkView;
    public View      inviteView;
    public View      inviteEmailView;
    public View      linkGroup;

    private ViewListener mViewListener;

    public SendShareView(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context,  AttributeSet attrs) {
        // The layout must be inflated into this view before ButterKnife.inject, which binds the
        // fields read below.
        LayoutInflater.from(getContext()).inflate(2130968793, this, true);

        ButterKnife.inject(this);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only linkView, inviteView and inviteEmailView are registered with this listener;
                // a click before setViewListener, or from an id that matches no case, is dropped.
                if (mViewListener != null) {
                    switch (v.getId()) {
                        case R.id.link:
                            mViewListener.onClickLink(linkView.getText().toString());
                            break;
                        case R.id.invite:
                            mViewListener.onSendInvite();
                            break;
                        case R.id.invite_email:
                            // Subscribing starts the returned Observable's work if it is cold; the
                            // Response it emits is not used here.
                            mViewListener.onSendLink().subscribe(MyObservers.<Response>empty());
                            break;
                        case R.id.access:
                            mViewListener.onAccessViewClick();
                            break;
                    }
                }
            }
        };
        linkView.setOnClickListener(onClickListener);
        inviteView.setOnClickListener(onClickListener);
        inviteEmailView.setOnClickListener(onClickListener);
    }

    /**
     * Builds a new listener on each call. It reads mViewListener on every click, so a later
     * setViewListener still takes effect.
     */
    private OnClickListener makeShareClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mViewListener != null)
                    mViewListener.onShare(v.getId());
            }
        };
    }

    public void setViewListener(ViewListener viewListener) {
        mViewListener = viewListener;
    }

    public void setLink(String link) {
        // progressView is hidden only for a non-empty link; null or empty leaves it showing,
        // though the text is still set and sharing is still enabled.
        if (!TextUtils.isEmpty(link)) {
            Views.gone(progressView);
        }
        linkView.setText(link);
        shareView.setOnClickListener(makeShareClickListener());
    }

    public void showSendProgress() {
        // Removing the listener turns share taps into no-ops until hideSendProgress or setLink
        // attaches a new one.
        shareView.setOnClickListener(null);
    }

    public void hideSendProgress() {
        shareView.setOnClickListener(makeShareClickListener());
    }

    @Override
    public void onModelChanged(int type, Object model) {

    }

    @Override
    public void onModelChanged(Object model) {

    }
}
