/*
 * Connects a release-change row holder to its layout. inject finds the avatar and description
 * views by id, requiring both to exist, and casts each to its field's type: ImageView and the
 * app's EditTextView. reset sets both fields back to null so the holder stops referencing the
 * views.
 */
package com.symezo.android.ui.adapters;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.symezo.android.R;
import com.symezo.android.ui.views.EditTextView;

public class WhatsNewAdapter$ReleaseChangeViewHolder$$ViewInjector<T extends WhatsNewAdapter.ReleaseChangeViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.avatar_view, "field 'avatarView'");
    target.avatarView = finder.castView(view, R.id.avatar_view, "field 'avatarView'");
    view = finder.findRequiredView(source, R.id.text_description, "field 'textDescription'");
    target.textDescription = finder.castView(view, R.id.text_description, "field 'textDescription'");
  }

  @Override public void reset(T target) {
    target.avatarView = null;
    target.textDescription = null;
  }
}
