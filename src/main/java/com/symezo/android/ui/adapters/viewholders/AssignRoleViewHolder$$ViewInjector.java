/*
 * Binds the four views of an AssignRoleViewHolder: inject looks up each view by resource id in the
 * source through the ButterKnife finder and stores it in the matching public field, and reset sets
 * those fields back to null.
 */
package com.symezo.android.ui.adapters.viewholders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.stetho.R;

public class AssignRoleViewHolder$$ViewInjector<T extends AssignRoleViewHolder> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws an exception that names the field when the id is not found, so a
        // layout that lacks any of these views fails to bind.
        view = finder.findRequiredView(source, 2131820859, "field 'roleTextView'");
        target.roleTextView = finder.castView(view, 2131820859, "field 'roleTextView'");
        view = finder.findRequiredView(source, 2131820860, "field 'nameTextView'");
        target.nameTextView = finder.castView(view, 2131820860, "field 'nameTextView'");
        view = finder.findRequiredView(source, 2131820861, "field 'assignBtn'");
        // The assignBtn field is typed as a plain View, so this lookup skips the castView step
        // used for the other fields.
        target.assignBtn = view;
        view = finder.findRequiredView(source, R.id.checkbox, "field 'checkBox'");
        target.checkBox = finder.castView(view, R.id.checkbox, "field 'checkBox'");
    }

    /**
     * Clears every field that inject set, so the target no longer holds references to the bound
     * views.
     */
    @Override public void reset(T target) {
        target.roleTextView = null;
        target.nameTextView = null;
        target.assignBtn = null;
        target.checkBox = null;
    }
}
