/*
 * Renders the row that adds a new check item, with the group list toggle and the settings entry,
 * and sends taps to ItemAdapterListener. The constructor routes taps on the whole row and on
 * newCheckItemView to onClick. onClick appends an empty item at the end of the list given to bind,
 * unless some item still has no text. bind must run first: it stores that list and the listener,
 * then sets the checkbox, visibility, enabled state, background and padding from the
 * ItemViewModel.
 */
package com.symezo.android.ui.adapters.viewholders;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.ButterKnife;

import com.symezo.android.AppManager;
import com.symezo.android.ui.interfaces.ItemAdapterListener;
import com.symezo.android.ui.models.CheckItemModel;
import com.symezo.android.ui.models.ItemViewModel;
import com.symezo.android.ui.models.ProfileListsModel;
import com.symezo.android.utils.SystemUtils;
import com.symezo.android.utils.Views;

import java.util.List;

public class NewCheckItemVH extends BaseVH implements View.OnClickListener {

    View newCheckItemView;
    public CheckBox checkBox;
    View viewGroupDoList;
    View settingsView;

    private List<CheckItemModel> mCheckItems;
    private ItemAdapterListener mItemAdapterListener;

    public NewCheckItemVH(View itemView) {
        super(itemView);
        ButterKnife.inject(this, itemView);
        itemView.setOnClickListener(this);
        newCheckItemView.setOnClickListener(this);
    }

    public void bind(ItemViewModel model, List<CheckItemModel> checkItems, ItemAdapterListener itemAdapterListener) {
        mCheckItems = checkItems;

        mItemAdapterListener = itemAdapterListener;

        checkBox.setOnCheckedChangeListener(null);
        // The box shows enhanced mode, and its listener is removed while setting it so that the
        // restored state is not reported.
        checkBox.setChecked(model.isEnhanced());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // A check is passed on to onGroupDoList, but the box is unchecked again with its
                // listener detached. After a check, the box reports nothing until the next bind.
                // Unchecking is reported as false.
                if (checked) {
                    compoundButton.setOnCheckedChangeListener(null);
                    compoundButton.setChecked(false);
                }
                if (mItemAdapterListener != null) {
                    mItemAdapterListener.onGroupDoList(checked);
                }
            }
        });

        // The group list controls appear only for non-template items with the feature on, whose
        // owner id is below 1 or matches the current profile.
        boolean displayGroupDoList = !model.isTemplate()
                && model.isGdlEnabled()
                && (model.getOwnerId() < 1 || model.getOwnerId() == ProfileListsModel.getInstance().getProfileId());

        Views.setVisible(checkBox, displayGroupDoList);
        Views.setVisible(viewGroupDoList, displayGroupDoList);

        Views.setVisible(settingsView, model.isEnhanced());
        settingsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemAdapterListener != null) {
                    mItemAdapterListener.onSettingsClick();
                }
            }
        });

        // Both edit flags must hold; otherwise all five views are disabled together.
        boolean isEnabled = (model.isCanEdit() && model.canEdit());
        Views.setEnabled(isEnabled, checkBox, newCheckItemView, settingsView, itemView, viewGroupDoList);

        View holderView = getItemViewFromHolder();
        holderView.setBackgroundResource(model.isEnhanced() ? 2130837614 : 2130837613);
        resolvePadding(holderView, model);
    }

    /**
     * Horizontal padding is the same in both modes; only top and bottom differ. On tablets at or
     * below API 22, a non-enhanced row also gets a white background, replacing the one bind set,
     * and a different top padding.
     */
    private static void resolvePadding(View view, ItemViewModel model) {
        int paddingTop, paddingBottom, paddingLeft, paddingRight;
        if (model.isEnhanced()) {
            paddingTop = AppManager.getRes().getDimensionPixelSize(2131362003);
            paddingBottom = AppManager.getRes().getDimensionPixelSize(2131362000);
            paddingLeft = AppManager.getRes().getDimensionPixelSize(2131361828);
            paddingRight = AppManager.getRes().getDimensionPixelSize(2131361828);
        } else {
            paddingTop = AppManager.getRes().getDimensionPixelSize(2131361996);
            paddingBottom = AppManager.getRes().getDimensionPixelSize(2131361995);
            paddingLeft = AppManager.getRes().getDimensionPixelSize(2131361828);
            paddingRight = AppManager.getRes().getDimensionPixelSize(2131361828);
            if (SystemUtils.isTablet() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                view.setBackgroundColor(AppManager.getColor(android.R.color.white));
                paddingTop = AppManager.getRes().getDimensionPixelSize(2131361997);
            }
        }
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    @Override
     public void onClick(View v) {
        
        // If any existing item has empty text, no new one is added. An empty list passes this
        // check, so the new item goes in at index 0. With three items that all have text, it goes
        // in at index 3.
        for (CheckItemModel checkItemModel : mCheckItems) {
            if (TextUtils.isEmpty(checkItemModel.getText())) {
                return;
            }
        }

        if (mItemAdapterListener != null) {
            mItemAdapterListener.onAddCheckClick(mCheckItems.size(), new CheckItemModel());
        }
    }

}
