/*
 * Wraps platform services and resources: copying text to the clipboard with a confirmation toast,
 * and reading the status bar height, window frame, screen width, the tablet flag and the
 * orientation. Each method reads fresh values from the application context, the resources or the
 * given activity on every call and keeps no state.
 */
package com.symezo.android.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.symezo.android.App;
import com.symezo.android.AppManager;
import com.symezo.android.R;

public class SystemUtils {

  @SuppressWarnings("deprecation")
  public static void copyToClipboard(String description, String text) {
    Context context = App.getContext();
    // Below Honeycomb only the older text-only clipboard exists; from Honeycomb on, the text is
    // stored as plain-text ClipData labelled with the description. The toast is shown in both
    // cases.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
      ClipboardManager clipboard = (ClipboardManager) context
        .getSystemService(Context.CLIPBOARD_SERVICE);
      clipboard.setText(text);
    } else {
      android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
        .getSystemService(Context.CLIPBOARD_SERVICE);
      ClipData clip = ClipData.newPlainText(
        description, text);
      clipboard.setPrimaryClip(clip);
    }
    Toast.makeText(context, context.getString(R.string.copied_to_clipboard), Toast.LENGTH_SHORT).show();
  }

  /* Gets the height of status bar */
  public static int getStatusBarHeight() {
    int result = 0;
    // Looks up the framework's status_bar_height dimension by name; when the lookup returns 0 (not
    // found) the height stays 0 pixels.
    int resourceId = AppManager.getRes().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      result = AppManager.getRes().getDimensionPixelSize(resourceId);
    }
    return result;
  }

  /* Top of the window's visible display frame */
  public static int getWindowTopDisplayFrame(Activity activity) {
    Rect rect = new Rect();
    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
    // The top edge, in pixels, of the part of the window not covered by system decorations.
    return rect.top;
  }

  /* Is translucent status or not */
  public static boolean isStatusTranslucent(Activity activity) {
    final int mask = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
    final WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
    final int flags = attributes.flags;
    // True when the translucent status bar bit is set in the window's current attribute flags.
    return (flags & mask) != 0;
  }

  /* Is a small or large tablet: */
  public static boolean isTablet() {
    return AppManager.getRes().getBoolean(R.bool.isTablet);
  }

  public static boolean isPortraitOrientation() {
    return AppManager.getRes().getBoolean(R.bool.isPortrait);
  }

  public static boolean isLandscapeOrientation() {
    // Any state that is not portrait counts as landscape.
    return !isPortraitOrientation();
  }

  public static boolean isTabletLandscape() {
    return isTablet() && isLandscapeOrientation();
  }

  public static int getScreenWidth(Activity activity) {
    DisplayMetrics dm = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    // Width in pixels of the default display as reported by its metrics.
    return dm.widthPixels;
  }
}
