/*
 * Picks a readable text color for a given background color, and applies color setters to views
 * inside RemoteViews by naming the view method to call. Colors listed in a lazily filled array get
 * dark text and all others get white.
 */
package com.symezo.android.utils;

import android.content.res.Resources;
import android.widget.RemoteViews;

import com.symezo.android.AppManager;
import com.symezo.android.R;

public class RemoteViewsUtils {

  private static int[] BLACK_TINT_COLORS = null;

  private static boolean contains(int[] arr, int target) {
    boolean found = false;
    for (int value : arr) {
      if (value == target) {
        found = true;
        break;
      }
    }
    return found;
  }

  public static int resolveTextTint(int color) {
    initTintColors();
    final int tint;
    if (contains(BLACK_TINT_COLORS, color)) {
      tint = AppManager.getColor(R.color.material_dark_primary_text);
    } else {
      tint = AppManager.getColor(R.color.pureWhite);
    }
    return tint;
  }

  /**
   * The array is built only on the first call; later calls still fetch the resources but skip the
   * block.
   */
  private static void initTintColors() {
    Resources r = AppManager.getRes();
    if (BLACK_TINT_COLORS == null) {
      BLACK_TINT_COLORS = new int[]{
        r.getColor(R.color.material_yellow_physalis),
      };
    }
  }

  public static void setBackgroundColor(RemoteViews rv, int viewId, int backgroundColor) {
    // RemoteViews records the call by method name and applies it to the view with this id when the
    // views are applied.
    rv.setInt(viewId, "setBackgroundColor", backgroundColor);
  }

  public static void setColorFilter(RemoteViews rv, int viewId, int color) {
    rv.setInt(viewId, "setColorFilter", color);
  }
}
