/*
 * Fills the twelve view fields of an ItemViewHolder from its row layout when the holder is built,
 * and nulls them all again on reset. Views used only for clicks, visibility or background stay
 * plain View fields. Typed ones go through castView, so a widget of the wrong type fails at inject
 * time. Every lookup but the last is required and throws, naming the field, if its id is absent.
 */
package com.symezo.android.ui.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class HomeScreenListItemAdapter$ItemViewHolder$$ViewInjector<T extends HomeScreenListItemAdapter.ItemViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_item_under, "field 'mListItemUnderView'");
    target.mListItemUnderView = view;
    view = finder.findRequiredView(source, R.id.list_item, "field 'mListItemView'");
    target.mListItemView = view;
    view = finder.findRequiredView(source, R.id.preview, "field 'mPreview'");
    target.mPreview = finder.castView(view, R.id.preview, "field 'mPreview'");
    view = finder.findRequiredView(source, R.id.item_name, "field 'mNameView'");
    target.mNameView = finder.castView(view, R.id.item_name, "field 'mNameView'");
    view = finder.findRequiredView(source, R.id.item_content, "field 'mContentView'");
    target.mContentView = finder.castView(view, R.id.item_content, "field 'mContentView'");
    view = finder.findRequiredView(source, R.id.context, "field 'mContextView'");
    target.mContextView = finder.castView(view, R.id.context, "field 'mContextView'");
    view = finder.findRequiredView(source, R.id.share_group, "field 'mShareGroup'");
    target.mShareGroup = view;
    view = finder.findRequiredView(source, R.id.share_comment, "field 'mCommentView'");
    target.mCommentView = finder.castView(view, R.id.share_comment, "field 'mCommentView'");
    view = finder.findRequiredView(source, R.id.accept, "field 'mAcceptView'");
    target.mAcceptView = view;
    view = finder.findRequiredView(source, R.id.reject, "field 'mRejectView'");
    target.mRejectView = view;
    view = finder.findRequiredView(source, R.id.divider, "field 'mDividerView'");
    target.mDividerView = view;
    // The smart-move dot is looked up as optional, so a layout without that id leaves
    // mDotSmartMove null instead of failing. ItemViewHolder.bind checks for null before touching
    // it.
    view = finder.findOptionalView(source, R.id.dot_smart_move, null);
    target.mDotSmartMove = finder.castView(view, R.id.dot_smart_move, "field 'mDotSmartMove'");
  }

  @Override public void reset(T target) {
    target.mListItemUnderView = null;
    target.mListItemView = null;
    target.mPreview = null;
    target.mNameView = null;
    target.mContentView = null;
    target.mContextView = null;
    target.mShareGroup = null;
    target.mCommentView = null;
    target.mAcceptView = null;
    target.mRejectView = null;
    target.mDividerView = null;
    target.mDotSmartMove = null;
  }
}
