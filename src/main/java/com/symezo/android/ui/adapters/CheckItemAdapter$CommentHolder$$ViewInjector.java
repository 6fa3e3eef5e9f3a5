/*
 * Fills a comment holder's avatar, name, date, comment and divider fields from views found by id
 * in the source, and reset nulls all five. Every lookup is required, so a layout lacking any of
 * these ids stops injection with an error that names the field.
 */
package com.symezo.android.ui.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class CheckItemAdapter$CommentHolder$$ViewInjector<T extends CheckItemAdapter.CommentHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.avatarView, "field 'avatarView'");
    target.avatarView = finder.castView(view, R.id.avatarView, "field 'avatarView'");
    view = finder.findRequiredView(source, R.id.nameView, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.nameView, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.dateView, "field 'dateView'");
    target.dateView = finder.castView(view, R.id.dateView, "field 'dateView'");
    view = finder.findRequiredView(source, R.id.commentView, "field 'commentView'");
    target.commentView = finder.castView(view, R.id.commentView, "field 'commentView'");
    view = finder.findRequiredView(source, R.id.dividerView, "field 'dividerView'");
    // The divider field is a plain View and so skips castView.
    target.dividerView = view;
  }

  @Override public void reset(T target) {
    target.avatarView = null;
    target.nameView = null;
    target.dateView = null;
    target.commentView = null;
    target.dividerView = null;
  }
}
