/*
 * Loads images into views through Glide, with each entry point setting a transform, placeholder,
 * animation, crop and disk cache policy before it starts the request. Avatar loads take a URL and
 * crop it to a circle. The other loads take a GlideModel, which also supplies the disk cache
 * strategy and, for the large view, the 500 and 960 thumbnail models. Every method except
 * loadAvatar starts a request that fills the view later; loadAvatar instead waits until a bitmap
 * of the requested size is ready.
 */
package com.symezo.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.symezo.android.R;
import com.symezo.android.managers.CacheGlideModule;
import com.symezo.android.ui.models.interfaces.GlideModel;

import java.util.concurrent.ExecutionException;

public class Images {

    /**
     * Uses the default user icon as both the placeholder and the error image.
     */
    public static void displayAvatar(ImageView imageView, String imageUrl) {
        displayAvatar(imageView, imageUrl, R.drawable.ic_user_default);
    }

    /**
     * resId is shown while the URL loads, and it stays if loading fails.
     */
    public static void displayAvatar(ImageView imageView, String imageUrl, int resId) {
        DrawableRequestBuilder<String> requestCreator = Glide.with(imageView.getContext())
                .load(imageUrl)
                .transform(new CacheGlideModule.CircleTransform(imageView.getContext()))
                .placeholder(resId)
                .error(resId);
        requestCreator.into(imageView);
    }

    /**
     * animate set to false turns off Glide's fade-in. centerCrop set to true adds a center crop.
     * The listener is attached even when it is null.
     */
    public static void display(ImageView imageView, GlideModel glideModel, boolean animate, boolean centerCrop, RequestListener<GlideModel, GlideDrawable> requestListener) {
        DrawableRequestBuilder<GlideModel> requestCreator = Glide
                .with(imageView.getContext())
                .load(glideModel)
                .listener(requestListener);
        if (!animate)
            requestCreator.dontAnimate();
        if (centerCrop)
            requestCreator.centerCrop();
        requestCreator
                .diskCacheStrategy(glideModel.diskCacheStrategy())
                .into(imageView);
    }

    /**
     * Behaves like the view-context overload, but passing the Activity ties the request to that
     * activity's lifecycle in Glide.
     */
    public static void display(Activity activity, ImageView imageView, GlideModel glideModel, boolean animate, boolean centerCrop, RequestListener<GlideModel, GlideDrawable> requestListener) {
        DrawableRequestBuilder<GlideModel> requestCreator = Glide
                .with(activity)
                .load(glideModel)
                .listener(requestListener);
        if (!animate)
            requestCreator.dontAnimate();
        if (centerCrop)
            requestCreator.centerCrop();
        requestCreator
                .diskCacheStrategy(glideModel.diskCacheStrategy())
                .into(imageView);
    }

    /**
     * forAttachmentPreview selects the attachment dimension set with a corner radius of 0, instead
     * of the list logo dimensions with the standard corner radius. The last transform argument is
     * white in both cases.
     */
    public static void displayLogo(ImageView imageView, GlideModel glideModel, int resId, boolean forAttachmentPreview, RequestListener<GlideModel, GlideDrawable> requestListener) {
        Resources resources = imageView.getResources();
        DrawableRequestBuilder<GlideModel> requestCreator = Glide
                .with(imageView.getContext())
                .load(glideModel)
                .transform(new CacheGlideModule.LogoTransform (
                    imageView.getContext(),
                    resources.getDimensionPixelSize(forAttachmentPreview ? R.dimen.attachment_thumb_size : R.dimen.list_logo_width),
                    resources.getDimensionPixelSize(forAttachmentPreview ? R.dimen.logo_horizontal_padding2 : R.dimen.logo_horizontal_padding),
                    resources.getDimension(forAttachmentPreview ? R.dimen.border_width2 : R.dimen.border_width),
                    forAttachmentPreview ? 0f : resources.getDimension(R.dimen.corner_radius),
                    resources.getColor(android.R.color.white)
                )).listener(requestListener);
        // A resId of 0 or less leaves the view without a placeholder or error image.
        if (resId > 0)
            requestCreator.placeholder(resId).error(resId);
        requestCreator
                .diskCacheStrategy(glideModel.diskCacheStrategy())
                .into(imageView);
    }

    /**
     * Uses list-logo sizing.
     */
    public static void displayLogo(ImageView imageView, GlideModel glideModel, int resId, RequestListener<GlideModel, GlideDrawable> requestListener) {
        displayLogo(imageView, glideModel, resId, false, requestListener);
    }

    /**
     * Sets no listener, placeholder or error image. The corner radius comes from the attachment
     * dimension.
     */
    public static void displayRounded(ImageView imageView, GlideModel glideModel) {
        Resources resources = imageView.getContext().getResources();
        DrawableRequestBuilder<GlideModel> requestCreator = Glide
                .with(imageView.getContext())
                .load(glideModel)
                .transform(new CacheGlideModule.RoundedCornersTransform (
                        imageView.getContext(),
                        resources.getDimension(R.dimen.corner_radius_attachment)
                ));
        requestCreator
                .diskCacheStrategy(glideModel.diskCacheStrategy())
                .into(imageView);
    }

    public static void displayBig(ImageView imageView, GlideModel glideModel, RequestListener<GlideModel, GlideDrawable> requestListener) {
        // The 500 version is used as a thumbnail request, so it shows while the 960 version loads
        // and is replaced once that finishes.
        DrawableRequestBuilder<GlideModel> thumb500RequestCreator = Glide
                .with(imageView.getContext())
                .load(glideModel.getThumb500Model());
        DrawableRequestBuilder<GlideModel> thumb960RequestCreator = Glide
                .with(imageView.getContext())
                .load(glideModel.getThumb960Model())
                .thumbnail(thumb500RequestCreator);
        // The listener is attached only to the 960 request, so its callbacks report the full-size
        // load and not the thumbnail.
        if (requestListener != null) {
            thumb960RequestCreator.listener(requestListener);
        }
        thumb960RequestCreator.into(imageView);
    }

    /**
     * Blocks the calling thread on get() until Glide delivers a circle-cropped bitmap of width by
     * height.
     */
    public static Bitmap loadAvatar(Context context, String imageUrl, int width, int height) {
        try {
            return Glide
                    .with(context)
                    .load(imageUrl)
                    .asBitmap()
                    .transform(new CacheGlideModule.CircleTransform(context))
                    .placeholder(R.drawable.ic_user_default)
                    .error(R.drawable.ic_user_default)
                    .into(width, height)
                    .get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        // Reached after an interruption or a failed load. The default icon is decoded at its
        // resource size, not width by height, and it does not go through the circle transform.
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_user_default);
    }
}
