/*
 * Shows an item's image attachments as one large header image above a horizontal strip of smaller
 * previews. onModelChanged takes typed events: type 5 loads a whole item, putting its first
 * attachment in the header and handing the rest to the adapter; type 4 adds one attachment; type 6
 * removes one attachment, or all of them when the model is null. mModel holds the attachment in
 * the header, and deleting it promotes the adapter's first item into the header.
 * displayImageInHeader loads that image with a progress bar, and shows a reload control on
 * failure. Button and header clicks are forwarded to a ViewListener supplied by the owner.
 */
package com.symezo.android.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.symezo.android.App;
import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.ui.adapters.ItemImagesAdapter;
import com.symezo.android.ui.models.AttachModel;
import com.symezo.android.ui.models.ItemPreviewGlideModel;
import com.symezo.android.ui.models.ItemViewModel;
import com.symezo.android.ui.models.LocationPreviewGlideModel;
import com.symezo.android.ui.models.interfaces.GlideModel;
import com.symezo.android.ui.models.interfaces.ModelObserver;
import com.symezo.android.utils.Images;
import com.symezo.android.utils.Views;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class ItemImagesView extends FrameLayout implements ModelObserver {

    public static final String TAG = ItemImagesView.class.getSimpleName();

    /**
     * Filled by ButterKnife.inject in init from the view_item_images layout.
     */
    public View fullView;
    public ImageView headerView;
    public RecyclerView recyclerView;
    public View editView;
    public View deleteView;
    public View deleteAllView;
    public ProgressBar progressView;
    public View reloadView;
    public View reloadLayout;

    /**
     * Created on the first type 5 event; the type 4 and type 6 branches that call it assume that
     * event has already arrived.
     */
    private ItemImagesAdapter mAdapter;
    private ViewListener mViewListener;
    /**
     * The attachment shown in the header, or null when the view has no images.
     */
    private AttachModel mModel;

    /**
     * Kept so that an adapter created later starts with the same editable setting.
     */
    private boolean mIsEditable;


    public ItemImagesView(Context context) {
        super(context);
        init(context, null);
    }

    public ItemImagesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ItemImagesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ItemImagesView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {
        // Inflating with attachToRoot true makes the layout a child of this FrameLayout before
        // injection looks up its ids.
        LayoutInflater.from(getContext()).inflate(R.layout.view_item_images, this, true);
        ButterKnife.inject(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        // ViewCompat lets this call run on API levels that have no elevation support.
        ViewCompat.setElevation(recyclerView, App.getRes().getDimensionPixelSize(R.dimen.elevation));

        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete acts only on the header attachment, so the click does nothing while no
                // image is shown.
                if (mViewListener != null && mModel != null) {
                    mViewListener.onDeleteWithPreview(mModel);
                }
            }
        });
        deleteAllView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mViewListener != null) {
                    mViewListener.onDeleteAllWithPreview();
                }
            }
        });
        headerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawable check ignores clicks while the header is empty, for example after
                // every image has been deleted.
                if (mViewListener != null && headerView.getDrawable() != null) {
                    mViewListener.onImageAttachClick(mModel, v);
                }
            }
        });
        reloadView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries the header load from the current mModel after a failed load.
                displayImageInHeader();
            }
        });
    }

    public void setViewListener(ViewListener viewListener) {
        this.mViewListener = viewListener;
        // If no adapter exists yet, the next type 5 event passes the listener to the adapter
        // instead.
        if (mAdapter != null) {
            mAdapter.setViewListener(viewListener);
        }
    }

    @Override
    public void onModelChanged(int type, Object model) {
        // Events from any other thread are logged and dropped, because Android views may only be
        // touched on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Timber.e("Model observer notifyed changed not in main thread");
            return;
        }
        switch (type) {
            // image inserted
            case 4: {
                AttachModel attachModel = (AttachModel) model;
                // When the header is empty the new attachment takes the header; otherwise it goes
                // to the adapter and the strip is shown.
                if (mModel == null) {
                    mModel = attachModel;
                    Views.show(fullView);
                    Views.show(headerView);
                    displayImageInHeader();
                } else {
                    mAdapter.addImage(attachModel);
                    Views.show(recyclerView);
                }
            }
            break;
            // image deleted, null means all images deleted
            case 6: {
                AttachModel attachModel = (AttachModel) model;
                // A null model clears the adapter and the header, and hides the whole view.
                if (attachModel == null) {
                    mAdapter.setModels(Collections.<AttachModel>emptyList());
                    mModel = null;
                    headerView.setImageDrawable(null);
                    Views.gone(fullView);
                } else if (attachModel == mModel) {
                    List<AttachModel> models = mAdapter.getModels();
                    if (!models.isEmpty()) {
                        mModel = models.get(0);
                        mAdapter.setModels(new ArrayList<>(models.subList(1, models.size())));
                        displayImageInHeader();
                    } else {
                        mModel = null;
                        headerView.setImageDrawable(null);
                        Views.gone(fullView);
                    }
                } else {
                    // Deleting a strip item hides the strip once the adapter has no items left.
                    mAdapter.removeImage(attachModel);
                    if (mAdapter.getItemCount() == 0) {
                        Views.gone(recyclerView);
                    }
                }
            }
            break;
            // full item with all preview images
            case 5: {
                ItemViewModel itemWithPreview = (ItemViewModel) model;
                List<AttachModel> attachModels = itemWithPreview.getWithPreview();

                // The RecyclerView's adapter is checked so the adapter is built only once and
                // reused for later items.
                if (recyclerView.getAdapter() == null) {
                    mAdapter = new ItemImagesAdapter(Collections.<AttachModel>emptyList());
                    mAdapter.setIsEditable(mIsEditable);
                    recyclerView.setAdapter(mAdapter);
                }
                mAdapter.setViewListener(mViewListener);
                // An item with no attachments hides the view and returns, leaving mModel
                // unchanged.
                if (attachModels.isEmpty()) {
                    Views.gone(fullView);
                    return;
                }

                Views.show(fullView);
                mModel = attachModels.iterator().next();

                displayImageInHeader();

                // Example: attachments [A, B, C] put A in the header and [B, C] in the strip. With
                // only [A], the strip is empty and stays visible only in editable mode.
                List<AttachModel> smallModels = new ArrayList<>(attachModels.subList(1, attachModels.size()));
                if (!smallModels.isEmpty() || mIsEditable) {
                    mAdapter.setModels(smallModels);
                    Views.show(recyclerView);
                } else {
                    mAdapter.setModels(smallModels);
                    Views.gone(recyclerView);
                }
            }
            break;
            default:
                break;
        }

    }

    /**
     * Attachments of type 10 are previewed from their data through LocationPreviewGlideModel. Any
     * other type passes its URL, its local URI, and three thumbnail local URIs and URLs to
     * ItemPreviewGlideModel.
     */
    private GlideModel makeGlidePreview(AttachModel attachModel) {
        return (attachModel.getType() == 10 ? new LocationPreviewGlideModel(attachModel.getData()) : new ItemPreviewGlideModel(attachModel.getUrl(), attachModel.getLocalUri(), attachModel.getType(),
                                                                                                                                                     attachModel.getThumb200LocalUri(),
                                                                                                                                                     attachModel.getThumb500wLocalUri(),
                                                                                                                                                     attachModel.getThumb960wLocalUri(),
                                                                                                                                                     attachModel.getThumb200Url(),
                                                                                                                                                     attachModel.getThumb500wUrl(),
                                                                                                                                                     attachModel.getThumb960wUrl()));
    }

    /**
     * A notification without a type is handled as a full item, type 5.
     */
    @Override
    public void onModelChanged(Object model) {
        onModelChanged(5, model);
    }

    /**
     * Toggles editView and the adapter's flag; the stored value is applied to any adapter created
     * later.
     */
    public void setEditable(boolean isEditable) {
        mIsEditable = isEditable;
        if (mAdapter != null) {
            mAdapter.setIsEditable(mIsEditable);
        }
        if (mIsEditable) {
            Views.show(editView);
        } else {
            Views.gone(editView);
        }
    }

    /**
     * Expects a non-null mModel, because makeGlidePreview reads it directly. The reload layout is
     * hidden and the progress bar shown before the load starts.
     */
    protected void displayImageInHeader() {
        Views.hide(reloadLayout);
        Views.show(headerView);
        Views.show(progressView);
        Images.display(headerView, makeGlidePreview(mModel), true, true, new RequestListener<GlideModel, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, GlideModel model, Target<GlideDrawable> target, boolean isFirstResource) {
                Views.hide(progressView);
                Views.show(reloadLayout);
                AppManager.getInstance().getAttachmentManager().clearCache(mModel);
                // Returning false lets Glide go on with its default handling of the request.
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

    public interface ViewListener{
        void onImageAttachClick(AttachModel model, View view);
        void onNewImageClick();
        void onDeleteWithPreview(AttachModel model);
        void onDeleteAllWithPreview();
    }


}
