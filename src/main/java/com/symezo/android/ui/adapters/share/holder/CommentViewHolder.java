/*
 * Hosts the share comment input and forwards each edit to the view listener as the field's full
 * current text. The field is disabled and half faded when the adapter says sharing is not allowed.
 */
package com.symezo.android.ui.adapters.share.holder;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.symezo.android.ui.adapters.share.model.CommentViewModel;

public class CommentViewHolder extends BaseViewHolder<CommentViewModel> {

    public EditText commentView;

    private TextWatcher commentTextWatcher;

    public CommentViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(CommentViewModel commentViewModel) {
        super.bind(commentViewModel);
        // The earlier watcher is removed before a new one is added. Without this, a reused row
        // would report each edit once for every past bind.
        commentView.removeTextChangedListener(commentTextWatcher);
        commentTextWatcher = makeCommentTextWatcher();
        commentView.addTextChangedListener(commentTextWatcher);
        commentView.setEnabled(getAdapterListener().isCanShare());
        commentView.setAlpha(getAdapterListener().isCanShare() ? 1 : 0.5f);
    }

    private TextWatcher makeCommentTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Edits are dropped while no view listener is set.
                if (getViewListener() != null)
                    getViewListener().onAddComment(s.toString());
            }
        };
    }
}
