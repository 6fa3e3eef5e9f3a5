/*
 * Returns the owner label: the by-you string when isEnhanced is true, otherwise the by-email
 * string.
 */
package com.symezo.android.utils;

import android.content.Context;

import com.symezo.android.R;

public class TextUtils {
  public static String getOwnerLabelText(Context context, boolean isEnhanced) {
    return isEnhanced ? context.getString(R.string.by_you) : context.getString(R.string.by_email);
  }
}
