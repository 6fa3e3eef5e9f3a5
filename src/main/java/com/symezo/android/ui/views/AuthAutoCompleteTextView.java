/*
 * Auto-complete text field with an error state. A non-null error replaces the right compound
 * drawable with the given icon, adds a custom drawable state, and shows the message in an optional
 * external TextView. A null error, or any text change while an error is set, puts the saved
 * drawable back and hides that view. On devices before Lollipop, drawableStateChanged tints the
 * background itself from a colour state list, so the underline colour follows the same states,
 * including the error state.
 */
package com.symezo.android.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.utils.Views;

public class AuthAutoCompleteTextView extends AutoCompleteTextView {

    /**
     * Merged into the drawable state while an error is shown, so selectors using the custom
     * state_error attribute can react.
     */
    private static final int[] ERROR_STATE = {R.attr.state_error};

    /**
     * Fallback tint used when the state list has no entry matching the current state.
     */
    private int mNormalColor;
    private ColorStateList mColorStateList;

    private TextView mErrorView;
    /**
     * Right drawable saved when an error first appears; hideError puts it back.
     */
    private Drawable mRightDrawable;

    private CharSequence mError;
    private boolean mHasError;

    public AuthAutoCompleteTextView(Context context) {
        super(context);
        init(context);
    }

    public AuthAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AuthAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AuthAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
        // One extra slot is requested so ERROR_STATE fits when merged in.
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
            // SRC_ATOP recolours the background's visible pixels while keeping its shape.
            getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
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
        // Only null clears the error; any non-null text, even empty, counts as an error.
        mHasError = error != null;
        mError = error;

        if (mHasError) {
            // A null icon leaves the right side empty while the error shows.
            setCompoundDrawablesWithIntrinsicBounds(
                    drawables[0], drawables[1], icon, drawables[3]);

            // Rebuilds the drawable state so onCreateDrawableState sees mHasError set and merges
            // ERROR_STATE.
            refreshDrawableState();
            if (mErrorView != null) {
                mErrorView.setText(error);
                Views.show(mErrorView);
            }
        } else {
            // A null error goes through the same restore path as typing does.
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

        // Any change to the text clears a shown error, including changes made by setText.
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
        // Cleared so the next error saves whatever right drawable is present at that time.
        mRightDrawable = null;
        // Rebuilds the drawable state without ERROR_STATE now that mHasError is false.
        refreshDrawableState();

        if (mErrorView != null) {
            Views.hide(mErrorView);
        }
    }
}
