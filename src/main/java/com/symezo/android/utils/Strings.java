package com.symezo.android.utils;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Strings {

    public static final String TAG = Strings.class.getSimpleName();

    /**
     * Null-safe trim: null gives "", for example trim(null) + " " + trim(" Doe ") is " Doe".
     */
    public static String trim(CharSequence text) {
        return text == null ? "" : text.toString().trim();
    }

    /**
     * The text without its HTML tags and entities, trimmed (also of non-breaking spaces and image
     * placeholders). "&lt;p&gt;&amp;nbsp;&lt;/p&gt;" gives "", so an item with only empty markup
     * reads as empty.
     */
    public static String trimHtml(CharSequence text) {
        if (text == null) {
            return "";
        }
        String plain = Html.fromHtml(text.toString()).toString();
        return plain.replace('\u00A0', ' ').replace('\uFFFC', ' ').trim();
    }

    /**
     * Placeholders for an SQL IN clause: makePlaceholders(3) gives "?,?,?".
     */
    public static String makePlaceholders(int count) {
        StringBuilder builder = new StringBuilder(count * 2);
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                builder.append(',');
            }
            builder.append('?');
        }
        return builder.toString();
    }

    /**
     * The non-empty parts of the text between the delimiters: subStrings("/1/25/", "/") gives
     * ["1", "25"]. A null text gives an empty list.
     */
    public static List<String> subStrings(String text, String delimiter) {
        List<String> result = new ArrayList<>();
        if (text == null) {
            return result;
        }
        for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
            if (!part.isEmpty()) {
                result.add(part);
            }
        }
        return result;
    }

    /**
     * How many times the part occurs in the text, not overlapping: substringCount("/1/25/", "/") is 3.
     */
    public static int substringCount(String text, String part) {
        if (text == null || part == null || part.isEmpty()) {
            return 0;
        }
        int count = 0;
        int index = text.indexOf(part);
        while (index != -1) {
            count++;
            index = text.indexOf(part, index + part.length());
        }
        return count;
    }

    public static String capitalizeFirstLetter(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    /**
     * Strikes the whole text through, in place, and returns the same object.
     */
    public static <T extends Spannable> T doStrikeText(T text) {
        text.setSpan(new StrikethroughSpan(), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /**
     * Colours the whole text, in place.
     */
    public static void applyColor(SpannableStringBuilder text, int color) {
        text.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Megabytes in gigabytes with one decimal: 1536 gives "1.5 GB".
     */
    public static String formatToGbFromMb(long megabytes) {
        return formatGb(megabytes / 1024f);
    }

    /**
     * Bytes in gigabytes with one decimal: 2147483648 gives "2 GB".
     */
    public static String formatToGbFromBytes(long bytes) {
        return formatGb(bytes / (1024f * 1024f * 1024f));
    }

    private static String formatGb(float gigabytes) {
        long tenths = Math.round(gigabytes * 10);
        // A whole number is shown without its ".0"
        String value = tenths % 10 == 0
                ? String.format(Locale.getDefault(), "%d", tenths / 10)
                : String.format(Locale.getDefault(), "%.1f", tenths / 10f);
        return value + " GB";
    }
}
