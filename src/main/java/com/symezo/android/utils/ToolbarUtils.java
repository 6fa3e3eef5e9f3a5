/*
 * Picks toolbar colors from app color resources and tints a toolbar's title, icons, menu items and
 * overflow button to match. Four static int arrays are filled lazily from AppManager.getRes() on
 * first use and kept for the life of the process, so every lookup compares against the same cached
 * values. The resolve methods map the prioritized, shared and done flags, or a caller's color, to
 * a toolbar color. resolveToolbarTint then picks either color resource 2131689478 or the theme's
 * textColorPrimaryInverse as the foreground. resolveAndApplyTint posts applyTint to the main
 * handler to paint the views.
 */
package com.symezo.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.symezo.android.AppManager;
import com.facebook.stetho.R;
import com.google.common.primitives.Ints;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ToolbarUtils {

	/**
	 * Each array stays null until its init method first runs. After that it is reused and never
	 * reloaded, so later resource changes are not picked up.
	 */
	private static int[] DEFAULT_COLORS = null;
	private static int[] WHITE_TINT_COLORS = null;
	private static int[] BLACK_TINT_COLORS = null;
	private static int[] CUSTOM_COLORS = null;

	/**
	 * Both init calls must come first because either array may still be null. This is a linear
	 * search over both sets, and a color in neither set returns false.
	 */
	public static boolean isAvailableColor(int color) {
		initDefaultColorsIfNeeded();
		initCustomColorsIfNeeded();

		for (int aDefaultColor : DEFAULT_COLORS) {
			if (aDefaultColor == color) {
				return true;
			}
		}

		for (int aCustomColor : CUSTOM_COLORS) {
			if (aCustomColor == color) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Method detects if selected color is default
	 * @param color
	 * @return true if selected color is default, false otherwise
	 */
	public static boolean isDefault(int color) {
		// Default here means equal to CUSTOM_COLORS[0], the value of resource 2131689479, which
		// the resolve methods also use as their fallback.
		initCustomColorsIfNeeded();
		return CUSTOM_COLORS[0] == color;
	}

	/**
	 * The flags are checked in a fixed priority: done beats prioritized, which beats shared. With
	 * no flag set, resource 2131689479 is used. Example: prioritized=true, shared=true, done=false
	 * gives resource 2131689480.
	 */
	public static int resolveColor(boolean prioritized, boolean shared, boolean done) {
		Resources res = AppManager.getRes();
		int newColor;

		initDefaultColorsIfNeeded();

		if (done) {
			newColor = res.getColor(2131689616);
		} else if (prioritized) {
			newColor = res.getColor(2131689480);
		} else if (shared) {
			newColor = res.getColor(2131689481);
		} else {
			newColor = res.getColor(2131689479);
		}

		return newColor;
	}

	/**
	 * The caller's color survives only when no flag is set and it is one of CUSTOM_COLORS. Any
	 * other value, such as an arbitrary ARGB int, becomes resource 2131689479. With any flag set,
	 * the color argument is ignored.
	 */
	public static int resolveColor(boolean prioritized, boolean shared, boolean done, int color) {
		initCustomColorsIfNeeded();
		if (!prioritized && !shared && !done) {
			if (!Ints.contains(CUSTOM_COLORS, color)) {
				color = AppManager.getRes().getColor(2131689479);
			}
		} else {
			color = resolveColor(prioritized, shared, done);
		}
		return color;
	}

	private static void initDefaultColorsIfNeeded() {
		if (DEFAULT_COLORS == null) {
			Resources res = AppManager.getRes();
			DEFAULT_COLORS = new int[] {
					res.getColor(2131689477),
					res.getColor(2131689479),
					res.getColor(2131689480),
					res.getColor(2131689481)
			};
		}
	}

	private static void initCustomColorsIfNeeded() {
		if (CUSTOM_COLORS == null) {
			Resources res = AppManager.getRes();
			CUSTOM_COLORS = new int[] {
					res.getColor(2131689479),
					res.getColor(2131689485),
					res.getColor(2131689492),
					res.getColor(2131689483),
					res.getColor(2131689489),
					res.getColor(2131689482),
					res.getColor(2131689491)
			};
		}
	}

	/**
	 * Loads both tint arrays together if either is missing. Only BLACK_TINT_COLORS is read, in
	 * resolveToolbarTint.
	 */
	private static void initTintColorsIfNeeded() {
		Resources res = AppManager.getRes();
		if (WHITE_TINT_COLORS == null || BLACK_TINT_COLORS == null) {
			WHITE_TINT_COLORS = new int[] {
					res.getColor(2131689478),
					res.getColor(2131689480),
					res.getColor(2131689481),
					res.getColor(2131689483),
					res.getColor(2131689489),
					res.getColor(2131689482),
					res.getColor(2131689491),
					res.getColor(2131689485),
					res.getColor(2131689492),
			};
			BLACK_TINT_COLORS = new int[] {
					res.getColor(2131689616),
					res.getColor(2131689477),
					res.getColor(2131689479),
			};
		}
	}

	/**
	 * The default color is first replaced by the value of resource 2131689478 and is then
	 * classified under that value instead of its own. Colors found in BLACK_TINT_COLORS get
	 * resource 2131689478 as tint, and all others get the theme's textColorPrimaryInverse.
	 */
	public static int resolveToolbarTint(Context context, int color) {
		int tintColor;
		initTintColorsIfNeeded();

		if (ToolbarUtils.isDefault(color)) {
			color = AppManager.getColor(2131689478);
		}

		if (Ints.contains(BLACK_TINT_COLORS, color)) {
			tintColor = AppManager.getColor(2131689478);
		} else {
			tintColor = Views.resolveColor(context, android.R.attr.textColorPrimaryInverse);
		}

		return tintColor;
	}

	/**
	 * Works like the four-argument resolveColor, but the default color is also replaced, as is any
	 * color outside CUSTOM_COLORS, and both get resource 2131689478 instead of 2131689479.
	 */
	public static int resolveToolbarColor(boolean prioritized, boolean shared, boolean done, int color) {
		initCustomColorsIfNeeded();
		if (!prioritized && !shared && !done) {
			if (!Ints.contains(CUSTOM_COLORS, color) || ToolbarUtils.isDefault(color)) {
				color = AppManager.getColor(2131689478);
			}
		} else {
			color = ToolbarUtils.resolveColor(prioritized, shared, done);
		}

		return color;
	}

	/**
	 * This is the non-gradient case, where the tint is derived from color.
	 */
	public static void resolveAndApplyTint(final Toolbar toolbar, int color,
	                                   Collection<Integer> excludeIds) {
		resolveAndApplyTint(toolbar, color, false, excludeIds);
	}

	public static void resolveAndApplyTint(final Toolbar toolbar, int color, boolean
			fromGradient,
	                                   final Collection<Integer> excludeIds) {
		Handler handler = AppManager.getInstance().getMainHandler();

		final int tintColor;
		// With fromGradient set, color is ignored and the theme's inverse primary text color is
		// used.
		if (fromGradient) {
			tintColor = Views.resolveColor(toolbar.getContext(), android.R.attr
					.textColorPrimaryInverse);
		} else {
			tintColor = ToolbarUtils.resolveToolbarTint(toolbar.getContext(), color);
		}

		// The tint is computed now on the calling thread but applied later on the main thread,
		// because applyTint touches views and the menu. Menu items added before the post runs are
		// still tinted.
		handler.post(new Runnable() {
			@Override
			public void run() {
				ToolbarUtils.applyTint(toolbar, tintColor, excludeIds);
			}
		});
	}

	/**
	 * Apply tint color to
	 * - title.
	 * - navigation icon.
	 * - logo icon (set it with toolbar.setLogo(...))
	 * - menu items.
	 *   ~ If menu item uses a custom view, only an ImageView action view is tinted.
	 * - overflowicon
	 *   ~ If overflow icon is not showed, tint color has been set, but icon is not visible.
	 * @param toolbar
	 * @param tintColor
	 * @param excludeIds ids of items that are not tinted
	 */
	public static void applyTint(Toolbar toolbar, int tintColor, Collection<Integer> excludeIds) {
		toolbar.setTitleTextColor(tintColor);

		applyTintForOverflowButton(toolbar, tintColor);

		// Null entries, such as a missing navigation icon or logo, may be added here because the
		// drawable overload of applyTint skips them.
		List<Drawable> drawables = new ArrayList<>();
		// Putting android.R.id.home in excludeIds leaves the navigation icon untinted. The logo
		// cannot be excluded.
		if (!excludeIds.contains(android.R.id.home)) {
			drawables.add(toolbar.getNavigationIcon());
		}
		drawables.add(toolbar.getLogo());

		Menu menu = toolbar.getMenu();

		if (menu != null) {
			for (int i = 0; i < menu.size(); i++) {
				MenuItem item = menu.getItem(i);

				Drawable drawable = item.getIcon();
				// An item without an icon falls back to the drawable of an ImageView action view.
				// Other action views are left alone.
				if (drawable == null && item.getActionView() instanceof ImageView) {
					drawable = ((ImageView)menu.getItem(i).getActionView()).getDrawable();
				}
				if (drawable != null) {
					// Alpha is set even on excluded items, so disabled items are dimmed to 128 of
					// 255 whether or not they are tinted. mutate() keeps the alpha from reaching
					// other users of the same drawable.
					int alpha = item.isEnabled() ? 255 : 128;
					drawable = drawable.mutate();
					drawable.setAlpha(alpha);

					if (!excludeIds.contains(item.getItemId())) {
						drawables.add(drawable);
					}
				}
			}
			// After tinting, the menu builder is told to refresh so item views show the changed
			// icons. The cast requires the toolbar menu to be a MenuBuilder.
			applyTint(drawables, tintColor);
			((MenuBuilder) menu).onItemsChanged(true);
		}
	}

	/**
	 * One SRC_ATOP filter is shared by all drawables. It keeps each drawable's alpha shape and
	 * paints its pixels with tintColor. Null entries are skipped.
	 */
	public static void applyTint(Collection<Drawable> drawables, int tintColor) {
		ColorFilter colorFilter = new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);

		for (Drawable drawable : drawables) {
			if (drawable != null) {
				drawable.mutate();
				drawable.setColorFilter(colorFilter);
			}
		}
	}

	/**
	 * The overflow button is found by its content description, the support library's overflow
	 * description string. An ImageView gets drawable 2130837898 at full opacity and then the tint,
	 * while a TextView gets the text color. When nothing matches, nothing changes.
	 */
	private static void applyTintForOverflowButton(Toolbar toolbar, int tintColor) {
		ArrayList<View> outViews = new ArrayList<>();
		toolbar.findViewsWithText(outViews, AppManager.getString(R.string
						.abc_action_menu_overflow_description),
				View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);

		if (!outViews.isEmpty()) {
			for (View view : outViews) {
				if (view instanceof ImageView) {
					ImageView image = (ImageView) view;
					image.setAlpha(1f);
					image.setImageDrawable(AppManager.getDrawable(2130837898));
					Views.setImageTint(image, tintColor);
				} else if (view instanceof TextView) {
					TextView textView = (TextView) view;
					textView.setTextColor(tintColor);
				}
			}
		}
	}

	/**
	 * Alpha mirrors each view's current enabled state, 1 when enabled and 0.5 when disabled. The
	 * enabled flag itself is not changed.
	 */
	public static void setEnabled(View... views) {
		for (View view : views) {
			view.setAlpha(view.isEnabled() ? 1f : 0.5f);
		}
	}
}
