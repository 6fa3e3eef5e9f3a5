/*
 * Shows one group invite row in the share list: its name, a member-count text and the members'
 * avatars, all read from the bound model's invite model. Tapping the row or checking its checkbox
 * reports that invite model to the adapter listener as the selected recipient. Each bind assigns
 * fresh listeners, and those listeners call getModel() only when they fire.
 */
package com.symezo.android.ui.adapters.share.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.symezo.android.AppManager;
import com.symezo.android.ui.adapters.share.model.GroupViewModel;
import com.symezo.android.ui.views.GroupAvatarView;
import com.symezo.android.utils.Views;

public class GroupViewHolder extends BaseViewHolder<GroupViewModel> {

  public TextView nameView;

  public TextView emailView;

  public CheckBox emailSelectCheckBox;

  GroupAvatarView mGroupAvatarView;

  public GroupViewHolder(View itemView) {
    super(itemView);
  }

  @Override public void bind(GroupViewModel group) {
    super.bind(group);

    itemView.setOnClickListener(makeAddressListener());
    emailSelectCheckBox.setOnCheckedChangeListener(makeAddressCheckboxListener());

    nameView.setText(group.getInviteModel().name);
    // The quantity string is chosen by the avatar count, so a group with 3 avatars gets the form
    // for 3 rather than one fixed text.
    emailView.setText(AppManager.getQuantityString(2131623959,
        group.getInviteModel().avatars.size()));
    Views.setVisible(emailView, true);

    mGroupAvatarView.setAvatars(group.getInviteModel().avatars);
  }

  private View.OnClickListener makeAddressListener() {
    return new View.OnClickListener() {
      @Override public void onClick(View v) {
        getAdapterListener().onSelectRecipient(getModel().getInviteModel());
      }
    };
  }

  private CompoundButton.OnCheckedChangeListener makeAddressCheckboxListener() {
    return new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a check selects the recipient. Unchecking does nothing here, so a deselection is
        // never reported to the adapter listener.
        if (isChecked) {
          getAdapterListener().onSelectRecipient(getModel().getInviteModel());
        }
      }
    };
  }
}
