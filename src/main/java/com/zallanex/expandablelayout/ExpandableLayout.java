package com.zallanex.expandablelayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Vertical layout whose last child is the part that expands: a tap on the layout shows or hides
 * that child with an animated height change, and tells the OnExpandListener the new state. The
 * other children always show. A click listener set on the layout still gets every tap, before
 * the state changes. setExpand sets the state at once, with no animation and no callback.
 * <p>
 * Attributes (styleable ExpandableLayout): expDuration, the animation length in ms;
 * expWithParentScroll, scroll the parents so the expanded part is in view; expExpandScrollTogether,
 * scroll while the part grows instead of after it has grown.
 */
public class ExpandableLayout extends LinearLayout {

    public interface OnExpandListener {
        void onExpand(boolean expand);
    }

    private final Settings mSettings = new Settings();
    private OnExpandListener mOnExpandListener;
    private boolean mExpanded;
    private ValueAnimator mAnimator;

    public ExpandableLayout(Context context) {
        super(context);
        init(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ExpandableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ExpandableLayout);
        mSettings.expandDuration = array.getInt(R.styleable.ExpandableLayout_expDuration,
                mSettings.expandDuration);
        mSettings.expandWithParentScroll = array.getBoolean(R.styleable.ExpandableLayout_expWithParentScroll,
                mSettings.expandWithParentScroll);
        mSettings.expandScrollTogether = array.getBoolean(R.styleable.ExpandableLayout_expExpandScrollTogether,
                mSettings.expandScrollTogether);
        array.recycle();
        // Taps reach performClick even while no click listener is set.
        setClickable(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View content = getContent();
        if (content != null) {
            content.setVisibility(mExpanded ? VISIBLE : GONE);
        }
    }

    public void setOnExpandListener(OnExpandListener listener) {
        mOnExpandListener = listener;
    }

    /**
     * Sets the state without animation or callback, as a rebound row needs.
     */
    public void setExpand(boolean expand) {
        cancelAnimation();
        mExpanded = expand;
        View content = getContent();
        if (content != null) {
            content.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            content.setVisibility(expand ? VISIBLE : GONE);
            content.requestLayout();
        }
    }

    @Override
    public boolean performClick() {
        // The external listener runs first and still sees the old state.
        boolean handled = super.performClick();
        toggle();
        return handled;
    }

    private void toggle() {
        View content = getContent();
        if (content == null) {
            return;
        }
        mExpanded = !mExpanded;
        if (mExpanded) {
            expand(content);
        } else {
            collapse(content);
        }
        if (mOnExpandListener != null) {
            mOnExpandListener.onExpand(mExpanded);
        }
    }

    private void expand(final View content) {
        cancelAnimation();
        int widthSpec = MeasureSpec.makeMeasureSpec(
                Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
        content.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        final int targetHeight = content.getMeasuredHeight();

        content.getLayoutParams().height = 0;
        content.setVisibility(VISIBLE);
        content.requestLayout();

        mAnimator = ValueAnimator.ofInt(0, targetHeight);
        mAnimator.setDuration(mSettings.expandDuration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                content.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                content.requestLayout();
                if (mSettings.expandWithParentScroll && mSettings.expandScrollTogether) {
                    scrollIntoView();
                }
                if (animation.getAnimatedFraction() >= 1f) {
                    content.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    content.requestLayout();
                    if (mSettings.expandWithParentScroll && !mSettings.expandScrollTogether) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                scrollIntoView();
                            }
                        });
                    }
                }
            }
        });
        mAnimator.start();
    }

    private void collapse(final View content) {
        cancelAnimation();
        final int initialHeight = content.getHeight();

        mAnimator = ValueAnimator.ofInt(initialHeight, 0);
        mAnimator.setDuration(mSettings.expandDuration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation.getAnimatedFraction() >= 1f) {
                    content.setVisibility(GONE);
                    content.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    content.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                }
                content.requestLayout();
            }
        });
        mAnimator.start();
    }

    /**
     * Asks the scrolling parents to bring the whole layout into view.
     */
    private void scrollIntoView() {
        requestRectangleOnScreen(new Rect(0, 0, getWidth(), getHeight()));
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            mAnimator.removeAllUpdateListeners();
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    private View getContent() {
        return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
    }

    @Override
    protected void onDetachedFromWindow() {
        // A running animation jumps to its end state.
        setExpand(mExpanded);
        super.onDetachedFromWindow();
    }
}
