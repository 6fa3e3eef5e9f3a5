/*
 * Binds AssignRolesFragment's view field: inject runs the base binder first, then stores the
 * rv_roles view as the fragment's RecyclerView, and reset clears that field after the base reset.
 */
package com.symezo.android.ui.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.R;
import com.symezo.android.ui.fragments.BaseFragment$$ViewInjector;

public class AssignRolesFragment$$ViewInjector<T extends AssignRolesFragment> extends BaseFragment$$ViewInjector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        super.inject(finder, target, source);

        View view;
        // findRequiredView fails with the quoted field description if the layout has no rv_roles
        // view.
        view = finder.findRequiredView(source, R.id.rv_roles, "field 'mRecyclerView'");
        target.mRecyclerView = finder.castView(view, R.id.rv_roles, "field 'mRecyclerView'");
    }

    @Override
    public void reset(T target) {
        super.reset(target);

        target.mRecyclerView = null;
    }
}
