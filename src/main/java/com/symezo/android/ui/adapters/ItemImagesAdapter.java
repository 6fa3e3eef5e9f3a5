/*
 * Feeds a RecyclerView with one tile per attachment, plus a trailing add-image tile while
 * editable. Each attachment tile loads its preview through Images.display, using a GlideModel
 * chosen by attachment type. It shows a progress spinner until the load ends and offers a reload
 * button if the load fails. User actions on tiles (open image, delete, add new) are forwarded to
 * the ItemImagesView.ViewListener when one is set. The model list and the editable flag together
 * fix the item count and view types, so both of their setters notify the adapter.
 */
package com.symezo.android.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.ui.models.AttachModel;
import com.symezo.android.ui.models.ItemPreviewGlideModel;
import com.symezo.android.ui.models.LocationPreviewGlideModel;
import com.symezo.android.ui.models.interfaces.GlideModel;
import com.symezo.android.ui.views.ItemImagesView;
import com.symezo.android.utils.Images;
import com.symezo.android.utils.Views;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ItemImagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Weak keys let an entry disappear once its image view is garbage-collected. Rebinding a
     * recycled view replaces its entry with the new model.
     */
    private Map<View, AttachModel> mViewMap = new WeakHashMap<>();
    private List<AttachModel> mModels;
    private ItemImagesView.ViewListener mViewListener;
    private boolean mIsEditable;


    /**
     * Copies the given list, so later changes to the caller's list don't alter the adapter's
     * items.
     */
    public ItemImagesAdapter(List<AttachModel> models) {
        this.mModels = new ArrayList<>(models);
    }

    public void setModels(List<AttachModel> models) {
        this.mModels = new ArrayList<>(models);
        notifyDataSetChanged();
    }

    public void addImage(AttachModel model) {
        mModels.add(model);
        // The new model goes at the end of the attachment tiles, just before the add-image tile
        // when editable, so only that position is announced.
        notifyItemInserted(mModels.size() - 1);
    }

    public void removeImage(AttachModel model) {
        // indexOf uses equals, so only the first match is removed; a model not in the list is
        // ignored.
        int index = mModels.indexOf(model);
        if (index >= 0) {
            mModels.remove(index);
            notifyItemRemoved(index);
        }
    }

    /**
     * Returns the backing list itself, so changes made through it reach the adapter without any
     * notify call.
     */
    public List<AttachModel> getModels() {
        return mModels;
    }

    public void setViewListener(ItemImagesView.ViewListener viewListener) {
        mViewListener = viewListener;
    }

    public void setIsEditable(boolean isEditable) {
        // A full refresh is needed because the flag changes the item count and every tile's
        // delete-button visibility.
        this.mIsEditable = isEditable;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 0:
                holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_item_image, parent, false));
                break;
            case 1:
                holder = new NewImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_item_image_new, parent, false));
                break;
            default:
                // getItemViewType only produces types 0 and 1, so any other type is an error.
                throw new IllegalStateException("Can't create appropriate view holder for item viewtype " + viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                onBindImage((ViewHolder) holder, position);
                break;
            case 1:
                onBindNewImage((NewImageViewHolder) holder);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions below the model count are image tiles (type 0). The one position right after
        // them is the add-image tile (type 1) while editable. For example, with 3 models and
        // editing on, position 3 becomes 0 after the subtraction and yields type 1. Any other case
        // falls back to the base adapter's default type, 0.
        if (position < mModels.size()) {
            return 0;
        } else {
            position -= mModels.size();
            return position == 0 && mIsEditable ? 1 : super.getItemViewType(position);
        }
    }

    private void onBindImage(final ViewHolder holder, int position) {
        final AttachModel model = mModels.get(position);
        // Listeners are set again on every bind, so a recycled holder acts on the model it now
        // shows rather than an earlier one.
        holder.reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayImage(holder, model);
            }
        });
        displayImage(holder, model);

        if (mIsEditable) {
            Views.show(holder.deleteView);
        } else {
            Views.gone(holder.deleteView);
        }
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mViewListener != null) {
                    mViewListener.onDeleteWithPreview(model);
                }
            }
        });

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until the image view has a drawable to show.
                if (mViewListener != null && holder.imageView.getDrawable() != null) {
                    mViewListener.onImageAttachClick(model, v);
                }
            }
        });
        mViewMap.put(holder.imageView, model);
    }

    private void onBindNewImage(final NewImageViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mViewListener != null) {
                    mViewListener.onNewImageClick();
                }
            }
        });
    }

    private GlideModel makeGlideModel(AttachModel attachModel) {
        // Type 10 is a location attachment
        if (attachModel.getType() == 10) {
            return new LocationPreviewGlideModel(attachModel.getData());
        } else {
            // Non-location attachments get a preview model carrying the remote URL, the local URI,
            // the type, and both local and remote paths for three thumbnail sizes.
            return new ItemPreviewGlideModel(
                    attachModel.getUrl(),
                    attachModel.getLocalUri(),
                    attachModel.getType(),
                    attachModel.getThumb200LocalUri(),
                    attachModel.getThumb500wLocalUri(),
                    attachModel.getThumb960wLocalUri(),
                    attachModel.getThumb200Url(),
                    attachModel.getThumb500wUrl(),
                    attachModel.getThumb960wUrl()
            );
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the add-image tile while editable.
        return mModels.size() + (mIsEditable ? 1 : 0);
    }

    /**
     * Resets the tile to its loading state before each attempt, including retries from the reload
     * button.
     */
    protected void displayImage(final ViewHolder holder, final AttachModel attachModel) {
        Views.hide(holder.reloadView);
        Views.show(holder.imageView);
        Views.show(holder.progressView);
        Images.display(holder.imageView, makeGlideModel(attachModel), true, true, new RequestListener<GlideModel, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, GlideModel model, Target<GlideDrawable> target, boolean isFirstResource) {
                // On failure the spinner gives way to the reload button, and the attachment
                // manager is asked to clear this model's cache before a retry.
                Views.hide(holder.progressView);
                Views.show(holder.reloadView);
                AppManager.getInstance().getAttachmentManager()
                        .clearCache(attachModel);
                // Returning false leaves Glide's own failure handling of the target in place.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, GlideModel model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                Views.hide(holder.reloadView);
                Views.hide(holder.progressView);
                return false;
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;

        public View deleteView;

        public View reloadView;

        public ProgressBar progressView;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }

    public static class NewImageViewHolder extends RecyclerView.ViewHolder {

        public ImageView addImageIcon;

        public NewImageViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
            // The tint needs addImageIcon, so it must come after inject.
            addImageIcon.setColorFilter(AppManager.getColor(android.R.color.white));
        }
    }
}
