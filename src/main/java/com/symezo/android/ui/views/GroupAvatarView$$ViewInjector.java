/*
 * Binds the three avatar ImageViews of GroupAvatarView by view id, failing with the field name in
 * the message when a view is absent. reset sets the fields back to null.
 */
package com.symezo.android.ui.views;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class GroupAvatarView$$ViewInjector<T extends GroupAvatarView> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so the inflated layout must contain view1, view2 and view3.
    view = finder.findRequiredView(source, R.id.view1, "field 'mAvatarView1'");
    target.mAvatarView1 = finder.castView(view, R.id.view1, "field 'mAvatarView1'");
    view = finder.findRequiredView(source, R.id.view2, "field 'mAvatarView2'");
    target.mAvatarView2 = finder.castView(view, R.id.view2, "field 'mAvatarView2'");
    view = finder.findRequiredView(source, R.id.view3, "field 'mAvatarView3'");
    target.mAvatarView3 = finder.castView(view, R.id.view3, "field 'mAvatarView3'");
  }

  @Override public void reset(T target) {
    target.mAvatarView1 = null;
    target.mAvatarView2 = null;
    target.mAvatarView3 = null;
  }
}
