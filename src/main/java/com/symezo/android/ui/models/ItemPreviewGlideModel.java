/*
 * Picks the image source Glide should load for one attachment, and whether Glide should cache it
 * on disk. The outer class chooses an ImageGlideModel or a VideoGlideModel from the type code
 * once, in its constructor, and forwards every GlideModel call to it. Both nested models resolve a
 * source in buildUrl: a content URI is used as given, an existing file leads to a local thumbnail,
 * and otherwise a network thumbnail is chosen by the requested width in density-scaled units.
 * getThumb500Model hands out a SimpleGlideModel, which settles its source and cache strategy once,
 * when it is built.
 */
package com.symezo.android.ui.models;

import android.net.Uri;
import android.text.TextUtils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.symezo.android.App;
import com.symezo.android.ui.models.interfaces.GlideModel;
import com.symezo.android.utils.Objects;

import java.io.File;

public class ItemPreviewGlideModel implements GlideModel {
    /**
     * Set once by the constructor and never replaced, so the type passed at construction decides
     * all later behaviour.
     */
    private GlideModel mDelegate;

    public ItemPreviewGlideModel(String mUrl, String mLocalUri, int type,
                                 String mThumb200LocalUri, String mThumb500wLocalUri, String mThumb960wLocalUri,
                                 String mThumb200Url, String mThumb500wUrl, String mThumb960wUrl) {
        // Attachment types 5 and 23 are images, 22 has no 200px thumbnail, everything else is a video
        switch (type) {
            case 5:
            case 23:
                mDelegate = new ImageGlideModel(mUrl, mLocalUri, mThumb200LocalUri, mThumb500wLocalUri, mThumb960wLocalUri,
                        mThumb200Url, mThumb500wUrl, mThumb960wUrl);
                break;
            // Nulls in the 200 slots make ImageGlideModel fall back to the full-size local URI and
            // URL for its smallest bucket.
            case 22:
                mDelegate = new ImageGlideModel(mUrl, mLocalUri, null, mThumb500wLocalUri, mThumb960wLocalUri,
                        null, mThumb500wUrl, mThumb960wUrl);
                break;
            // Any type code not listed above lands here, and the video model takes no 960-wide
            // thumbnails.
            default:
                mDelegate = new VideoGlideModel(mUrl, mLocalUri, mThumb200LocalUri, mThumb500wLocalUri,
                        mThumb200Url, mThumb500wUrl);
        }
    }

    @Override
    public String buildUrl(int width, int height) {
        return mDelegate.buildUrl(width, height);
    }

    @Override
    public GlideModel getThumb500Model() {
        return mDelegate.getThumb500Model();
    }

    @Override
    public GlideModel getThumb960Model() {
        return mDelegate.getThumb960Model();
    }

    @Override
    public DiskCacheStrategy diskCacheStrategy() {
        return mDelegate.diskCacheStrategy();
    }

    /**
     * Serves an image at one of four sizes (200, 500 or 960 wide, or full size). It reads from
     * local storage when the file is present and from the network otherwise.
     */
    public static class ImageGlideModel implements GlideModel {
        private String mLocalUri;
        private String mThumb200LocalUri;
        private String mThumb500wLocalUri;
        private String mThumb960wLocalUri;
        private String mUrl;
        private String mThumb200Url;
        private String mThumb500wUrl;
        private String mThumb960wUrl;

        /**
         * Holds the first non-empty result of buildUrl. mNetwork records whether that result came
         * from the network, and diskCacheStrategy overwrites it.
         */
        private String mFinalUrl;
        private boolean mNetwork;

