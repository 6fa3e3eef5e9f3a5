package com.symezo.android.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.ColorInt;

import com.symezo.android.AppManager;

public class FabUtils {

    /**
     * Shadow colour: black at 25%.
     */
    private static final int SHADOW_COLOR = 0x40000000;

    /**
     * The round background of a floating button in the colour, with a soft shadow below it
     * (the shadow is 1dp wider on each side and reaches 2dp lower than the circle).
     */
    public static Drawable makeFabBackgroundWithShadow(@ColorInt int color) {
        float density = AppManager.getRes().getDisplayMetrics().density;
        int margin = Math.round(2 * density);
        int offset = Math.round(1 * density);

        GradientDrawable shadow = new GradientDrawable();
        shadow.setShape(GradientDrawable.OVAL);
        shadow.setColor(SHADOW_COLOR);

        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);

        LayerDrawable drawable = new LayerDrawable(new Drawable[]{shadow, circle});
        drawable.setLayerInset(0, margin - offset, margin, margin - offset, margin - 2 * offset);
        drawable.setLayerInset(1, margin, margin - offset, margin, margin);
        return drawable;
    }
}
