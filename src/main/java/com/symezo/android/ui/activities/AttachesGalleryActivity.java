/*
 * Shows an item's image and video attachments as swipeable full-screen pages. The activity reads
 * the item id and the clicked attach id from its intent and starts a cursor loader that lists the
 * item's attachments. When the rows arrive it keeps only image and video rows, hands them to the
 * pager adapter and jumps to the clicked one; the toolbar shows the page position and the attach's
 * name and size. Each page is an image or video fragment that loads its own preview through Glide,
 * and the video page can download the file before playing. Share and download menu actions and a
 * share broadcast act on attachments.
 */
package com.symezo.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.FileProvider;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import butterknife.ButterKnife;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.api.models.AttachmentModel;
import com.symezo.android.managers.AttachmentManager;
import com.symezo.android.managers.NotifyManager;
import com.symezo.android.managers.RemoteStorageManager;
import com.symezo.android.ui.dialogs.ProgressDialog;
import com.symezo.android.ui.fragments.BaseFragment;
import com.symezo.android.ui.interfaces.OnAttachClickListener;
import com.symezo.android.ui.models.AttachModel;
import com.symezo.android.ui.models.ItemPreviewGlideModel;
import com.symezo.android.ui.models.ItemViewModel;
import com.symezo.android.ui.models.LocationPreviewGlideModel;
import com.symezo.android.ui.models.interfaces.GlideModel;
import com.symezo.android.utils.GsonInstance;
import com.symezo.android.utils.Images;
import com.symezo.android.utils.ShareUtils;
import com.symezo.android.utils.Views;
import com.symezo.android.utils.attachments.AttachmentHelper;
import com.symezo.android.utils.attachments.diskcache.DiskCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.functions.Action0;

import uk.co.senab.photoview.PhotoView;

/**
 * Hosts the pager, acts as the loader callbacks for the attachment list, and listens to page
 * changes to refresh the toolbar and the menu.
 */
public class AttachesGalleryActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, ViewPager.OnPageChangeListener {
    public static final String TAG = AttachesGalleryActivity.class.getSimpleName();

    /**
     * Both view fields are set by ButterKnife.inject in onCreateWithAccount.
     */
    public ViewPager viewPager;
    public Toolbar toolbarView;

    /**
     * Keeps its own copy of the gallery list, so setAttaches must be called again after
     * mWithPreview changes for the pager to see it.
     */
    public AttachPagerAdapter mAdapter;

    /**
     * Image and video attaches in cursor order; index i is pager page i, which
     * onPrepareOptionsMenu relies on.
     */
    private final List<AttachModel> mWithPreview = new ArrayList<>();

    /**
     * Kept from onRestoreInstanceState until the first load has filled the adapter, so the saved
     * page position is applied to a pager that already has pages.
     */
    private Bundle mSavedState;

    /**
     * Local id of the item whose attachments are listed, read from the intent extras.
     */
    private long mItemId;
    /**
     * Id of the attach that opened the gallery; readCursor selects its page.
     */
    private long mAttachId;


    /**
     * Every action is passed to the base class first. For the share action a chooser is built from
     * the stream Uri and MIME type in the intent.
     */
    @Override
    public void onBroadcastReceived(Context context, Intent intent) {
        super.onBroadcastReceived(context, intent);
        switch (intent.getAction()) {
            case "com.symezo.android.Actions.SHARE_ATTACH":
                Intent chooserIntent = ShareUtils.getChooserIntent(context,
                        intent.<Uri>getParcelableExtra(Intent.EXTRA_STREAM),
                        intent.getStringExtra("com.symezo.android.Extra.MIME_TYPE_EXTRA"));
                // When no chooser is built nothing is started. Otherwise it is started from the
                // application context, and the attach id (0 when the extra is missing) is passed
                // to NotifyManager.cancel.
                if (chooserIntent != null) {
                    AppManager.getContext().startActivity(chooserIntent);
                    NotifyManager.cancel(intent.getLongExtra("com.symezo.android.Extra.ATTACH_ID_EXTRA", 0));
                }
                break;
        }
    }