        public ImageGlideModel(String mUrl, String mLocalUri, String mThumb200LocalUri, String mThumb500wLocalUri,
                               String mThumb960wLocalUri,
                               String mThumb200Url, String mThumb500wUrl, String mThumb960wUrl) {
            this.mUrl = mUrl;
            this.mLocalUri = mLocalUri;
            // Each thumbnail falls back to the argument passed for the next smaller size, and the
            // 200 size falls back to the full-size value. For example, a full URL u plus a 960 URL
            // v, with the rest null, gives 200 = u, 500 = null (the raw 200 argument) and 960 = v.
            this.mThumb200LocalUri = !TextUtils.isEmpty(mThumb200LocalUri) ? mThumb200LocalUri : mLocalUri;
            this.mThumb500wLocalUri = !TextUtils.isEmpty(mThumb500wLocalUri) ? mThumb500wLocalUri : mThumb200LocalUri;
            this.mThumb960wLocalUri = !TextUtils.isEmpty(mThumb960wLocalUri) ? mThumb960wLocalUri : mThumb500wLocalUri;
            this.mThumb200Url = !TextUtils.isEmpty(mThumb200Url) ? mThumb200Url : mUrl;
            this.mThumb500wUrl = !TextUtils.isEmpty(mThumb500wUrl) ? mThumb500wUrl : mThumb200Url;
            this.mThumb960wUrl = !TextUtils.isEmpty(mThumb960wUrl) ? mThumb960wUrl : mThumb500wUrl;
        }

        @Override
        public String buildUrl(int width, int height) {
            // Only the first width decides: once a non-empty source is stored, later calls return
            // it whatever size they ask for. An empty result is not kept, so the next call tries
            // again.
            if (!TextUtils.isEmpty(mFinalUrl)) {
                return mFinalUrl;
            }

            if (TextUtils.isEmpty(mLocalUri)) {
                mNetwork = true;
                mFinalUrl = getNetworkUrl(width, height);
                return mFinalUrl;
            }

            Uri uri = Uri.parse(mLocalUri);
            // A content URI cannot be checked with File, so it is returned untouched and no
            // thumbnail is chosen.
            boolean isContentUri = "content".equals(uri.getScheme());
            if (isContentUri) {
                mFinalUrl = mLocalUri;
                return mFinalUrl;
            }

            // Any scheme other than file, or a file path that does not exist, sends the load to
            // the network.
            mNetwork = !"file".equals(uri.getScheme()) || !new File(uri.getPath()).exists();

            if (mNetwork) {
                mFinalUrl = getNetworkUrl(width, height);
            } else {
                mFinalUrl = getLocalUri(width, height);
            }
            return mFinalUrl;
        }

        private String getLocalUri(int width, int height) {
            // The pixel width is converted to scaled dp and truncated. For example, 600 px at
            // density 3.0 gives 200 and picks the 200 thumbnail, while 900 px gives 300 and picks
            // the 500 one.
            float density = App.getContext().getResources().getDisplayMetrics().scaledDensity;
            int dpWidth = (int) (width / density);

            String tempUrl = mLocalUri;
            if (dpWidth <= 200 && !TextUtils.isEmpty(mThumb200LocalUri)) {
                tempUrl = Uri.parse(mThumb200LocalUri).getPath();
            } else if (dpWidth <= 500 && !TextUtils.isEmpty(mThumb500wLocalUri)) {
                tempUrl = Uri.parse(mThumb500wLocalUri).getPath();
            } else if (dpWidth <= 960 && !TextUtils.isEmpty(mThumb960wLocalUri)) {
                tempUrl = Uri.parse(mThumb960wLocalUri).getPath();
            }
            // A thumbnail is returned as a bare file path, not a URI. Above 960 dp, or when the
            // chosen thumbnail is missing on disk, the result is mLocalUri itself.
            if (TextUtils.isEmpty(tempUrl) || !new File(tempUrl).exists()) {
                return mLocalUri;
            } else {
                return tempUrl;
            }
        }

