/*
 * Image source for Glide: builds a URL per requested size, chooses disk caching and offers two
 * thumbnail models.
 */
package com.symezo.android.ui.models.interfaces;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public interface GlideModel {
    String buildUrl(int requestWidth, int requestHeight);
    DiskCacheStrategy diskCacheStrategy();
    GlideModel getThumb500Model();
    GlideModel getThumb960Model();
}
