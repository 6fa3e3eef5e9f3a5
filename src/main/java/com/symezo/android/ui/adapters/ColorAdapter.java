/*
 * Shows a fixed palette of seven color swatches in a RecyclerView and reports the tapped swatch's
 * color resource id to a MenuListener. The constructor resolves each resource id to its color
 * value once, so a selection can be matched by either form. setColor and setColorRes move the
 * selected position, which calculatePadding and calculateDrawable use to enlarge the chosen
 * swatch. mType switches unselected swatches between the big and small icons, and setEnabled dims
 * swatches on their next bind and blocks callbacks.
 */
package com.symezo.android.ui.adapters;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.utils.Views;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {

    /**
     * Row 0 holds color resource ids and row 1 the resolved color values at the same index, and
     * both rows have mColorsCount entries.
     */
    private final int[][] mColors;
    private final int mColorsCount = 7;
    private MenuListener mMenuListener;
    private int mSelectedPos;
    private boolean mEnabled = true;
    private int mType;

    public ColorAdapter() {
        mColors = new int[2][mColorsCount];
        int[] colors = {
                R.color.material_teal, R.color.material_purple,
                R.color.material_brown, R.color.material_pink,
                R.color.material_red, R.color.material_orange, R.color.material_cyan};
        final Resources resources = AppManager.getRes();
        // The literal list has exactly seven entries, matching mColorsCount, so every slot of both
        // rows is filled.
        for (int i = 0; i < colors.length; i++) {
            mColors[0][i] = colors[i];
            mColors[1][i] = resources.getColor(colors[i]);
        }
    }

    public void setMenuListener(final MenuListener menuListener) {
        mMenuListener = menuListener;
    }

    @Override
    public ColorAdapter.ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_menu, parent, false);
        return new ColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, final int position) {
        // The click listener captures the resource id, not the resolved color, and passes it to
        // the callback.
        final int colorRes = mColors[0][position];
        final int color = mColors[1][position];
        ShapeDrawable shape = new ShapeDrawable(new OvalShape());
        // SRC_IN tints the oval's fill with the swatch color, and that oval becomes the background
        // behind the icon.
        shape.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        Views.setBackgroundDrawable(holder.imageView, shape);
        holder.imageView.setAlpha(mEnabled ? 1.f : 0.75f);
        BitmapDrawable d = (BitmapDrawable) AppManager.getDrawable(calculateDrawable(position));
        holder.imageView.setImageDrawable(d);
        final int padding = AppManager.getRes().getDimensionPixelSize(calculatePadding(position));
        holder.imageView.setPadding(padding, padding, padding, padding);
        // The first item's icon uses the default icon color, the others white
        if (position == 0) {
            holder.imageView.setColorFilter(AppManager.getColor(R.color.btn_default_icon_color));
        } else {
            holder.imageView.setColorFilter(AppManager.getColor(android.R.color.white));
        }
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at tap time, so disabling stops callbacks without a rebind.
                if (mMenuListener != null && mEnabled) {
                    mMenuListener.onColorResSelected(colorRes);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mColorsCount;
    }

    public void setColor(final int color) {
        // Resets to position 0 first, so a color with no match leaves the first swatch selected;
        // only a match triggers notifyDataSetChanged.
        mSelectedPos = 0;
        for (int i = 0; i < mColorsCount; i++) {
            if (mColors[1][i] == color) {
                mSelectedPos = i;
                notifyDataSetChanged();
                break;
            }
        }
    }

    public void setColorRes(final int colorRes) {
        // Works like setColor but matches against the resource id row instead of the resolved
        // colors.
        mSelectedPos = 0;
        for (int i = 0; i < mColorsCount; i++) {
            if (mColors[0][i] == colorRes) {
                mSelectedPos = i;
                notifyDataSetChanged();
                break;
            }
        }
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public interface MenuListener {

        void onColorResSelected(int color);
    }

    public void setType(final int type) {
        mType = type;
    }

    /**
     * Returns a dimension resource id: the big padding at the selected position and the small one
     * elsewhere. For example, with mSelectedPos 2, position 2 gets the big padding and position 3
     * the small.
     */
    public int calculatePadding(int position) {
        int padding = R.dimen.color_drawable_padding_small;
        if (position == mSelectedPos) {
            padding = R.dimen.color_drawable_padding_big;
        } else if (1 == mType) {
            padding = R.dimen.color_drawable_padding_small;
        }
        return padding;
    }

    /**
     * Returns a drawable resource id: the selected icon at mSelectedPos, otherwise the big icon
     * when mType is 1 and the small icon for any other type.
     */
    public int calculateDrawable(int position) {
        return position == mSelectedPos ? R.drawable.ic_menu_color_selected : 1 == mType
                ? R.drawable.ic_menu_color_big : R.drawable.ic_menu_color_small;
    }

    public int getSelectedPosition() {
        return mSelectedPos;
    }

    public static class ColorViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;

        public ColorViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }
}