        private String getNetworkUrl(int width, int height) {
            // Without a full-size URL there is nothing to fall back to, so an empty string is
            // returned, which buildUrl does not store.
            if (TextUtils.isEmpty(mUrl)) {
                return "";
            }

            float density = App.getContext().getResources().getDisplayMetrics().scaledDensity;
            int dpWidth = (int) (width / density);
            String tempUrl = mUrl;
            // The buckets are up to 200, 201 to 500 and 501 to 960 dp, and wider requests get the
            // full URL. For example, 1500 px at density 2.0 is 750 dp and picks the 960 URL, or
            // mUrl if that one is empty.
            if (dpWidth <= 200) {
                tempUrl = mThumb200Url;
            } else if (dpWidth <= 500) {
                tempUrl = mThumb500wUrl;
            } else if (dpWidth <= 960) {
                tempUrl = mThumb960wUrl;
            }
            if (TextUtils.isEmpty(tempUrl)) {
                tempUrl = mUrl;
            }
            return tempUrl;
        }

        @Override
        public DiskCacheStrategy diskCacheStrategy() {
            // Tests the raw mLocalUri string as a file path rather than parsing it as buildUrl
            // does. A missing local file gives ALL, so the download is cached; a present one gives
            // NONE.
            mNetwork = TextUtils.isEmpty(mLocalUri) || !new File(mLocalUri).exists();

            return mNetwork ? DiskCacheStrategy.ALL : DiskCacheStrategy.NONE;
        }

        @Override
        public GlideModel getThumb500Model() {
            // The returned model resolves the 500-wide pair on its own and does not share this
            // model's stored result.
            return new SimpleGlideModel(mThumb500wLocalUri, mThumb500wUrl);
        }

        @Override
        public GlideModel getThumb960Model() {
            return new SimpleGlideModel(mThumb960wLocalUri, mThumb960wUrl);
        }
    }

    /**
     * Serves a video's still image from the 200- or 500-wide thumbnails only. The full video URL
     * acts only as a guard and is never the image source.
     */
    public static class VideoGlideModel implements GlideModel {
        private String mLocalUri;
        private String mThumb200LocalUri;
        private String mThumb500wLocalUri;
        private String mUrl;
        private String mThumb200Url;
        private String mThumb500wUrl;

        private String mFinalUrl;
        private boolean mNetwork;

        public VideoGlideModel(String mUrl, String mLocalUri, String mThumb200LocalUri, String mThumb500wLocalUri,
                               String mThumb200Url, String mThumb500wUrl) {
            this.mUrl = mUrl;
            this.mLocalUri = mLocalUri;
            // Stored as given, with no fallback chain, unlike ImageGlideModel.
            this.mThumb200LocalUri = mThumb200LocalUri;
            this.mThumb500wLocalUri = mThumb500wLocalUri;
            this.mThumb200Url = mThumb200Url;
            this.mThumb500wUrl = mThumb500wUrl;
        }

        @Override
        public String buildUrl(int width, int height) {
            if (!TextUtils.isEmpty(mFinalUrl)) {
                return mFinalUrl;
            }

            if (TextUtils.isEmpty(mLocalUri)) {
                mNetwork = true;
                mFinalUrl = getNetworkUrl(width, height);
                return mFinalUrl;
            }

            Uri uri = Uri.parse(mLocalUri);
            boolean isContentUri = "content".equals(uri.getScheme());
            if (isContentUri) {
                mFinalUrl = mLocalUri;
                return mFinalUrl;
            }

            mNetwork = !"file".equals(uri.getScheme()) || !new File(uri.getPath()).exists();

            // A local thumbnail is tried only when the video file itself exists and a 200 local
            // thumbnail is known. If that yields an empty string, the network thumbnail is used.
            if (!mNetwork && !TextUtils.isEmpty(mThumb200LocalUri)) {
                mFinalUrl = getLocalUri(width, height);
                if (TextUtils.isEmpty(mFinalUrl)) {
                    mFinalUrl = getNetworkUrl(width, height);
                }
            } else {
                mFinalUrl = getNetworkUrl(width, height);
            }
            return mFinalUrl;
        }

