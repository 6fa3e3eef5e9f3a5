/*
 * Action-menu item view that shows a four-column colour grid inline in a menu. It inflates its
 * layout into itself, binds gridView and attaches a ColorAdapter. When the menu calls initialize,
 * it installs a listener that puts the chosen colour resource id into an intent on the menu item
 * and invokes the item. The title, icon, checkable and shortcut setters do nothing, so the grid
 * alone represents the item.
 */
package com.symezo.android.ui.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.view.menu.MenuView;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.symezo.android.R;
import com.symezo.android.ui.adapters.ColorAdapter;

public class ColorsActionView extends ActionMenuView implements MenuView.ItemView {

    @InjectView(R.id.grid_view)
    public RecyclerView gridView;

    private ColorAdapter mAdapter;
    private MenuItemImpl mMenuItem;

    public ColorsActionView(Context context) {
        super(context);
        // This is the only constructor, so the view has to be created in code.
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_menu_color_action, this, true);
        // Must follow the inflate so the grid_view child exists, and must precede the use of
        // gridView below.
        ButterKnife.inject(this);

        mAdapter = new ColorAdapter();
        gridView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        gridView.setAdapter(mAdapter);
    }

    public void setMenuListener(ColorAdapter.MenuListener menuListener) {
        mAdapter.setMenuListener(menuListener);
    }

    @Override
    public void initialize(final MenuItemImpl menuItem, int menuType) {
        mMenuItem = menuItem;

        // No popup is dismissed here; the grid stays in place after a pick.
        setMenuListener(new ColorAdapter.MenuListener() {
            @Override
            public void onColorResSelected(int colorId) {
                Intent intent = new Intent("com.symezo.android.Actions.COLOR_SELECTED");
                intent.putExtra("com.symezo.android.COLOR_SELECTED_EXTRA", colorId);

                menuItem.setIntent(intent);
                // Invoking after setIntent means the item's handling sees the new intent.
                menuItem.invoke();
            }
        });
    }

    @Override
    public MenuItemImpl getItemData() {
        return mMenuItem;
    }

    public void setTitle(CharSequence charSequence) {

    }

    public void setCheckable(boolean b) {

    }

    public void setChecked(boolean b) {

    }

    public void setIcon(Drawable drawable) {

    }

    @Override
    public void setShortcut(boolean showShortcut, char shortcutKey) {

    }

    @Override
    public boolean showsIcon() {
        // No icon or condensed title is shown; the grid is the whole item.
        return false;
    }

    @Override
    public boolean prefersCondensedTitle() {
        return false;
    }

    /**
     * Chainable, forwarding the colour to the adapter.
     */
    public ColorsActionView setColor(int color) {
        mAdapter.setColor(color);
        return this;
    }

    public ColorsActionView setType(int type) {
        mAdapter.setType(type);
        return this;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Forwards the enabled state so the grid's cells follow it.
        mAdapter.setEnabled(enabled);
    }
}
