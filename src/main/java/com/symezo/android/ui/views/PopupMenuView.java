package com.symezo.android.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.view.menu.MenuView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.symezo.android.R;
import com.symezo.android.utils.Views;

import java.lang.ref.WeakReference;

/**
 * Image button that shows the menu resource named in its XML attributes as a popup. Subclasses
 * build and place the popup; item clicks go through {@link #onMenuItemSelected} to the listener
 * passed when the popup was shown.
 */
public abstract class PopupMenuView extends ImageView
        implements MenuBuilder.Callback {

    /**
     * Receives the menu before each show, and the item the user picks.
     */
    public interface ViewListener {
        void prepareMenu(Menu menu);
        boolean onMenuItemClick(MenuItem item);
    }

    // Variables ============================================================================== //

    /**
     * Menu resource from the ContextMenuView attributes; 0 when the attribute is absent.
     */
    protected int mMenuRes;

    protected MenuBuilder mMenuBuilder;

    /**
     * Held weakly, so an open popup does not keep the listener alive.
     */
    protected WeakReference<ViewListener> mWeakListener;

    // Constructor ============================================================================ //

    public PopupMenuView(Context context) {
        super(context);
        init(context, null);
    }

    public PopupMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PopupMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PopupMenuView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ContextMenuView, 0, 0);
        mMenuRes = array.getResourceId(0, 0);
        array.recycle();
    }

    // Methods ================================================================================ //

    public abstract void dismissPopup();

    /**
     * Height of the popup holding every visible item of the menu: one dropdown row per item plus
     * the vertical padding of the popup's background. 0 before the menu is built.
     */
    protected int getPopupHeight() {
        if (mMenuBuilder == null) {
            return 0;
        }
        int rowHeight = Views.resolveSizeAttribute(getContext(), R.attr.dropdownListPreferredItemHeight);
        return mMenuBuilder.getVisibleItems().size() * rowHeight + getPopupPadding();
    }

    private int getPopupPadding() {
        TypedArray array = getContext().obtainStyledAttributes(null, R.styleable.PopupWindow,
                R.attr.listPopupWindowStyle, 0);
        Drawable background = array.getDrawable(R.styleable.PopupWindow_android_popupBackground);
        array.recycle();

        Rect padding = new Rect();
        if (background != null) {
            background.getPadding(padding);
        }
        return padding.top + padding.bottom;
    }

    @Override
    public void onMenuModeChange(MenuBuilder menu) {
    }

    /**
     * Lists the visible items of a menu as popup rows. A click on a row invokes its item, which
     * the menu reports back through its callback.
     */
    protected class MenuAdapter extends BaseAdapter {

        private final MenuBuilder mAdapterMenu;

        public MenuAdapter(MenuBuilder menuBuilder) {
            mAdapterMenu = menuBuilder;
        }

        @Override
        public int getCount() {
            return mAdapterMenu.getVisibleItems().size();
        }

        @Override
        public MenuItemImpl getItem(int position) {
            return mAdapterMenu.getVisibleItems().get(position);
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).getItemId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // The row must implement MenuView.ItemView for the casts below.
                view = LayoutInflater.from(getContext()).inflate(R.layout.abc_popup_menu_item_layout, parent, false);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MenuView.ItemView) v).getItemData().invoke();
                    }
                });
            }
            ((MenuView.ItemView) view).initialize(getItem(position), 0);
            return view;
        }
    }
}