        private String getLocalUri(int width, int height) {
            float density = App.getContext().getResources().getDisplayMetrics().scaledDensity;
            int dpWidth = (int) (width / density);

            // The 500 local URI string is the default, and it is the answer whenever the chosen
            // thumbnail path is missing. Above 500 dp that unparsed string is itself checked as a
            // path. An empty 500 value can therefore produce an empty result, which buildUrl
            // replaces with a network URL.
            String tempUrl = mThumb500wLocalUri;
            String tempThumbUrl = tempUrl;
            if (dpWidth <= 200 && !TextUtils.isEmpty(mThumb200LocalUri)) {
                tempThumbUrl = Uri.parse(mThumb200LocalUri).getPath();
            } else if (dpWidth <= 500 && !TextUtils.isEmpty(mThumb500wLocalUri)) {
                tempThumbUrl = Uri.parse(mThumb500wLocalUri).getPath();
            }
            if (TextUtils.isEmpty(tempThumbUrl) || !new File(tempThumbUrl).exists()) {
                return tempUrl;
            } else {
                return tempThumbUrl;
            }
        }

        private String getNetworkUrl(int width, int height) {
            if (TextUtils.isEmpty(mUrl)) {
                return "";
            }

            float density = App.getContext().getResources().getDisplayMetrics().scaledDensity;
            int dpWidth = (int) (width / density);
            // Returns only thumbnail URLs: up to 200 dp the 200 URL, otherwise the 500 URL. mUrl
            // merely has to be non-empty for either to be returned.
            String tempUrl = mThumb500wUrl;
            if (dpWidth <= 200) {
                tempUrl = mThumb200Url;
            } else if (dpWidth <= 500) {
                tempUrl = mThumb500wUrl;
            }
            return tempUrl;
        }

        @Override
        public DiskCacheStrategy diskCacheStrategy() {
            mNetwork = TextUtils.isEmpty(mLocalUri) || !new File(mLocalUri).exists();

            return mNetwork ? DiskCacheStrategy.ALL : DiskCacheStrategy.NONE;
        }

        @Override
        public GlideModel getThumb500Model() {
            return new SimpleGlideModel(mThumb500wLocalUri, mThumb500wUrl);
        }

        @Override
        public GlideModel getThumb960Model() {
            // Videos have no 960 thumbnail, so this model itself serves that size.
            return this;
        }
    }

    /**
     * Makes a fixed choice between one local URI and one URL, entirely in the constructor. The
     * file check therefore happens when the model is built, not when Glide loads it.
     */
    public static class SimpleGlideModel implements GlideModel {
        private String mLocalUri;
        private String mUrl;
        private final String mFinalUri;
        final DiskCacheStrategy mStrategy;

        public SimpleGlideModel(String mLocalUri, String mUrl) {
            this.mLocalUri = mLocalUri;
            this.mUrl = mUrl;

            // The local URI wins only when it is non-empty, has a path, and that path exists on
            // disk. Every other case uses mUrl.
            if (TextUtils.isEmpty(mLocalUri)) {
                mFinalUri = mUrl;
            } else {
                Uri uri = Uri.parse(mLocalUri);
                if (TextUtils.isEmpty(uri.getPath())) {
                    mFinalUri = mUrl;
                } else {
                    File file = new File(uri.getPath());
                    if (file.exists()) {
                        mFinalUri = mLocalUri;
                    } else {
                        mFinalUri = mUrl;
                    }
                }
            }

            // Serving the local file means no disk cache (NONE), and serving the URL means ALL.
            if (Objects.equals(mFinalUri, mLocalUri)) {
                mStrategy = DiskCacheStrategy.NONE;
            } else {
                mStrategy = DiskCacheStrategy.ALL;
            }
        }

        @Override
        public String buildUrl(int width, int height) {
            // Returns the URI resolved in the constructor: the local file if it existed, else the URL.
            return mFinalUri;
        }

        @Override
        public GlideModel getThumb500Model() {
            // This model is already a single-size source, so both thumbnail requests return it.
            return this;
        }

        @Override
        public GlideModel getThumb960Model() {
            return this;
        }

        @Override
        public DiskCacheStrategy diskCacheStrategy() {
            return mStrategy;
        }
    }
}
