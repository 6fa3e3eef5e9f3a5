/*
 * Supplies the views and animations for a floating button menu through FloatButton.FabAdapter.
 * getButtonView builds the main button with a cross-fading icon. animateOpen and animateClose
 * rotate that icon and run its fade forward or back. getView builds the labelled helper rows and
 * forwards their clicks, with each model's id, to the OnItemClickListener. animateAppear grows
 * helper rows into view once the open rotation is over. The rows come from mListModels rather than
 * ArrayAdapter's own storage, because getCount and getView read that list.
 */
package com.symezo.android.ui.adapters;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.ui.views.FloatButton;
import com.symezo.android.utils.Views;

import java.util.ArrayList;
import java.util.List;

public class FABAdapterImpl extends ArrayAdapter<FABAdapterImpl.ButtonModel> implements FloatButton.FabAdapter {

    static final Interpolator FAST_OUT_SLOW_IN_INTERPOLATOR = new FastOutSlowInInterpolator();

    /**
     * Guards the joint swap of the list and the button model in setButtons. getView and getCount
     * read the fields without holding it.
     */
    private final Object LOCK = new Object();

    /**
     * A copy of the caller's list, so the shown rows change only through setButtons.
     */
    private List<ButtonModel> mListModels;

    private ButtonModel mButtonModel;

    private AdapterView.OnItemClickListener mOnItemClickListener;

    public FABAdapterImpl(Context context, List<ButtonModel> helperModels, ButtonModel buttonModel) {
        // ArrayAdapter gets resource 0 and no items, because all rows come from mListModels.
        super(context, 0);

        mListModels = new ArrayList<>(helperModels);
        mButtonModel = buttonModel;
    }

    public void setButtons(List<ButtonModel> helperModels, ButtonModel buttonModel) {
        synchronized (LOCK) {
            mListModels = new ArrayList<>(helperModels);
            mButtonModel = buttonModel;
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ButtonModel model = mListModels.get(position);
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(2130968671, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        //noinspection ConstantConditions
        holder = (ViewHolder) convertView.getTag();

        Views.setBackgroundDrawable(holder.buttonGroup, model.bgDrawable);
        holder.floatButton.setImageResource(model.resId);
        Views.setImageTint(holder.floatButton, model.tintColor);
        holder.textView.setText(model.text);
        Views.show(holder.textView);
        // A fresh listener captures this position and model. Its id is passed as the item id,
        // which is -1 for models built with the four-argument constructor. The cast requires
        // parent to be an AdapterView.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onItemClick((AdapterView<?>) parent, v, position, model.id);
            }
        });
        return convertView;
    }

    @Override
    public int getCount() {
        return mListModels.size();
    }

    /**
     * Each call makes a new TransitionDrawable whose layer 0 is the model's icon and layer 1 is a
     * fixed drawable. resetTransition shows layer 0 fully. With cross-fade enabled, layer 0 fades
     * out while layer 1 fades in, instead of layer 1 being drawn over it.
     */
    @Override
    public View getButtonView(ViewGroup parent, View convertView) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(2130968670, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        Resources res = getContext().getResources();
        //noinspection ConstantConditions
        final ViewHolder holder = (ViewHolder) convertView.getTag();

        Drawable addDrawable = res.getDrawable(2130837870);
        Drawable oldDrawable = res.getDrawable(mButtonModel.resId);
        TransitionDrawable drawable = new TransitionDrawable(new Drawable[]{oldDrawable, addDrawable});
        drawable.setCrossFadeEnabled(true);
        drawable.resetTransition();

        holder.buttonGroup.setBackgroundDrawable(mButtonModel.bgDrawable);
        holder.floatButton.setImageDrawable(drawable);
        Views.setImageTint(holder.floatButton, mButtonModel.tintColor);
        // The main button shows no label.
        Views.gone(holder.textView);
        return convertView;
    }

    /**
     * Needs a view from getButtonView, because its icon is cast to TransitionDrawable. Cancelling
     * and resetting alpha and scale shows the button fully even if it was mid-appear. The icon
     * goes from 0 to 270 degrees over 300 ms, and its 200 ms fade starts with the rotation and
     * ends before it does.
     */
    @Override
    public ViewPropertyAnimator animateOpen(View convertView) {
        final ViewHolder holder = (ViewHolder) convertView.getTag();

        holder.itemView.animate().cancel();

        holder.itemView.setAlpha(1f);
        holder.itemView.setScaleX(1f);
        holder.itemView.setScaleY(1f);

        holder.floatButton.setRotation(0f);

        return holder.floatButton.animate()
                .rotationBy(270)
                .setStartDelay(0)
                .setDuration(300)
                .setInterpolator(FAST_OUT_SLOW_IN_INTERPOLATOR)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        ((TransitionDrawable) holder.floatButton.getDrawable()).startTransition(200);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
    }

    /**
     * Mirrors animateOpen. The icon turns from 270 degrees back to 0, while reverseTransition
     * fades back to the model's icon. Setting the rotation absolutely first fixes the end angle
     * even after an interrupted open.
     */
    @Override
    public ViewPropertyAnimator animateClose(View convertView) {
        final ViewHolder holder = (ViewHolder) convertView.getTag();

        holder.itemView.animate().cancel();

        holder.itemView.setAlpha(1f);
        holder.itemView.setScaleX(1f);
        holder.itemView.setScaleY(1f);

        holder.floatButton.setRotation(270f);

        return holder.floatButton.animate()
                .rotationBy(-270)
                .setStartDelay(0)
                .setDuration(300)
                .setInterpolator(FAST_OUT_SLOW_IN_INTERPOLATOR)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        ((TransitionDrawable) holder.floatButton.getDrawable()).reverseTransition(200);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
    }

    /**
     * A row starts at 40% alpha and 1% scale, waits 300 ms (as long as the open rotation) and then
     * grows to full size over 300 ms. setListener(null) drops any listener left on the view's
     * animator.
     */
    @Override
    public ViewPropertyAnimator animateAppear(View convertView) {
        final ViewHolder holder = (ViewHolder) convertView.getTag();

        holder.itemView.setAlpha(0.4f);
        holder.itemView.setScaleX(0.01f);
        holder.itemView.setScaleY(0.01f);

        holder.itemView.animate().cancel();
        return holder.itemView.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(300)
                .setStartDelay(300)
                .setListener(null)
                .setInterpolator(FAST_OUT_SLOW_IN_INTERPOLATOR);
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Public fields are read directly by the adapter. id is -1 when the four-argument constructor
     * is used.
     */
    public static class ButtonModel {

        public int id;
        public int resId;
        public Drawable bgDrawable;
        public String text;
        public int tintColor;

        public ButtonModel() {
        }

        public ButtonModel(String text, int resId, Drawable bgDrawable, int tintColor) {
            this(-1, text, resId, bgDrawable, tintColor);
        }

        public ButtonModel(int id, String text, int resId, Drawable bgDrawable, int tintColor) {
            this.id = id;
            this.text = text;
            this.resId = resId;
            this.bgDrawable = bgDrawable;
            this.tintColor = tintColor;
        }
    }

    /**
     * Stored as the view's tag. itemView is kept for the animations and the row click listener.
     */
    public static class ViewHolder {

        public TextView textView;
        public ImageView floatButton;
        public View buttonGroup;

        public View itemView;

        public ViewHolder(View itemView) {
            ButterKnife.inject(this, itemView);
            this.itemView = itemView;
        }
    }
}
