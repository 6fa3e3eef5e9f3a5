/*
 * Configures Glide for the app. It sets up a disk cache in an "image_cache" directory and
 * registers a loader so GlideModel objects can be loaded directly. The loader asks each model for
 * a URL sized to the request and fetches it through a string-URL stream loader. The three bitmap
 * transformations delegate to BitmapUtil, and each id takes part in Glide's cache key.
 */
package com.symezo.android.managers;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamStringLoader;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.module.GlideModule;
import com.symezo.android.ui.models.interfaces.GlideModel;
import com.symezo.android.utils.attachments.BitmapUtil;
import com.symezo.android.utils.attachments.FileUtils;

import java.io.InputStream;

public class CacheGlideModule implements GlideModule {

    private DiskCache mDiskCache;

    @Override
    public void applyOptions(final Context context, GlideBuilder builder) {
        // Glide calls build when it needs the disk cache, and the result is also kept in
        // mDiskCache.
        builder.setDiskCache(new DiskCache.Factory() {
            @Override
            public DiskCache build() {
                mDiskCache =
                        DiskLruCacheWrapper.get(
                                FileUtils.getCacheDir(context, "image_cache"),
                                1024 * 1024 * 1024);
                return mDiskCache;
            }
        });
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        // Routes GlideModel to InputStream loads through the factory below.
        glide.register(GlideModel.class, InputStream.class, new GlideModelLoaderFactory());
    }

    public static class CircleTransform extends BitmapTransformation {
        public CircleTransform(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            // Ignores the pool and the requested output size; the result is whatever BitmapUtil
            // returns.
            return BitmapUtil.getCircularBitmapImage(source);
        }

        @Override
        public String getId() {
            // A constant id is enough because the transformation takes no parameters, so every
            // instance shares cached results.
            return "Glide_Circle_Transformation";
        }
    }

    public static class LogoTransform extends BitmapTransformation {
        private final float mRadius;
        private final int mHeight;
        private final int mMaxWidth;
        private final float mBorderWidth;
        private final int mBorderColor;

        public LogoTransform(Context context, int height, int maxWidth, float radius, float borderWidth, int borderColor) {
            super(context);
            mHeight = height;
            mMaxWidth = maxWidth;
            mRadius = radius;
            mBorderWidth = borderWidth;
            mBorderColor = borderColor;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            return BitmapUtil.getLogoBitmapImage(toTransform, mMaxWidth, mHeight, mRadius, mBorderWidth, mBorderColor);
        }

        @Override
        public String getId() {
            // The id includes every constructor parameter so different settings get separate cache
            // entries. For example, height 40, max width 120, radius 4.0, border 1.5 and color -1
            // give "Glide_Logo_Transformation_40_120_4.0_1.5_-1".
            return "Glide_Logo_Transformation_" + mHeight + "_" + mMaxWidth + "_" + mRadius + "_" + mBorderWidth + "_" + mBorderColor;
        }
    }

    public static class RoundedCornersTransform extends BitmapTransformation {
        private final float mRadius;

        public RoundedCornersTransform(Context context, float radius) {
            super(context);
            mRadius = radius;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // Only the radius affects the output; the requested dimensions are ignored.
            return BitmapUtil.getRoundedCornersBitmapImage(toTransform, mRadius);
        }

        @Override
        public String getId() {
            // Radius 8.0 gives "Glide_Rounded_Corners_Transformation_8.0", so each radius is
            // cached separately.
            return "Glide_Rounded_Corners_Transformation_" + mRadius;
        }
    }

    static public class GlideModelLoader implements ModelLoader<GlideModel, InputStream> {

        private StreamStringLoader mLoader;

        public GlideModelLoader(Context context) {
            mLoader = new StreamStringLoader(context);
        }


        @Override
        public DataFetcher<InputStream> getResourceFetcher(GlideModel model, int width, int height) {
            // The URL is built for the target size, so different sizes of the same model fetch
            // different URLs.
            String url = model.buildUrl(width, height);
            // For a null or empty URL it returns null instead of a fetcher, so no stream is
            // fetched for that model.
            if (url != null && url.length() != 0) {
                return mLoader.getResourceFetcher(url, width, height);
            }
            return null;
        }
    }

    static public class GlideModelLoaderFactory implements ModelLoaderFactory<GlideModel, InputStream> {
        @Override
        public ModelLoader<GlideModel, InputStream> build(Context context, GenericLoaderFactory factories) {
            // Each build creates a new loader with its own StreamStringLoader.
            return new GlideModelLoader(context);
        }

        @Override
        public void teardown() {

        }
    }


}
