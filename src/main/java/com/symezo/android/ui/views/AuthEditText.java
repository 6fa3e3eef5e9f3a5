/*
 * Text field that tracks one error message. While the message is set, it swaps its right compound
 * drawable for an error icon, merges a custom error state into its drawable state, and can mirror
 * the text into a separate TextView. Clearing the error, either with null or by editing the text,
 * restores the saved drawable and hides that TextView. On devices before Lollipop, the background
 * is coloured by hand from a state list whenever the drawable state changes, so the underline
 * reflects focus and error.
 */
package com.symezo.android.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.utils.Views;

public class AuthEditText extends EditText {

    /**
     * Custom state added while an error is shown, for selectors that use state_error.
     */
    private static final int[] ERROR_STATE = {R.attr.state_error};

    /**
     * Colour used when the state list matches nothing in the current state.
     */
    private int mNormalColor;
    private ColorStateList mColorStateList;

    private TextView mErrorView;
    /**
     * Holds the original right drawable during an error so it can be restored.
     */
    private Drawable mRightDrawable;

    private CharSequence mError;
    private boolean mHasError;

    public AuthEditText(Context context) {
        super(context);
        init(context);
    }

    public AuthEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AuthEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AuthEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context ctx) {
        mNormalColor = AppManager.getColor(R.color.md_deep_purple_100);
        mColorStateList = ctx.getResources().getColorStateList(R.color.sl_auth_et_underline);
    }

    public void setErrorView(TextView errorView) {
        mErrorView = errorView;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Reserves one slot beyond the caller's request for the merged error state.
        int[] drawableStates = super.onCreateDrawableState(extraSpace + 1);
        if (mHasError) {
            mergeDrawableStates(drawableStates, ERROR_STATE);
        }
        return drawableStates;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // before Lollipop the background is tinted manually from the state list
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            int color = mColorStateList.getColorForState(getDrawableState(), mNormalColor);
            // The filter is applied with SRC_ATOP, so the colour fills the background's drawn
            // pixels only.
            getBackground().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
            invalidate();
        }
    }

    @Override
    public void setError(CharSequence error) {
        setError(error, null);
    }

    @Override
    public void setError(CharSequence error, Drawable icon) {
        Drawable[] drawables = getCompoundDrawables();
        if (!mHasError) { // Save old drawable, when no error currently set.
            mRightDrawable = drawables[2];
        }
        // An error is present for any non-null text; only null clears it.
        mHasError = error != null;
        mError = error;

        if (mHasError) {
            // The error icon takes the right slot; passing null shows no icon.
            setCompoundDrawablesWithIntrinsicBounds(
                    drawables[0], drawables[1], icon, drawables[3]);

            // Triggers onCreateDrawableState again so the error state is merged in.
            refreshDrawableState();
            if (mErrorView != null) {
                mErrorView.setText(error);
                Views.show(mErrorView);
            }
        } else {
            // Clearing with null restores the drawable and hides the message view.
            hideError();
        }
    }

    @Override
    public CharSequence getError() {
        return mError;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // Editing while an error is shown clears it; setText also reaches here.
        if (mHasError) {
            hideError();
        }
    }

    protected void hideError() {
        mHasError = false;
        mError = null;

        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawablesWithIntrinsicBounds(
                drawables[0], drawables[1], mRightDrawable, drawables[3]);
        // Reset so a later error captures the right drawable present then.
        mRightDrawable = null;
        // Drops ERROR_STATE from the drawable state, since mHasError is now false.
        refreshDrawableState();

        if (mErrorView != null) {
            Views.hide(mErrorView);
        }
    }
}
