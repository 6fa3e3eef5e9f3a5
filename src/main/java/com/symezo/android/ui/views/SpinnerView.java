package com.symezo.android.ui.views;

import android.content.Context;
import android.support.v7.widget.ListPopupWindow;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Text view that acts as a spinner: it shows the current value, and showPopup lists the entries of
 * its adapter in a popup under it, with the checked entry marked. A pick closes the popup, becomes
 * the checked entry and goes to the item click listener; the text is left to the owner, who sets
 * it from the value the pick produces.
 */
public class SpinnerView extends TextView {

    private ListAdapter mAdapter;
    private int mCheckedPosition = ListView.INVALID_POSITION;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private ListPopupWindow mPopupWindow;

    public SpinnerView(Context context) {
        super(context);
    }

    public SpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpinnerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
    }

    public void setCheckedPosition(int position) {
        mCheckedPosition = position;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Shows the entries in a popup of the given width. The popup reaches horizontalOffset pixels
     * to the left of this view; with horizontalOffset = width - getWidth() the right edges of the
     * popup and of this view line up. Nothing is shown without an adapter.
     */
    public void showPopup(int width, int horizontalOffset) {
        if (mAdapter == null) {
            return;
        }
        if (mPopupWindow == null) {
            mPopupWindow = new ListPopupWindow(getContext());
            mPopupWindow.setModal(true);
            mPopupWindow.setAnchorView(this);
            mPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mCheckedPosition = position;
                    mPopupWindow.dismiss();
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(parent, view, position, id);
                    }
                }
            });
        }
        mPopupWindow.setAdapter(mAdapter);
        mPopupWindow.setWidth(width);
        mPopupWindow.setHorizontalOffset(-horizontalOffset);
        mPopupWindow.show();

        final ListView listView = mPopupWindow.getListView();
        if (listView != null) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            if (mCheckedPosition != ListView.INVALID_POSITION) {
                mPopupWindow.setSelection(mCheckedPosition);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        super.onDetachedFromWindow();
    }
}
