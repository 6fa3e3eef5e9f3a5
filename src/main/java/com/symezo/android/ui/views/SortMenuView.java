/*
 * An image view that pops up a menu, inflated from an XML menu resource, in a ListPopupWindow and
 * reports the chosen item to a ViewListener. The menu resource id comes from a layout attribute
 * read in init. showPopup builds the popup and MenuBuilder once, lets the listener prepare the
 * items on every show, and rebuilds the adapter from the visible items. A tapped row invokes its
 * MenuItemImpl, which reaches onMenuItemSelected through the MenuBuilder callback; that method
 * dismisses the popup and hands the item to the weakly held listener.
 */
package com.symezo.android.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.view.menu.MenuView;
import android.support.v7.widget.ListPopupWindow;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.utils.Views;

import java.lang.ref.WeakReference;

public class SortMenuView extends ImageView
        implements MenuBuilder.Callback {

    public interface ViewListener {
        void prepareMenu(Menu menu);
        boolean onMenuItemClick(Menu menu, MenuItem item);
    }

    private int mMenuRes;
    private ListPopupWindow mPopupWindow;
    private MenuBuilder mMenuBuilder;
    private WeakReference<ViewListener> mWeakListener;

    public SortMenuView(Context context) {
        super(context);
        init(context, null);
    }

    public SortMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SortMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SortMenuView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        // Reads the menu resource from the ContextMenuView styleable, where index 0 is its first
        // attribute. 0 is the default when the attribute is absent, and 0 is not a valid menu id
        // for showPopup to inflate.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ContextMenuView, 0, 0);

        mMenuRes = array.getResourceId(0, 0);

        // Recycling returns the TypedArray to its pool, so it must not be read after this line.
        array.recycle();

        // Below Lollipop the icon gets a color filter with a color resolved through
        // Views.resolveColor.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            this.setColorFilter(Views.resolveColor(context, 2130771968));
        }
    }

    /**
     * Show context menu at some View
     */
    public void showPopup(ViewListener viewListener, View anchorView) {
        // A null listener shows nothing and leaves any existing popup state untouched.
        if (viewListener == null)
            return;

        // The popup, MenuBuilder and inflated menu are created once and reused, so changes made in
        // prepareMenu carry over into later calls.
        if (mPopupWindow == null) {
            mPopupWindow = new ListPopupWindow(getContext());
            mPopupWindow.setModal(true);
            mPopupWindow.setWidth(getResources().getDimensionPixelSize(2131361894));
            mMenuBuilder = new MenuBuilder(getContext());
            MenuInflater menuInflater = new SupportMenuInflater(getContext());
            menuInflater.inflate(mMenuRes, mMenuBuilder);
        }

        viewListener.prepareMenu(mMenuBuilder);
        // Held weakly so this view does not keep the listener alive; it is replaced on every show.
        mWeakListener = new WeakReference<>(viewListener);

        Rect vis = new Rect();
        anchorView.getGlobalVisibleRect(vis);

        // Registering this view as callback routes each item's invoke() to onMenuItemSelected.
        mMenuBuilder.setCallback(this);

        // A new adapter on each show, so the rows reflect the visible items as left by
        // prepareMenu.
        mPopupWindow.setAdapter(new MenuAdapter(mMenuBuilder));
        mPopupWindow.setAnchorView(anchorView);
        mPopupWindow.setDropDownGravity(Gravity.END | Gravity.TOP);
        // The offset equals the distance from the anchor's right edge to the right edge of the
        // display; e.g. with a 1080 px wide display and vis.right of 1000 it is 80.
        mPopupWindow.setHorizontalOffset(AppManager.getRes().getDisplayMetrics().widthPixels - vis.right);
        mPopupWindow.show();
    }

    public void dismissPopup() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    private class MenuAdapter extends BaseAdapter {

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
            return (MenuItemImpl) mAdapterMenu.getVisibleItems().get(position);
        }

        @Override
        public long getItemId(int position) {
            return ((MenuItemImpl) mAdapterMenu.getVisibleItems().get(position)).getItemId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuItemImpl data = getItem(position);
            // A new row is inflated for every position and convertView is ignored; the inflated
            // view must implement MenuView.ItemView or the casts below fail.
            View view = LayoutInflater.from(getContext()).inflate(com.facebook.stetho.R.layout.abc_popup_menu_item_layout, parent, false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MenuView.ItemView itemView = (MenuView.ItemView) v;
                    // invoke runs the item's own click handling and then dispatches through the
                    // MenuBuilder to its callback, which is onMenuItemSelected.
                    itemView.getItemData().invoke();
                }
            });
            MenuView.ItemView itemView = (MenuView.ItemView) view;
            itemView.initialize(data, 0);

            // The sort-direction item is wrapped in a vertical LinearLayout that draws a divider
            // after it, separating it from the following row.
            if (data.getItemId() == R.id.menu_sort_direction) {

                LinearLayout resultView = new LinearLayout(getContext());
                resultView.setOrientation(LinearLayout.VERTICAL);
                resultView.setShowDividers(LinearLayout.SHOW_DIVIDER_END);
                resultView.setDividerDrawable(AppManager.getDrawable(2130837971));
                resultView.addView(view);

                return resultView;
            }
            return view;
        }
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {

        dismissPopup();

        // mWeakListener is set whenever this callback can fire, because setCallback runs only
        // after it is assigned in showPopup. The listener may still have been collected, in which
        // case the selection is reported as not handled.
        final ViewListener listener = mWeakListener.get();

        return listener != null && listener.onMenuItemClick(mMenuBuilder, item);
    }

    @Override
    public void onMenuModeChange(MenuBuilder menu) {
    }
}