    @Override
    protected void onCreateWithAccount(Bundle savedInstanceState) {
        setContentView(R.layout.activity_attaches_gallery);
        // Views must be injected right after the layout is set, because the toolbar and pager
        // fields are used below.
        ButterKnife.inject(this);

        // The intent must carry extras; getLong yields 0 for a missing key.
        Bundle bd = getIntent().getExtras();
        mItemId = bd.getLong("com.symezo.android.Extra.ITEM_ID_EXTRA");
        mAttachId = bd.getLong("com.symezo.android.Extra.ATTACH_ID_EXTRA");

        setSupportActionBar(toolbarView);

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // The adapter starts empty, since mWithPreview has no rows yet, and is filled when the
        // loader delivers.
        mAdapter = new AttachPagerAdapter(getSupportFragmentManager());
        mAdapter.setAttaches(mWithPreview);
        viewPager.setAdapter(mAdapter);
        viewPager.addOnPageChangeListener(this);

        // Loader id 0 is the only id the background query accepts; any other id throws.
        getSupportLoaderManager().initLoader(0, null, this);

        // Registers the share action so that onBroadcastReceived receives it.
        addBroadcastFilter("com.symezo.android.Actions.SHARE_ATTACH");
    }

    /**
     * Inflates the menu only when the download item is not already present, so repeated calls do
     * not add duplicate items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = new MenuInflater(getActivity());
        MenuItem itemDownloads = menu.findItem(R.id.item_efc767538cdf);
        if (null == itemDownloads) {
            inflater.inflate(R.menu.menu_activity_attach_viewer, menu);
        }
        return true;
    }

    /**
     * Shows the download item only when the attach on the current page has a file; with no gallery
     * items the menu is left unchanged. onPageSelected invalidates the menu, so this runs again on
     * each page change.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (!mWithPreview.isEmpty()) {
            MenuItem itemDownloads = menu.findItem(R.id.item_efc767538cdf);
            if (null != itemDownloads) {
                itemDownloads.setVisible(mWithPreview.get(viewPager.getCurrentItem()).hasFile());
            }
        }
        return true;
    }

    /**
     * Share and download both act on the current page's model through the attachment manager.
     * Every item, handled or not, is then passed to the base class, whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_efc767538cde: {
                AttachModel model = mAdapter.getModel(viewPager.getCurrentItem());
                AppManager.getInstance().getAttachmentManager().shareAttach(model);
            }
            break;

            case R.id.item_efc767538cdf: {
                AttachModel model = mAdapter.getModel(viewPager.getCurrentItem());
                AppManager.getInstance().getAttachmentManager().saveAttachToDownloads(model);
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the pager's own state, including its current page, under the key that
        // onLoadFinished reads back.
        outState.putParcelable("VIEWPAGER_STATE", viewPager.onSaveInstanceState());
    }

    /**
     * Only keeps the bundle; applying it waits for onLoadFinished, after the adapter has pages.
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        mSavedState = state;
    }

    /**
     * The loader's background work is replaced by a query for the attachment rows of mItemId. Ids
     * other than 0 throw IllegalArgumentException on the loader's background thread.
     */
    @Override
    public Loader<Cursor> onCreateLoader(final int loader, Bundle args) {
        return new CursorLoader(getContext()) {
            @Override
            public Cursor loadInBackground() {
                switch (loader) {
                    case 0:
                        return AppManager.getInstance().getUIDataProvider().getAttachmentListByItemLocalId(mItemId);

                    default:
                        throw new IllegalArgumentException();
                }
            }
        };
    }

