/*
 * Finds the comment edit field by id, casts it to its field type and stores it on the holder.
 * Reset sets it back to null.
 */
package com.symezo.android.ui.adapters.share.holder;

import android.view.View;

import butterknife.ButterKnife;

public class CommentViewHolder$$ViewInjector<T extends CommentViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131820822, "field 'commentView'");
    target.commentView = finder.castView(view, 2131820822, "field 'commentView'");
  }

  @Override public void reset(T target) {
    target.commentView = null;
  }
}
