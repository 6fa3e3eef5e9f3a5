package com.symezo.android.ui.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.symezo.android.R;

/**
 * The "has a comment" icon of a share row. showComment shows the comment in a tooltip under the
 * icon; a touch outside it closes it. An empty comment shows nothing.
 */
public class CommentView extends ImageView {

    private PopupWindow mPopupWindow;

    public CommentView(Context context) {
        super(context);
    }

    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showComment(String comment) {
        if (TextUtils.isEmpty(comment) || getWindowToken() == null) {
            return;
        }
        dismissComment();

        View content = LayoutInflater.from(getContext()).inflate(R.layout.abc_tooltip, null);
        TextView messageView = (TextView) content.findViewById(R.id.message);
        // The whole comment is shown, not only the tooltip's first lines.
        messageView.setMaxLines(Integer.MAX_VALUE);
        messageView.setText(comment);

        mPopupWindow = new PopupWindow(content, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background is what lets a touch outside close the window.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.showAsDropDown(this);
    }

    private void dismissComment() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        mPopupWindow = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        dismissComment();
        super.onDetachedFromWindow();
    }
}
