package com.symezo.android.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Row of share buttons, one child per network. A click on a child goes to the listener set on
 * this view, with the child as the clicked view, so the listener tells the networks apart by the
 * child's id. With no listener set, the buttons do nothing.
 */
public class ShareView extends LinearLayout {

    private OnClickListener mOnClickListener;

    private final OnClickListener mChildClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnClickListener != null) {
                mOnClickListener.onClick(v);
            }
        }
    };

    public ShareView(Context context) {
        super(context);
    }

    public ShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the listener for the share buttons; null blocks them. The row itself takes no clicks.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        mOnClickListener = l;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setOnClickListener(mChildClickListener);
    }
}
