/*
 * ImageView that opens a colour picker in a drop-down popup holding a four-column grid backed by a
 * ColorAdapter. Colour, type and enabled state are passed to the adapter, which exists from
 * construction, so they can be set before the popup is first shown. Picking a colour dismisses the
 * popup and stores an intent with the chosen colour resource id on the menu item. The item is then
 * invoked if it is a MenuItemImpl.
 */
package com.symezo.android.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.symezo.android.R;
import com.symezo.android.ui.adapters.ColorAdapter;

public class ColorMenuView extends ImageView {

    private PopupWindow mPopupWindow;
    private ColorAdapter mAdapter;

    public ColorMenuView(Context context) {
        super(context);
        init(context);
    }

    public ColorMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ColorMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ColorMenuView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        mAdapter = new ColorAdapter();
    }

    public void showPopup(final MenuItem menuItem, View anchor) {
        // The popup, its content and the adapter listener are built on the first call only and
        // then reused, and the listener keeps the menuItem passed on that first call.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(getContext());

            mAdapter.setMenuListener(new ColorAdapter.MenuListener() {
                @Override
                public void onColorResSelected(int colorId) {
                    mPopupWindow.dismiss();

                    // Uses the same action and extra names as ColorsActionView, so both pickers
                    // deliver the colour the same way.
                    Intent intent = new Intent("com.symezo.android.Actions.COLOR_SELECTED");
                    intent.putExtra("com.symezo.android.COLOR_SELECTED_EXTRA", colorId);

                    // The intent is set on the item before it is invoked, so whatever handles the
                    // item sees the chosen colour.
                    menuItem.setIntent(intent);

                    if (menuItem instanceof MenuItemImpl) { //hack
                        ((MenuItemImpl) menuItem).invoke();
                    }
                }
            });
            View view = LayoutInflater.from(getContext()).inflate(R.layout.popup_color, null);
            RecyclerView gridView = (RecyclerView) view.findViewById(R.id.grid_view);
            gridView.setLayoutManager(new GridLayoutManager(getContext(), 4));
            gridView.setAdapter(mAdapter);

            mPopupWindow.setContentView(view);

            mPopupWindow.setOutsideTouchable(true);

            // The size comes from fixed dimensions rather than from the grid's measured content.
            mPopupWindow.setWidth(getResources().getDimensionPixelSize(R.dimen.menu_color_menu_width));
            mPopupWindow.setHeight(getResources().getDimensionPixelSize(R.dimen.menu_color_menu_height));
        }

        // Drops down below the anchor the caller passes, which need not be this view.
        mPopupWindow.showAsDropDown(anchor);
    }

    /**
     * Returns this so calls can be chained, such as setColor(c).setType(t).
     */
    public ColorMenuView setColor(int color) {
        mAdapter.setColor(color);
        return this;
    }

    public ColorMenuView setType(int type) {
        mAdapter.setType(type);
        return this;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Keeps the grid's enabled state in step with this view.
        mAdapter.setEnabled(enabled);
    }
}
