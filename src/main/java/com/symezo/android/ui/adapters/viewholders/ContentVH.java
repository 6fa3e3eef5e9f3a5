/*
 * Shows the item's main content in a ContentView and sets it up on each bind. bind passes the
 * model, then editability and the listener, then applies centered text with one size in enhanced
 * mode or start-aligned text with another size otherwise.
 */
package com.symezo.android.ui.adapters.viewholders;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.symezo.android.AppManager;
import com.symezo.android.ui.models.ItemViewModel;
import com.symezo.android.ui.views.ContentView;

public class ContentVH extends BaseVH {

    public ContentView contentView;

    public ContentVH(View itemView) {
        super(itemView);
    }

    public void bind(ItemViewModel itemModel, ContentView.ViewListener viewListener) {
        contentView.onModelChanged(0, itemModel);
        contentView.setIsEditable(itemModel.canEdit());
        contentView.setViewListener(viewListener);
        if (itemModel.isEnhanced()) {
            contentView.setGravity(Gravity.CENTER_HORIZONTAL);
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppManager.getDimensionPixelSize(2131362031));
        } else {
            contentView.setGravity(Gravity.START);
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppManager.getDimensionPixelSize(2131362032));
        }

        // This only grants focus. When the flag is off, focusable and cursor settings from an
        // earlier bind stay as they were.
        if(itemModel.isRequestFocus()){
        	contentView.setFocusable(true);
        	contentView.setFocusableInTouchMode(true);
        	contentView.setCursorVisible(true);
        	contentView.requestFocus(-1, null);
        }
    }
}
