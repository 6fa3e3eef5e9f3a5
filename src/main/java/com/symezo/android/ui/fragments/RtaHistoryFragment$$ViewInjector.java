/*
 * Binds the RtaHistoryFragment layout's progress, empty and list views into its fields after the
 * base bindings, and nulls them on reset so the fragment keeps no references to those views. Only
 * the list needs castView, because the other two fields are plain Views.
 */
package com.symezo.android.ui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class RtaHistoryFragment$$ViewInjector<T extends RtaHistoryFragment> extends BaseFragment$$ViewInjector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = (View) finder.findRequiredView(source, R.id.loading_progress_view, "field 'mProgressView'");
    target.mProgressView = view;
    view = (View) finder.findRequiredView(source, R.id.empty, "field 'mEmptyView'");
    target.mEmptyView = view;
    view = (View) finder.findRequiredView(source, R.id.list, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) finder.castView(view, R.id.list, "field 'mRecyclerView'");
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.mProgressView = null;
    target.mEmptyView = null;
    target.mRecyclerView = null;
  }
}
