/*
 * Binds the RolesFragment layout's views into the fragment's fields after the base class has done
 * its own binding. reset nulls the same fields. Every lookup is required, so an id missing from
 * the layout fails at inject time and the quoted field name appears in the message. castView
 * checks that the found view matches each typed field's class.
 */
package com.symezo.android.ui.fragments;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class RolesFragment$$ViewInjector<T extends RolesFragment> extends BaseFragment$$ViewInjector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = (View) finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = (View) finder.findRequiredView(source, R.id.list, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) finder.castView(view, R.id.list, "field 'mRecyclerView'");
    view = (View) finder.findRequiredView(source, R.id.empty, "field 'mEmptyView'");
    // mEmptyView is declared as a plain View, so the found view is assigned without castView.
    target.mEmptyView = view;
    view = (View) finder.findRequiredView(source, R.id.float_button, "field 'mFloatButton'");
    target.mFloatButton = (FloatingActionButton) finder.castView(view, R.id.float_button, "field 'mFloatButton'");
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.mToolbar = null;
    target.mRecyclerView = null;
    target.mEmptyView = null;
    target.mFloatButton = null;
  }
}
