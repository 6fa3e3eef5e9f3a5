/*
 * Draws an unread-count badge over the ImageView's own content. init prepares the paints and the
 * badge radius, scaled from sp and dp, and picks a default icon. setCount stores the count and
 * invalidates only when the value changes. onDraw draws the icon first and then, for a positive
 * count, a rounded badge with the count text in the top-right corner inside the padding.
 */
package com.symezo.android.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.symezo.android.AppManager;
import com.symezo.android.R;

import java.util.Locale;

/**
 * Bell icon with a badge holding the number of unread notifications. The badge sits on the
 * top-right corner and is hidden while the count is 0; counts above 99 show as "99+".
 */
public class BellView extends ImageView {

    /**
     * The cap for the shown number; any count above it is drawn as this value followed by "+".
     */
    private static final int MAX_COUNT = 99;

    private final Paint mBadgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBadgeRect = new RectF();
    /**
     * Badge radius of 8dp: half the badge height and the corner radius, and half the width for
     * short counts.
     */
    private float mBadgeRadius;

    private int mCount;

    public BellView(Context context) {
        super(context);
        init();
    }

    public BellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The layout may give its own icon; the bell is the default.
        if (getDrawable() == null) {
            setImageResource(R.drawable.ic_bell_grey);
        }
        mBadgePaint.setStyle(Paint.Style.FILL);
        mBadgePaint.setColor(AppManager.getColor(R.color.accent));
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getResources().getDisplayMetrics()));
        mBadgeRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
    }

    /**
     * Negative counts are stored but drawn like 0, with no badge.
     */
    public void setCount(int count) {
        if (mCount != count) {
            mCount = count;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The icon is drawn first so the badge sits on top of it.
        super.onDraw(canvas);
        if (mCount <= 0) {
            return;
        }
        // Locale.US keeps the digits Western whatever the device locale is.
        final String text = mCount > MAX_COUNT
                ? String.format(Locale.US, "%d+", MAX_COUNT)
                : String.format(Locale.US, "%d", mCount);
        // The badge grows sideways to fit longer counts.
        final float halfWidth = Math.max(mBadgeRadius, mTextPaint.measureText(text) / 2f + mBadgeRadius / 2f);
        // For example, with a radius of 8, a text width of 6 gives max(8, 3 + 4) = 8, a circle. A
        // text width of 20 gives 10 + 4 = 14, a badge 28 wide whose right edge sits at the
        // padding.
        final float centerX = getWidth() - getPaddingRight() - halfWidth;
        final float centerY = getPaddingTop() + mBadgeRadius;
        mBadgeRect.set(centerX - halfWidth, centerY - mBadgeRadius, centerX + halfWidth, centerY + mBadgeRadius);
        canvas.drawRoundRect(mBadgeRect, mBadgeRadius, mBadgeRadius, mBadgePaint);
        // Ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // to center the glyphs on centerY.
        final float textY = centerY - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        canvas.drawText(text, centerX, textY, mTextPaint);
    }
}
