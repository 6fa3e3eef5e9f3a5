/*
 * A tip card with a title, an HTML-formatted body and a close button that reports to a
 * ViewListener. The owner colors the card through the setters and can ask how tall it would be at
 * full display width.
 */
package com.symezo.android.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

public class TipView extends LinearLayout {

    public static interface ViewListener {
        void onClose();
    }

    public View container;
    public TextView title;
    public TextView text;
    public ImageButton closeBtn;

    private Resources mResources;

    private ViewListener mListener;

    public TipView(Context context) {
        super(context);
        init(context, null);
    }

    private void init(final Context context, AttributeSet attrs) {
        mResources = context.getResources();

        // Inflating into this view must come before ButterKnife.inject, which binds closeBtn and
        // the other fields used below.
        LayoutInflater.from(context).inflate(2130968706, this, true);

        ButterKnife.inject(this);

        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onClose();
            }
        });
    }

    public void setListener(ViewListener listener) {
        mListener = listener;
    }

    public void setTitle(CharSequence titleText, int textColor, int backgroundColor) {
        title.setText(titleText);
        title.setTextColor(textColor);
        // The background is tinted with SRC_ATOP, which keeps its shape. title must have a
        // background drawable or this line throws.
        title.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
    }

    public void setText(CharSequence textString, int textColor) {
        text.setTextColor(textColor);
        // The text is turned into a String and parsed as HTML, so spans already in textString are
        // dropped and markup in it is rendered; a null textString throws.
        text.setText(Html.fromHtml(textString.toString()));
    }

    public int getNecessaryHeight() {
        // Measures with the display width as an exact width and an unspecified height of size 0,
        // so the result is the height the content needs at full display width. For example, on a
        // 720 px wide display the width spec is EXACTLY 720. This overwrites the view's measured
        // size until the next layout pass.
        int width = MeasureSpec.makeMeasureSpec(mResources.getDisplayMetrics().widthPixels, MeasureSpec.EXACTLY);
        int height = MeasureSpec.UNSPECIFIED;
        measure(width, height);
        return getMeasuredHeight();
    }

    public void setContainerBackgroundColor(int color) {
        container.setBackgroundColor(color);
    }
}
