/*
 * Darkens, formats and parses packed ARGB color ints.
 */
package com.symezo.android.utils;

import android.graphics.Color;

public class Colors {

    public static final String TAG = Colors.class.getSimpleName();

    public static int darker(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // about a 20% reduction in value
        hsv[2] = (float) Math.max(0.0, hsv[2] - 0.2f);
        return Color.HSVToColor(hsv);
    }

    public static String toHexString(int color){
        // Masking drops alpha, so 0x80336699 gives "#336699".
        return String.format("#%06X", 0xFFFFFF & color);
    }

    public static int fromHexString(String color, int defaultColor){
        try {
            // Any parse failure returns defaultColor.
            return Color.parseColor(color);
        } catch (Exception e){
            return defaultColor;
        }
    }
}
