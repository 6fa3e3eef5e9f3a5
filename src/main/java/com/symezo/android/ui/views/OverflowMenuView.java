/*
 * An overflow menu shown as a modal ListPopupWindow anchored to a given view. showPopup creates
 * the popup and inflates the menu resource once. On each call it lets the caller prepare the menu,
 * keeps the caller only through a weak reference, and shows the menu items. Selecting an item
 * dismisses the popup and forwards the item to that caller.
 */
package com.symezo.android.ui.views;

import android.content.Context;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.ListPopupWindow;
import android.util.AttributeSet;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.symezo.android.R;
import com.symezo.android.utils.Views;

import java.lang.ref.WeakReference;

public class OverflowMenuView extends PopupMenuView {
    public static final String TAG = OverflowMenuView.class.getSimpleName();

    private ListPopupWindow mPopupWindow;

    public OverflowMenuView(Context context) {
        super(context);
    }

    public OverflowMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverflowMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OverflowMenuView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * A null listener makes this call do nothing. The menu is inflated only when the popup is
     * first created, so on later calls prepareMenu receives the same MenuBuilder, including its
     * earlier changes.
     */
    public void showPopup(ViewListener viewListener, View parent) {
        if (viewListener != null) {
            if (mPopupWindow == null) {
                mPopupWindow = new ListPopupWindow(getContext());
                mPopupWindow.setModal(true);
                mPopupWindow.setWidth(getResources().getDimensionPixelSize(R.dimen.popup_width));
                mMenuBuilder = new MenuBuilder(getContext());
                MenuInflater inflater = new SupportMenuInflater(getContext());
                inflater.inflate(mMenuRes, mMenuBuilder);
            }

            viewListener.prepareMenu(mMenuBuilder);

            mPopupWindow.setHeight(getPopupHeight());

            mWeakListener = new WeakReference<ViewListener>(viewListener);
            mMenuBuilder.setCallback(this);

            // A new adapter on every call picks up whatever prepareMenu changed.
            mPopupWindow.setAdapter(new MenuAdapter(mMenuBuilder));
            mPopupWindow.setAnchorView(parent);
            mPopupWindow.setVerticalOffset(getVerticalOffset(parent));
            mPopupWindow.setHorizontalOffset(getHorizontalOffset(parent));
            mPopupWindow.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NOT_NEEDED);
            mPopupWindow.show();
        }
    }

    /**
     * Pulls the popup left so its right edge sits panel_spacing inside the anchor's right edge.
     * For example, a popup of 200, an anchor of 48 and spacing of 8 give -(200-48+8) = -160.
     */
    private int getHorizontalOffset(View parent) {
        int parentWidth = parent.getWidth();
        int rightPading = getResources().getDimensionPixelSize(R.dimen.panel_spacing);
        int menuWidth = getResources().getDimensionPixelSize(R.dimen.popup_width);
        return -(menuWidth - parentWidth + rightPading);
    }

    /**
     * Raises the popup over the anchor, using integer division. For example, an action bar of 56,
     * an anchor height of 48 and spacing of 8 give -(56-8-4) = -44.
     */
    private int getVerticalOffset(View parent) {
        int actionBarSize = Views.resolveSizeAttribute(getContext(), android.R.attr.actionBarSize);
        int parentWidth = parent.getHeight();
        int rightPading = getResources().getDimensionPixelSize(R.dimen.panel_spacing);
        return -(actionBarSize - rightPading - (actionBarSize - parentWidth) / 2);
    }

    @Override
    public void dismissPopup() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Dismisses the popup first, then returns false if the weakly held listener has already been
     * collected.
     */
    @Override
    public boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem item) {
        dismissPopup();
        ViewListener listener = mWeakListener.get();
        return listener != null && listener.onMenuItemClick(item);
    }
}
