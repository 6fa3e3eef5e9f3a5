/*
 * Adds the confirm dialog's content TextView to the bindings of the BaseDialogFragment injector;
 * inject binds the parent fields first, and reset clears them before nulling contentView.
 */
package com.symezo.android.ui.dialogs;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class ConfirmDialog$$ViewInjector<T extends ConfirmDialog>
        extends BaseDialogFragment$$ViewInjector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        super.inject(finder, target, source);
        View view;
        view = (View) finder.findRequiredView(source, R.id.dialog_content, "field 'contentView'");
        target.contentView = (TextView) finder.castView(view, R.id.dialog_content, "field 'contentView'");
    }

    @Override
    public void reset(T target) {
        super.reset(target);
        target.contentView = null;
    }
}
