/*
 * Attaches the comment input of the share form as an EditText, which the holder gives a text
 * watcher right after injection, and clears it on reset.
 */
package com.symezo.android.ui.adapters;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class ShareAdapter$CommentHolder$$ViewInjector<T extends ShareAdapter.CommentHolder> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.buttonComment, "field 'commentView'");
        target.commentView = finder.castView(view, R.id.buttonComment, "field 'commentView'");
    }

    @Override public void reset(T target) {
        target.commentView = null;
    }
}
