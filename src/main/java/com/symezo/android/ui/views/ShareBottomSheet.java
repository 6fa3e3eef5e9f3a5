/*
 * A bottom sheet panel offering send and share actions for an item. show and hide change its
 * visibility through the Views helpers and report each change to a ViewListener. A click on the
 * sheet itself or on either action view hides the sheet. Clicks on the action views are then
 * forwarded to an ItemShareListener. The sheet's own visibility alone decides whether it counts as
 * shown.
 */
package com.symezo.android.ui.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.symezo.android.R;
import com.symezo.android.ui.interfaces.ItemShareListener;
import com.symezo.android.utils.SystemUtils;
import com.symezo.android.utils.Views;

public class ShareBottomSheet extends RelativeLayout implements View.OnClickListener {

    public View collaborateView;
    public View shareLayout;
    public View sendLayout;
    public ImageView imageIconSend;

    private ItemShareListener mShareListener;
    private ViewListener mListener;

    public ShareBottomSheet(Context context) {
        super(context);
        init(context, null);
    }

    public ShareBottomSheet(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ShareBottomSheet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ShareBottomSheet(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_share_bottom_sheet, this, true);
        ButterKnife.inject(this);
        setBackgroundResource(R.drawable.bottom_sheet_bg);
        // The sheet listens to its own clicks too, so a tap on its background only hides it, since
        // that id matches neither case in onClick.
        setOnClickListener(this);

        sendLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
    }

    public void show() {
        // Acts only when the sheet is not visible, so repeated calls neither notify the listener
        // again nor rerun showBottomSheet.
        if (!isShown()) {
            if(mListener != null) {
                mListener.onShow();
            }
            // The context is cast to Activity, so the sheet must live in an Activity. When the
            // window's top display frame is 0, bottom padding equal to the status bar height is
            // added.
            if (SystemUtils.getWindowTopDisplayFrame((Activity) getContext()) == 0) {
                setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), SystemUtils.getStatusBarHeight());
            }
            // The height of collaborateView is read at the moment show is called.
            Views.showBottomSheet(this, collaborateView, collaborateView.getHeight());
        }
    }

    public void hide() {
        if (isShown()) {
            Views.hide(this);
            if (mListener != null) mListener.onHide();
        }
    }

    /**
     * Replaces View.isShown, which also checks the ancestors, with a check of this view's own
     * visibility only.
     */
    @Override
    public boolean isShown() {
        return this.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View v) {
        // The sheet hides first, so onHide runs before the share callbacks.
        hide();
        if (mShareListener != null) {
            switch (v.getId()) {
                case R.id.sendIconButton: {
                    mShareListener.onSend();
                }
                break;
                case R.id.shareIcon: {
                    // onShare is always given null from here.
                    mShareListener.onShare(null);
                }
                break;
            }
        }
    }

    public void setShareEnabled(boolean enabled) {
        sendLayout.setEnabled(enabled);
        // Disabling affects only sendLayout and dims its icon to half opacity; shareLayout stays
        // clickable.
        imageIconSend.setAlpha(enabled ? 1 : 0.5f);
    }

    public void setShareListener(ItemShareListener shareListener) {
        this.mShareListener = shareListener;
    }

    public void setViewListener(ViewListener shareActionListener) {
        this.mListener = shareActionListener;
    }

    public interface ViewListener{
        void onShow();
        void onHide();
    }
}
