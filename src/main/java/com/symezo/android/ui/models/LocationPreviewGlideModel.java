/*
 * Builds static map preview URLs for a location attachment whose JSON is parsed once, when the
 * object is constructed. buildUrl fills a string resource template, picking one of two templates
 * by the marker flag. Both thumbnail sizes return this same object, so every requested size goes
 * through one URL builder.
 */
package com.symezo.android.ui.models;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.symezo.android.App;
import com.symezo.android.AppManager;
import com.symezo.android.api.models.AttachmentModel;
import com.symezo.android.ui.models.interfaces.GlideModel;
import com.symezo.android.utils.GsonInstance;

import java.util.Locale;

public class LocationPreviewGlideModel implements GlideModel {
    public static final String TAG = LocationPreviewGlideModel.class.getSimpleName();

    private AttachmentModel.LocationData mData;
    private boolean mShowMarker;

    public LocationPreviewGlideModel(String json) {
        this(json, true);
    }

    public LocationPreviewGlideModel(String json, boolean showMarker) {
        mData = GsonInstance.get().fromJson(json, AttachmentModel.LocationData.class);
        mShowMarker = showMarker;
    }

    @Override
    public String buildUrl(int width, int height) {
        // With a marker, the pixel size is divided by the display's scaled density: 720 px at
        // density 2.0 becomes 360. The int cast truncates, so 721 gives 360.
        float scale = mShowMarker ? App.getContext().getResources().getDisplayMetrics().scaledDensity : 1;
        return AppManager.getString(mShowMarker ? 2131296908 : 2131296909,
                String.format(Locale.US, "%.6f", mData.location.latitude),
                String.format(Locale.US, "%.6f", mData.location.longitude),
                (int)(width / scale),
                (int)(height / scale),
                Locale.getDefault().getLanguage());
    }

    @Override
    public GlideModel getThumb500Model() {
        return this;
    }

    @Override
    public GlideModel getThumb960Model() {
        return this;
    }

    @Override
    public DiskCacheStrategy diskCacheStrategy() {
        // Glide's ALL strategy caches both the downloaded source and the resized result on disk.
        return DiskCacheStrategy.ALL;
    }
}
