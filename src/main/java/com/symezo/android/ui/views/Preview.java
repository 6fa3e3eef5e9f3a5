package com.symezo.android.ui.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.ui.models.ListItemModel;
import com.symezo.android.utils.ToolbarUtils;
import com.symezo.android.utils.attachments.AttachmentHelper;

/**
 * The round leading icon of a list row: a circle in the item's colour with the icon of its type,
 * as the home-screen widget draws it. While the row is selected it shows a check mark on an accent
 * circle instead; animateSelection flips between the two.
 */
public class Preview extends ImageView {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /**
     * Check mark shown while selected (the selected-swatch icon).
     */
    private static final int SELECTED_ICON_RES = 2130837773;

    private static final long FLIP_HALF_DURATION = 100;

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Last model look given by display; 0 res means no model yet.
     */
    private int mIconRes;
    private int mIconColor = Color.WHITE;
    private int mCircleColor;

    public Preview(Context context) {
        super(context);
        init(null);
    }

    public Preview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public Preview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        mCirclePaint.setStyle(Paint.Style.FILL);
        // Icons keep their own size in the middle of the circle unless the layout says otherwise.
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "scaleType") == null) {
            setScaleType(ScaleType.CENTER);
        }
        mCircleColor = AppManager.getColor(R.color.icon_color_gray);
    }

    /**
     * Shows the model's colour and type icon. A selected preview keeps its check mark and shows
     * the model once it is unselected.
     */
    public void display(ListItemModel model) {
        int color = ToolbarUtils.resolveColor(model.prioritized, model.isShared(), model.isDone(), model.color);
        // Default-colored previews get a gray icon; colored ones get white.
        mIconColor = ToolbarUtils.isDefault(color) ? AppManager.getColor(R.color.icon_color_gray) : Color.WHITE;
        mCircleColor = color;
        mIconRes = AttachmentHelper.getModelPreviewResource(model);
        applyState();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        applyState();
    }

    /**
     * Turns the preview like a card to its selected or unselected face.
     */
    public void animateSelection(final boolean selected) {
        animate().cancel();
        animate().scaleX(0f).setDuration(FLIP_HALF_DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animate().setListener(null);
                setSelected(selected);
                animate().scaleX(1f).setDuration(FLIP_HALF_DURATION);
            }
        });
    }

    private void applyState() {
        if (isSelected()) {
            mCirclePaint.setColor(AppManager.getColor(R.color.accent));
            setImageResource(SELECTED_ICON_RES);
            setColorFilter(Color.WHITE);
        } else {
            mCirclePaint.setColor(mCircleColor);
            if (mIconRes != 0) {
                setImageResource(mIconRes);
            } else {
                setImageDrawable(null);
            }
            setColorFilter(mIconColor);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        final int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        canvas.drawCircle(getPaddingLeft() + contentWidth / 2f, getPaddingTop() + contentHeight / 2f,
                Math.min(contentWidth, contentHeight) / 2f, mCirclePaint);
        super.onDraw(canvas);
    }
}
