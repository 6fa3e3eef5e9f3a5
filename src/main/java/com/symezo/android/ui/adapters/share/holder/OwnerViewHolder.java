/*
 * Shows the owner of the shared item as a mostly fixed row. The constructor hides the status,
 * comment, permission and menu views, sets a fixed meta text and turns off the row's dividers.
 * bind then fills only the avatar and the display name from the model's profile.
 */
package com.symezo.android.ui.adapters.share.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symezo.android.AppManager;
import com.symezo.android.ui.adapters.share.model.OwnerViewModel;
import com.symezo.android.ui.views.CommentView;
import com.symezo.android.ui.views.ContextMenuView;
import com.symezo.android.ui.views.RoundView;
import com.symezo.android.utils.Images;
import com.symezo.android.utils.Views;

public class OwnerViewHolder extends BaseViewHolder<OwnerViewModel> {

  public RoundView avatarView;

  public ImageView shareStatusView;

  public TextView nameView;

  public TextView metaView;

  public CommentView commentView;

  public ImageView permissionView;

  public ContextMenuView contextView;

  /**
   * Requires the view fields to be set once super(itemView) returns, because metaView is
   * dereferenced below.
   */
  public OwnerViewHolder(View itemView) {
    super(itemView);

    Views.gone(shareStatusView);
    Views.gone(commentView);
    Views.gone(permissionView);
    Views.gone(contextView);

    metaView.setText(AppManager.getString(2131296624));

    // The cast requires the row's root view to be a LinearLayout; any other root throws
    // ClassCastException here.
    LinearLayout linearLayout = (LinearLayout) itemView;
    linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
  }

  @Override
  public void bind(OwnerViewModel model) {
    super.bind(model);
    // Only the avatar and the name change per bind; everything else was fixed once in the
    // constructor.
    Images.displayAvatar(avatarView, model.getProfileViewModel().getAvatar(), 2130837968);
    nameView.setText(model.getProfileViewModel().getAvailableName());
  }
}
