/*
 * Injects the move dialog's progress bar, list, up row and up icon after the base dialog's own
 * views. On reset it clears them after the base fields.
 */
package com.symezo.android.ui.dialogs;

import android.view.View;

import butterknife.ButterKnife;

public class MoveDialog$$ViewInjector<T extends MoveDialog> extends BaseDialogFragment$$ViewInjector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        // The base injector runs first, so the inherited fields are bound before this subclass's
        // fields.
        super.inject(finder, target, source);

        View view;
        view = finder.findRequiredView(source, 2131820720, "field 'progressView'");
        target.progressView = finder.castView(view, 2131820720, "field 'progressView'");
        view = finder.findRequiredView(source, 2131820719, "field 'recyclerView'");
        target.recyclerView = finder.castView(view, 2131820719, "field 'recyclerView'");
        // upView is kept as a plain View, and the dialog wraps it in a list-item holder itself.
        view = finder.findRequiredView(source, 2131820718, "field 'upView'");
        target.upView = view;
        view = finder.findRequiredView(source, 2131820758, "field 'upIcon'");
        target.upIcon = finder.castView(view, 2131820758, "field 'upIcon'");
    }

    @Override public void reset(T target) {
        super.reset(target);

        target.progressView = null;
        target.recyclerView = null;
        target.upView = null;
        target.upIcon = null;
    }
}