    /**
     * Fills the gallery first and then applies any saved pager state, so after re-creation the
     * saved page replaces the clicked one. The saved state is used only once.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 0:
                readCursor(data);

                if (null != mSavedState && mSavedState.containsKey("VIEWPAGER_STATE")) {
                    viewPager.onRestoreInstanceState(mSavedState.getParcelable("VIEWPAGER_STATE"));
                }
                mSavedState = null;
                break;
        }
        // The models have already been copied out of the cursor, so the loader can be destroyed.
        // The list is therefore loaded once per activity instance, and later data changes are not
        // delivered.
        getSupportLoaderManager().destroyLoader(loader.getId());
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Splits the cursor rows by attach type and shows the gallery part. For example, rows of types
     * 5, 9, 6, 5, where the third row has mAttachId, give mWithPreview three models,
     * clickedAttachIndex 1 and the title 2/3. On an empty cursor the list is cleared, but the
     * adapter, the page and the toolbar are left as they were.
     */
    private void readCursor(Cursor data) {
        // A null cursor is rejected outright instead of being treated as an empty list.
        if (null == data) {
            throw new IllegalArgumentException("null cursor on attaches");
        }

        mWithPreview.clear();

        List<AttachModel> attachments = new ArrayList<>();
        List<AttachModel> reminders = new ArrayList<>();
        AttachModel model;

        // Stays 0 when no gallery row matches mAttachId, so the first page opens.
        int clickedAttachIndex = 0;

        if (data.moveToFirst()) {
            do {
                model = new AttachModel();
                model.read(data);

                switch (model.getType()) {
                    // image and video attaches are shown in the gallery
                    case 5:
                    case 6:
                        mWithPreview.add(model);
                        // The index is taken after the add, so size - 1 is the new model's page.
                        if (model.getId() == mAttachId) {
                            clickedAttachIndex = mWithPreview.size() - 1;
                        }
                        break;

                    // reminder
                    case 9:
                        reminders.add(model);
                        break;

                    default:
                        attachments.add(model);
                }
            } while (data.moveToNext());

            // The adapter copies the list, so this call is what makes the new rows visible to the
            // pager.
            mAdapter.setAttaches(mWithPreview);
            // Passing false jumps straight to the page without a scroll animation.
            viewPager.setCurrentItem(clickedAttachIndex, false);

            // getModel returns null when the list is empty (index 0 is out of range), so the
            // toolbar is set only when there is at least one gallery page.
            model = mAdapter.getModel(clickedAttachIndex);
            if (null != model) {
                toolbarView.setTitle(String.format(Locale.US, "%d/%d", clickedAttachIndex + 1, mAdapter.getCount()));
                toolbarView.setSubtitle(String.format("%s (%s)", model.getName(), AttachmentHelper.makeSizeDescription(model.getSize())));
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Keeps the toolbar in step with the swiped page, using the same 1-based title and name (size)
     * subtitle as readCursor. It then invalidates the menu so onPrepareOptionsMenu re-checks the
     * download item for the new attach.
     */
    @Override
    public void onPageSelected(int position) {
        AttachModel model = mAdapter.getModel(position);
        toolbarView.setTitle(String.format("%d/%d", position + 1, mAdapter.getCount()));
        toolbarView.setSubtitle(String.format("%s (%s)", model.getName(), AttachmentHelper.makeSizeDescription(model.getSize())));
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }


    /**
     * Video page: shows a Glide preview with a play button, plays a local copy of the file in a
     * VideoView with media controls, and downloads the file first when no local copy exists.
     * mState and mSeekPosition are captured in onPause and in the saved instance state, and
     * restoreState replays them in onResume.
     */
    public static class VideoAttachFragment extends BaseFragment implements MediaPlayer.OnCompletionListener, OnAttachClickListener {
        public ImageView imageView;
        public VideoView videoView;
        public View reloadLayout;
        public View reloadView;
        public View progressView;
        public View viewPlayVideo;

        /**
         * Read from the data provider by id, and read again before each play attempt.
         */
        private AttachModel mAttachModel;
        /**
         * Playback position in milliseconds, as returned by VideoView.getCurrentPosition.
         */
        private int mSeekPosition;
        // 0 - preview, 1 - playing, 2 - paused, 3 - downloading
        private int mState = 0;
        /**
         * Created for each view in onCreateView and set to null in onDestroyView, so users check
         * it for null.
         */
        private MediaController mMediaController;
        /**
         * Click action built for the current download and handed to its observer; cleared when the
         * progress dialog's view is destroyed.
         */
        private Action0 mOnAttachClickAction;

        /**
         * Only the attach's local id goes into the arguments; the model itself is read in
         * onCreate.
         */
        public static VideoAttachFragment newInstance(AttachModel model) {
            VideoAttachFragment fragment = new VideoAttachFragment();
            fragment.getArguments().putLong("ATTACH_MODEL_ID_EXTRA", model.getId());
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            mAttachModel = new AttachModel();
            readModel();
        }

        /**
         * Reads the attach row by the id in the arguments (-1 when absent) into mAttachModel. When
         * no row matches, the model keeps its previous values. The cursor is closed after reading.
         */
        private void readModel() {
            long attachId = getArguments().getLong("ATTACH_MODEL_ID_EXTRA", -1);
            Cursor cursor = AppManager.getInstance().getUIDataProvider().getAttachmentByLocalId(attachId);
            if (cursor.moveToFirst()) {
                mAttachModel.read(cursor);
            }
            cursor.close();
        }

        /**
         * Inflates the video layout, binds the views and wires the controls. Tapping the video,
         * the play button, or the preview once its image has loaded starts playVideo; the reload
         * button retries the preview.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_attach_video_viewer, container, false);
            ButterKnife.inject(this, rootView);

            mMediaController = new MediaController(getActivity());
            videoView.setMediaController(mMediaController);
            videoView.setOnCompletionListener(this);
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVideo();
                }
            });

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps until Glide has set a drawable on the preview.
                    if (null != imageView.getDrawable()) {
                        playVideo();
                    }
                }
            });

            viewPlayVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVideo();
                }
            });

            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    displayPreview();
                }
            });

            return rootView;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt("SEEK_POS_EXTRA", mSeekPosition);
            outState.putInt("STATE_EXTRA", mState);
        }

        /**
         * Runs before onResume, so restoreState sees the saved mode; with no bundle the fields
         * keep their values, by default the preview at position 0.
         */
        @Override
        public void onViewStateRestored(Bundle savedInstanceState) {
            super.onViewStateRestored(savedInstanceState);

            if (null != savedInstanceState) {
                mSeekPosition = savedInstanceState.getInt("SEEK_POS_EXTRA", 0);
                mState = savedInstanceState.getInt("STATE_EXTRA", 0);
            }
        }

        @Override
        public void onResume() {
            super.onResume();

            restoreState();
        }

        /**
         * Replays mState. Playing resumes at mSeekPosition. Paused starts playback and pauses at
         * once, so the frame at the saved position shows with the play button. Downloading
         * restarts the download, and anything else shows the preview.
         */
        private void restoreState() {
            if (mState == 1) {
                playVideo();

            } else if (mState == 2) {
                playVideo();
                videoView.pause();
                Views.fadeIn(viewPlayVideo);

            } else if (mState == 3) {
                downloadAndPlay();

            } else {
                Views.fadeIn(imageView);
                displayPreview();
            }
        }

        /**
         * Records how to resume. A download in progress for the attach's url wins over playing,
         * which wins over a non-zero position (paused). Otherwise the position is reset to 0 and
         * mState is kept. Playback is then paused, the controller hidden and the progress hidden
         * before the base class pauses.
         */
        @Override
        public void onPause() {
            mSeekPosition = videoView.getCurrentPosition();
            if (AppManager.getInstance().getRemoteStorageManager().isDownloading(mAttachModel.getUrl())) {
                mState = 3;

            } else if (videoView.isPlaying()) {
                mState = 1;

            } else if (0 < mSeekPosition) {
                mState = 2;

            } else {
                mSeekPosition = 0;
            }

            mMediaController.hide();
            videoView.pause();
            hideProgress();
            super.onPause();
        }

        /**
         * Releases the controller and stops playback before the view goes away. mMediaController
         * becomes null, which playVideo and onCompletion check for on later calls.
         */
        @Override
        public void onDestroyView() {
            mMediaController.hide();
            mMediaController = null;
            videoView.setMediaController(null);
            videoView.stopPlayback();
            super.onDestroyView();
        }

        /**
         * Describes the preview for Glide from the attach's url, local uri and type, and from its
         * local and remote thumbnails at three sizes.
         */
        private GlideModel makeGlideModel(AttachModel model) {
            return new ItemPreviewGlideModel(
                    model.getUrl(),
                    model.getLocalUri(),
                    model.getType(),
                    model.getThumb200LocalUri(),
                    model.getThumb500wLocalUri(),
                    model.getThumb960wLocalUri(),
                    model.getThumb200Url(),
                    model.getThumb500wUrl(),
                    model.getThumb960wUrl()
            );
        }

        /**
         * Plays from the local file when it exists and otherwise downloads it first. The model is
         * read again so the local file path matches the current row. The file is exposed as a
         * content Uri through the app's FileProvider authority and shown in place of the preview.
         * Playback then seeks to mSeekPosition and starts, and mState becomes 1.
         */
        public void playVideo() {
            Views.fadeOut(viewPlayVideo);

            readModel();

            File file = new File(mAttachModel.getLocalFilePath());
            if (file.exists()) {
                // local
                Uri uri = FileProvider.getUriForFile(getActivity(), "com.symezo.android.fileprovider", file);

                Views.gone(imageView);
                Views.fadeIn(videoView);

                if (null != mMediaController) {
                    videoView.setMediaController(mMediaController);
                    mMediaController.show();
                }

                videoView.setVideoURI(uri);
                videoView.seekTo(mSeekPosition);
                videoView.start();

                mState = 1;

            } else {
                downloadAndPlay();
            }
        }

        /**
         * Sets mState to 3 first, then checks the file data; when it cannot be parsed or has no
         * url, a toast is shown and nothing is downloaded. Otherwise a progress dialog with View
         * and Cancel buttons is shown. The file is downloaded into a disk-cache file, and the
         * click action built from this fragment is passed to the download observer.
         */
        private void downloadAndPlay() {
            mState = 3;
            Views.fadeOut(videoView);

            AppManager appManager = AppManager.getInstance();
            AttachmentManager attachmentManager = appManager.getAttachmentManager();
            final RemoteStorageManager downloadManager = appManager.getRemoteStorageManager();
            DiskCache diskCache = appManager.getDiskCacheFactory().getDiskCache();

            final AttachmentModel.FileS3Data data = attachmentManager.fileData(mAttachModel.getData(), mAttachModel.getType());
            if (null == data) {
                toast(getString(R.string.err_invalid_attachment_file));
                return;
            }
            if (TextUtils.isEmpty(data.getUrl())) {
                toast(AppManager.getString(R.string.v_error_download_attach));
                return;
            }

            showProgress(getString(R.string.description_downloading));
            mOnAttachClickAction = AttachmentHelper.onAttachClickAction(mAttachModel, this);
            mProgressDialog.setListener(new ProgressDialog.DialogListener() {
                @Override
                public void onViewCreated(ProgressDialog dialog) {
                    dialog.showButtons();
                    dialog.setPositiveText(getString(R.string.action_view));
                    dialog.setNegativeText(getString(android.R.string.cancel));
                }

                @Override
                public void onPositive() { }

                @Override
                public void onNegative() {
                    // Cancel stops the download using the same url and attach id that identify it.
                    downloadManager.cancelDownload(data.getUrl(), mAttachModel.getId());
                }

                @Override
                public void onViewDestroyed() {
                    mOnAttachClickAction = null;
                }
            });

            // The cache file name comes from the download url, while the download itself uses the
            // S3 info in the file data.
            File outputFile = diskCache.makeFile(AttachmentHelper.makeFileName(data.getUrl()));
            downloadManager
                    .download(data.getFile().s3, outputFile, mAttachModel.getId(), mAttachModel.getSize(), AttachmentHelper.doOnFinishDownload())
                    .subscribe(
                            AttachmentHelper.downloadObserver(this, mAttachModel, new ItemViewModel(), mOnAttachClickAction)
                    );
        }

        /**
         * After the video ends, the page counts as paused at the start: position 0 is saved and
         * shown, and the controls reappear so the video can be replayed.
         */
        @Override
        public void onCompletion(MediaPlayer mp) {
            mState = 2;
            mSeekPosition = 0;
            videoView.seekTo(mSeekPosition);
            if (null != mMediaController) {
                mMediaController.show();
            }
        }

        /**
         * Called as an attach click listener; starts playback the same way a tap does.
         */
        @Override
        public void onAttachClick(AttachModel model) {
            playVideo();
        }

        /**
         * Loads the preview image with the spinner shown and the play button hidden. On failure
         * the attach's cache is cleared and the reload layout is offered; on success the play
         * button fades in. Both callbacks return false, so Glide keeps its default handling of the
         * target.
         */
        private void displayPreview() {
            Views.hide(reloadLayout);
            Views.show(imageView);
            Views.show(progressView);
            Views.hide(viewPlayVideo);
            Images.displayBig(imageView, makeGlideModel(mAttachModel), new RequestListener<GlideModel, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, GlideModel model, Target<GlideDrawable> target, boolean isFirstResource) {
                    AppManager.getInstance().getAttachmentManager().clearCache(mAttachModel);
                    Views.show(reloadLayout);
                    Views.hide(progressView);
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, GlideModel model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    Views.hide(progressView);
                    Views.fadeIn(viewPlayVideo);
                    return false;
                }
            });
        }
    }

    /**
     * Image page, also used for location attaches of type 10. It shows a zoomable photo view
     * loaded through displayImage, with a reload button on failure. Location pages cannot be
     * zoomed; tapping one opens the place in an app that handles geo Uris.
     */
    public static class ImageAttachFragment extends BaseFragment {
        public PhotoView imageView;
        public View reloadLayout;
        public View reloadView;
        public View progressView;

        /**
         * Built from the JSON stored in the arguments; unlike the video page, it is not read again
         * from the data provider.
         */
        private AttachModel mAttachModel;

        public static ImageAttachFragment newInstance(AttachModel model) {
            ImageAttachFragment fragment = new ImageAttachFragment();
            // Stores the whole model as JSON, so the page shows the model as it was when the
            // adapter created the fragment.
            fragment.getArguments().putString("ATTACH_MODEL_ID_EXTRA", GsonInstance.get().toJson(model));
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mAttachModel = GsonInstance.get().fromJson(getArguments().getString("ATTACH_MODEL_ID_EXTRA"), AttachModel.class);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_attach_image_viewer, container, false);
            ButterKnife.inject(this, rootView);

            // Starts fit-centred, with zoom limited to between 0.2 and 5 times.
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setMaximumScale(5F);
            imageView.setMinimumScale(.2F);
            imageView.setZoomable(true);

            // A fixed transition name lets a shared-element transition target this image.
            ViewCompat.setTransitionName(imageView, "IMAGE_TRANSITION_NAME_EXTRA");

            // location attach: open the place in a maps app
            if (10 == mAttachModel.getType()) {
                imageView.setZoomable(false);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Parses the location from the attach data. Bad JSON or a missing
                            // location ends in the catch, which shows the exception message as a
                            // toast.
                            final AttachmentModel.LocationData data = GsonInstance.get().fromJson(mAttachModel.getData(), AttachmentModel.LocationData.class);
                            final AttachmentModel.LocationData.MyLocation loc = data.location;

                            // Locale.ENGLISH keeps a dot as the decimal separator. For example,
                            // latitude 51.5, longitude -0.12 and address "Main St" give
                            // geo:51.500000,-0.120000?q=Main%20St.
                            Uri geoUri = Uri.parse(String.format(Locale.ENGLISH, "geo:%f,%f?q=%s", loc.latitude, loc.longitude, Uri.encode(loc.address)));
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(geoUri);
                            // Starts the maps intent only when some activity can handle it;
                            // otherwise the tap does nothing.
                            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                                getActivity().startActivity(intent);
                            }

                        } catch (Exception e) {
                            toast(e.getMessage());
                        }
                    }
                });
            }

            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AttachesGalleryActivity.displayImage(makeGlideModel(mAttachModel), mAttachModel, imageView, progressView, reloadLayout);
                }
            });

            return rootView;
        }

        /**
         * Starts the image load once the view exists; the reload button repeats the same call.
         */
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            AttachesGalleryActivity.displayImage(makeGlideModel(mAttachModel), mAttachModel, imageView, progressView, reloadLayout);
        }

        /**
         * Location attaches are drawn from their data by LocationPreviewGlideModel; every other
         * type uses the item preview model with url, local uri and thumbnails.
         */
        private GlideModel makeGlideModel(AttachModel model) {
            return model.getType() == 10
                    ? new LocationPreviewGlideModel(model.getData())
                    : new ItemPreviewGlideModel(
                    model.getUrl(),
                    model.getLocalUri(),
                    model.getType(),
                    model.getThumb200LocalUri(),
                    model.getThumb500wLocalUri(),
                    model.getThumb960wLocalUri(),
                    model.getThumb200Url(),
                    model.getThumb500wUrl(),
                    model.getThumb960wUrl()
            );
        }
    }

    /**
     * Shared image loader for the image page: it shows the image with a progress indicator. On
     * success the indicator and reload layout are hidden; on failure the reload layout is shown
     * and the attach's cache is cleared. Returning false from both callbacks keeps Glide's default
     * handling of the target.
     */
    protected static void displayImage(GlideModel model, final AttachModel attachModel, ImageView imageView, final View progressView, final View reloadLayout) {
        Views.hide(reloadLayout);
        Views.show(imageView);
        Views.show(progressView);

        Images.displayBig(imageView, model, new RequestListener<GlideModel, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, GlideModel model, Target<GlideDrawable> target, boolean isFirstResource) {
                Views.hide(progressView);
                Views.show(reloadLayout);
                AppManager.getInstance().getAttachmentManager().clearCache(attachModel);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, GlideModel model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                Views.hide(reloadLayout);
                Views.hide(progressView);
                return false;
            }
        });
    }

    /**
     * Pages for the gallery list. Each position maps to a fragment chosen by attach type, and
     * FragmentStatePagerAdapter creates fragments and saves their state as pages come and go.
     */
    public static class AttachPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Private copy of the models, so changes to the caller's list do not reach the pager until
         * setAttaches is called.
         */
        private final List<AttachModel> mAttaches;

        public AttachPagerAdapter(FragmentManager fm) {
            super(fm);
            mAttaches = new ArrayList<>();
        }

        /**
         * Replaces the list under its lock and then notifies the pager outside the lock; an empty
         * list gives a pager with no pages.
         */
        public void setAttaches(List<AttachModel> attaches) {
            synchronized (mAttaches) {
                mAttaches.clear();
                mAttaches.addAll(attaches);
            }
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            AttachModel attach = mAttaches.get(position);

            // Type 5 gives an image page, 6 a video page and 10 an image page for a location; any
            // other type gets an empty Fragment so the position still has a page.
            switch (attach.getType()) {
                // image
                case 5:
                    fragment = ImageAttachFragment.newInstance(attach);
                    break;

                // video
                case 6:
                    fragment = VideoAttachFragment.newInstance(attach);
                    break;

                // location
                case 10:
                    fragment = ImageAttachFragment.newInstance(attach);
                    break;

                default:
                    fragment = new Fragment();
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return mAttaches.size();
        }

        /**
         * Returns null for an index outside the list, for example 0 on an empty list, or -1.
         */
        public AttachModel getModel(int index) {
            return index < mAttaches.size() && index >= 0 ? mAttaches.get(index) : null;
        }
    }
}
