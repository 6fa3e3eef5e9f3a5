/*
 * Copies CheckItemFragment's view fields out of its inflated layout through ButterKnife's Finder
 * in inject, and nulls the same fields again in reset. Each bind looks the view up by id and,
 * where the field has a narrower type, casts it.
 */
package com.symezo.android.ui.fragments;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.symezo.android.R;
import com.symezo.android.ui.views.ObservableRecyclerView;

public class CheckItemFragment$$ViewInjector<T extends com.symezo.android.ui.fragments.CheckItemFragment> extends com.symezo.android.ui.fragments.BaseFragment$$ViewInjector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        // The base injector runs first, so any fields declared by BaseFragment are bound before
        // the ones below.
        super.inject(finder, target, source);

        View view;
        // findRequiredView fails when the id is absent from the layout, and the quoted field name
        // labels that failure.
        view = finder.findRequiredView(source, R.id.appBar, "field 'appBar'");
        target.appBar = (AppBarLayout) finder.castView(view, R.id.appBar, "field 'appBar'");
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbarView'");
        target.toolbarView = (Toolbar) finder.castView(view, R.id.toolbar, "field 'toolbarView'");
        view = finder.findRequiredView(source, R.id.itemViewGroup, "field 'itemViewGroup'");
        // itemViewGroup and postView are declared as plain View, so no cast is needed.
        target.itemViewGroup = view;
        view = finder.findRequiredView(source, R.id.recycler, "field 'recyclerView'");
        target.recyclerView = (ObservableRecyclerView) finder.castView(view, R.id.recycler, "field 'recyclerView'");
        view = finder.findRequiredView(source, R.id.floatButton, "field 'floatButton'");
        target.floatButton = (FloatingActionButton) finder.castView(view, R.id.floatButton, "field 'floatButton'");
        view = finder.findRequiredView(source, R.id.editComment, "field 'editComment'");
        target.editComment = (EditText) finder.castView(view, R.id.editComment, "field 'editComment'");
        view = finder.findRequiredView(source, R.id.postView, "field 'postView'");
        target.postView = view;
    }

    @Override
    public void reset(T target) {
        // Every field bound in inject is cleared here, so the fragment holds no views after its
        // view is gone.
        super.reset(target);

        target.appBar = null;
        target.toolbarView = null;
        target.itemViewGroup = null;
        target.recyclerView = null;
        target.floatButton = null;
        target.editComment = null;
        target.postView = null;
    }
}
