package com.symezo.android.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.symezo.android.AppManager;
import com.symezo.android.R;

public class Views {

    public static final String TAG = Views.class.getSimpleName();

    public static void show(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void gone(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Invisible: the view keeps its place in the layout.
     */
    public static void hide(View view) {
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * VISIBLE when visible is true, GONE otherwise.
     */
    public static void setVisible(View view, boolean visible) {
        if (visible) {
            show(view);
        } else {
            gone(view);
        }
    }

    public static void setEnabled(boolean enabled, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setEnabled(enabled);
            }
        }
    }

    /**
     * Shows the view and fades it in from its current alpha (0 when it was not visible).
     */
    public static void fadeIn(View view) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        if (view.getVisibility() != View.VISIBLE) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
        }
        view.animate().alpha(1f).setDuration(getAnimationDuration(view)).start();
    }

    /**
     * Fades the view out, and makes it GONE when the fade ends (a later fadeIn cancels that).
     */
    public static void fadeOut(final View view) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        view.animate().alpha(0f).setDuration(getAnimationDuration(view)).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
                view.setAlpha(1f);
            }
        }).start();
    }

    /**
     * Shows the sheet, and slides its content up from height pixels below its place.
     */
    public static void showBottomSheet(View sheet, View content, int height) {
        show(sheet);
        content.animate().cancel();
        content.setTranslationY(height);
        content.animate().translationY(0f).setDuration(getAnimationDuration(content)).start();
    }

    /**
     * The colour that the theme attribute names, e.g. android.R.attr.textColorSecondary
     * (a colour state list gives its default colour).
     */
    @ColorInt
    public static int resolveColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        // A colour state list (or another colour resource)
        return ContextCompat.getColor(context, value.resourceId);
    }

    /**
     * The colour of the attribute as the view's XML attributes give it, else as its theme gives it.
     */
    @ColorInt
    public static int resolveColor(Context context, AttributeSet attrs, int attr) {
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
        try {
            return a.getColor(0, resolveColor(context, attr));
        } finally {
            a.recycle();
        }
    }

    public static Drawable resolveDrawable(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getDrawable(0);
        } finally {
            a.recycle();
        }
    }

    /**
     * The dimension that the theme attribute names in pixels, e.g. android.R.attr.actionBarSize.
     */
    public static int resolveSizeAttribute(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getDimensionPixelSize(0, 0);
        } finally {
            a.recycle();
        }
    }

    /**
     * The space kept free on each side of a full-width sheet.
     */
    public static int getHorizontalMargin() {
        return AppManager.getRes().getDimensionPixelSize(R.dimen.common_double_margin);
    }

    /**
     * The field's text, trimmed.
     */
    public static String getString(EditText editText) {
        return Strings.trim(editText.getText());
    }

    /**
     * Tints the drawables with the colour resource.
     */
    public static void applyTint(@ColorRes int colorRes, Drawable... drawables) {
        int color = AppManager.getColor(colorRes);
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    public static void setImageTint(ImageView imageView, @ColorInt int color) {
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public static void setCompoundDrawablesTint(TextView textView, @ColorInt int color) {
        for (Drawable drawable : textView.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    public static void setBackgroundDrawable(View view, Drawable drawable) {
        ViewCompat.setBackground(view, drawable);
    }

    /**
     * Sets the text, and shows the view only when the text is not empty.
     */
    public static void setTextAndVisibility(TextView textView, String text) {
        textView.setText(text);
        setVisible(textView, !android.text.TextUtils.isEmpty(text));
    }

    private static long getAnimationDuration(View view) {
        return view.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }
}
