/*
 * Shows the menu resource as a modal ListPopupWindow anchored to a view, and fits the popup to the
 * RecyclerView with id list that it finds from the anchor's root view. showPopup builds the popup
 * and a MenuBuilder on first use and reuses them after that. It lets the listener prepare the menu
 * before every show and keeps the listener only through a weak reference. A selected item closes
 * the popup and is forwarded to that listener. The popup is dismissed when the view leaves the
 * window.
 */
package com.symezo.android.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;

import com.symezo.android.R;

import java.lang.ref.WeakReference;

public class ContextMenuView extends PopupMenuView {

    public static final String TAG = ContextMenuView.class.getSimpleName();

    // Variables ============================================================================== //

    private ListPopupWindow mPopupWindow;

    /**
     * Only read and cleared in this class; if it is showing, it is dismissed just after the
     * context menu appears.
     */
    private PopupWindow mContextProgress;

    // Constructor ============================================================================ //

    public ContextMenuView(Context context) {
        super(context);
    }

    public ContextMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContextMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ContextMenuView(Context context, AttributeSet attrs, int defStyleAttr,
                           int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // Methods ================================================================================ //

    @Override
    protected void onDetachedFromWindow() {
        // A showing popup is dismissed and dropped, so the next showPopup builds a new one and
        // inflates the menu again.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
        super.onDetachedFromWindow();
    }


    public void showPopup(ViewListener viewListener, final View anchor) {
        // With a null listener nothing is shown.
        if (viewListener != null) {
            // The popup and MenuBuilder are created together, so the menu resource is inflated
            // only when a new popup is built.
            if (mPopupWindow == null) {
                mPopupWindow = new ListPopupWindow(getContext());
                mPopupWindow.setModal(true);
                mPopupWindow.setWidth(getResources().getDimensionPixelSize(2131361894));

                mMenuBuilder = new MenuBuilder(getContext());
                new SupportMenuInflater(getContext()).inflate(mMenuRes, mMenuBuilder);
            }
            // The listener prepares the menu on every show, so items can change between shows.
            viewListener.prepareMenu(mMenuBuilder);

            setPopupHeight(anchor);

            // The weak reference keeps the open popup from holding the listener; once the listener
            // is collected, onMenuItemSelected returns false.
            mWeakListener = new WeakReference<>(viewListener);
            mMenuBuilder.setCallback(this);

            mPopupWindow.setAdapter(new MenuAdapter(mMenuBuilder));
            mPopupWindow.setAnchorView(anchor);

            // The popup does not interact with the input method and may cover the soft keyboard
            // instead of being moved for it.
            mPopupWindow.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NOT_NEEDED);
            mPopupWindow.show();

            // Posting delays the dismissal of mContextProgress until after the current message,
            // when the menu is already on screen.
            post(new Runnable() {
                @Override
                public void run() {
                    if (mContextProgress != null && mContextProgress.isShowing()) {
                        mContextProgress.dismiss();
                        mContextProgress = null;
                    }
                }
            });
        }
    }

    @Override
    public void dismissPopup() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem menuItem) {
        // The popup closes before the listener handles the item.
        dismissPopup();
        final ViewListener viewListener = mWeakListener.get();
        return viewListener != null && viewListener.onMenuItemClick(menuItem);
    }

    @Override
    public void onMenuModeChange(MenuBuilder menuBuilder) {
    }

    private void setPopupHeight(View anchor) {
        final int popupHeight = getPopupHeight();
        // The height is set only when the menu is shorter than the list; otherwise the popup's
        // default height is kept.
        if (popupHeight < getRootHeight(anchor)) {
            mPopupWindow.setHeight(popupHeight);
        }
        mPopupWindow.setVerticalOffset(getBottomOffset(anchor, popupHeight));
    }

    private int getBottomOffset(View anchor, int popupHeight) {
        View rootView = anchor.getRootView();
        final RecyclerView parent = (RecyclerView) rootView.findViewById(R.id.list);
        if (parent != null) {
            // Example: 200 px free below, 150 px above, popup 300 px gives bottom = -100 and top =
            // -150, so -100 is returned and the popup moves up by 100 px. If either side has room,
            // the offset is 0.
            final int bottom = getBottomAvailable(parent, anchor) - popupHeight;
            final int top = getTopAvailable(parent, anchor) - popupHeight;
            if (bottom < 0 &&
                    top < 0 &&
                    bottom > top) {
                return bottom;
            }
        }
        // Also returned when the root has no view with id list.
        return 0;
    }

    /**
     * The distance in screen pixels between the tops of the visible parts of the list and the
     * anchor; Integer.MAX_VALUE when there is no list.
     */
    private int getTopAvailable(RecyclerView parent, View v) {
        int result = Integer.MAX_VALUE;
        if (parent != null) {
            Rect child = new Rect();
            Rect root = new Rect();
            v.getGlobalVisibleRect(child);
            parent.getGlobalVisibleRect(root);
            result = Math.abs(root.top - child.top);
        }
        return result;
    }

    /**
     * The same as getTopAvailable, but measured between the visible bottoms.
     */
    private int getBottomAvailable(ViewGroup parent, View v) {
        int result = Integer.MAX_VALUE;
        if (parent != null) {
            Rect child = new Rect();
            Rect root = new Rect();
            v.getGlobalVisibleRect(child);
            parent.getGlobalVisibleRect(root);
            result = Math.abs(root.bottom - child.bottom);
        }
        return result;
    }

    /**
     * Returns the list's height, or 0 when the root has no view with id list.
     */
    private int getRootHeight(View v) {
        int result = 0;
        View rootView = v.getRootView();
        RecyclerView parent = (RecyclerView) rootView.findViewById(R.id.list);
        if (parent != null) {
            result = parent.getHeight();
        }
        return result;
    }

}
