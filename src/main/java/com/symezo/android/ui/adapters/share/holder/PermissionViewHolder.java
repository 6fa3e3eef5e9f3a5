/*
 * Shows the current share permission as an icon and label, and lets the user change it. bind reads
 * the permission, and whether sharing is allowed, from the adapter listener. A tap subscribes to
 * the permission dialog's observable. Each value it emits is stored on the adapter listener, shown
 * in this row, and passed to the view listener if one is set.
 */
package com.symezo.android.ui.adapters.share.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.symezo.android.ui.adapters.share.model.PermissionViewModel;
import com.symezo.android.ui.dialogs.SharePermissionDialog;

import rx.Observer;

public class PermissionViewHolder extends BaseViewHolder<PermissionViewModel> {

  public ImageView imagePermission;

  public TextView permissionView;

  public PermissionViewHolder(View itemView) {
    super(itemView);
  }

  @Override public void bind(PermissionViewModel model) {
    super.bind(model);

    itemView.setEnabled(getAdapterListener().isCanShare());
    // A disabled row dims only the icon to half opacity; the label keeps full opacity.
    imagePermission.setAlpha(getAdapterListener().isCanShare() ? 1f : 0.5f);
    itemView.setOnClickListener(makeClickListener());
    setPermission(getAdapterListener().getPermission());
  }

  private View.OnClickListener makeClickListener() {
    return new View.OnClickListener() {
      @Override public void onClick(View v) {
        SharePermissionDialog.permissionObservable(getAdapterListener().getActivity())
            .subscribe(new Observer <Integer>() {
              @Override public void onCompleted() {
              }

              @Override public void onError(Throwable e) {
              }

              // The adapter listener is updated first, so a later bind, which reads getPermission,
              // shows the same value the row shows now.
              @Override public void onNext(Integer permission) {
                getAdapterListener().setPermission(permission);
                setPermission(permission);
                if (getViewListener() != null) {
                  getViewListener().onSelectPermission(permission);
                }
              }
            });
      }
    };
  }

  /**
   * Only the values 1 and 3 change the views. Any other value leaves whatever icon and text were
   * shown before.
   */
  private void setPermission(int permission) {
    switch (permission) {
      case 1:
        imagePermission.setImageResource(2130837936);
        permissionView.setText(2131296638);
        break;
      case 3:
        imagePermission.setImageResource(2130837937);
        permissionView.setText(2131296639);
        break;
      default:
        break;
    }
  }
}
