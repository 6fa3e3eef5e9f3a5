/*
 * Feeds a RecyclerView with an item's attachments in two sections: the model's preview attachments
 * as image cells, then the entries of a local copy of its attachment list as rows. Positions below
 * the preview count are image cells; later positions become rows after subtracting that count.
 * getSpanSize gives one span to each paired image and two to a lone last image and to every row.
 * The adapter and each bound image holder observe the item model, and they act on its events only
 * on the main thread. Row taps and menu choices go to the listener from setItemAdapterListener.
 */
package com.symezo.android.ui.adapters;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.ui.adapters.viewholders.BaseVH;
import com.symezo.android.ui.decorators.HeaderDecoration;
import com.symezo.android.ui.interfaces.ItemAdapterListener;
import com.symezo.android.ui.interfaces.ViewListener;
import com.symezo.android.ui.models.AttachModel;
import com.symezo.android.ui.models.ItemPreviewGlideModel;
import com.symezo.android.ui.models.ItemViewModel;
import com.symezo.android.ui.models.LocationPreviewGlideModel;
import com.symezo.android.ui.models.interfaces.GlideModel;
import com.symezo.android.ui.models.interfaces.ModelObserver;
import com.symezo.android.ui.views.ContextMenuView;
import com.symezo.android.ui.views.PopupMenuView;
import com.symezo.android.utils.Images;
import com.symezo.android.utils.Views;
import com.symezo.android.utils.attachments.AttachmentHelper;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Base class for attachments adapter
 */
public abstract class BaseAttachmentAdapter<T extends ItemViewModel, L extends ItemAdapterListener> extends HeaderDecoration.HeaderAdapter<BaseVH> implements ModelObserver {

    /**
     * Local copy of the model's attachment list that row positions index into. onModelChanged
     * keeps it in step by inserting or removing single entries instead of copying the list again.
     */
    protected final List<AttachModel> mAttachments = new ArrayList<>();

    /**
     * The observed model; its preview list sizes the image section and decides the view type of
     * each position.
     */
    protected T mItemModel;

    /**
     * AttachmentHolder calls this without a null check, so it must be set before rows can be
     * tapped; bindImage also hands it to image holders as their ViewListener.
     */
    protected L mItemAdapterListener;

    /**
     * Copies the model's attachments and registers for its change events, which keeps this adapter
     * notified until setItemModel swaps the model.
     */
    public BaseAttachmentAdapter(T itemModel) {
        mItemModel = itemModel;
        mAttachments.addAll(itemModel.getAttachments());
        itemModel.registerObserver(this);
    }

    /**
     * Copies the new model's attachment list again, registers with that model and redraws every
     * position.
     */
    public void setItemModel(T item) {
        // The same model is often passed from inside its own notification, which must not lose
        // its observers while they are walked.
        if (mItemModel != item) {
            mItemModel.unregisterObserver(this);
        }
        mItemModel = item;
        mAttachments.clear();
        mAttachments.addAll(item.getAttachments());
        item.registerObserver(this);
        notifyDataSetChanged();
    }

    /**
     * The wrapper fills the width and wraps the height, so getItemViewFromHolder can reach the
     * inflated view as child 0, and padding set on that view stays inside the holder's outer view.
     */
    protected View wrapWithFrameLayout(View view) {
        FrameLayout frameLayout = new FrameLayout(view.getContext());
        frameLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return frameLayout;
    }

    /**
     * Returns the first child when itemView is a ViewGroup and the itemView itself otherwise; the
     * image padding and the header background are both applied through it.
     */
    public static View getItemViewFromHolder(RecyclerView.ViewHolder holder) {
        return holder.itemView instanceof ViewGroup ?
               ((ViewGroup) holder.itemView).getChildAt(0) :
               holder.itemView;
    }

    @Override
    public BaseVH onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        BaseVH holder;
        // 101 is an attachment row, 102 an image cell and 103 the cell for a lone last preview,
        // each wrapped before its holder injects its views. Any other type throws, so
        // getItemViewType must return only these three.
        switch (viewType) {
            case 101:
                holder = new AttachmentHolder(wrapWithFrameLayout(inflater.inflate(2130968709, parent, false)));
                break;
            case 102:
                holder = new ImageHolder(wrapWithFrameLayout(inflater.inflate(2130968780, parent, false)));
                break;
            case 103:
                holder = new ImageWithSpaceHolder(wrapWithFrameLayout(inflater.inflate(2130968781, parent, false)));
                break;
            default:
                throw new IllegalStateException("Can't create appropriate view holder for item view type: " + viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseVH holder, int position) {
        // Image types get the whole model plus the image index so the holder can look up its own
        // preview; a row gets its entry from mAttachments once the position is shifted past the
        // image section.
        switch (getItemViewType(position)) {
            case 101:
                onBindAttachment(((AttachmentHolder) holder), mAttachments.get(getAttachmentPosition(position)));
                break;
            case 102:
                onBindImage(((ImageHolder) holder), mItemModel, getImagePosition(position));
                break;
            case 103:
                onBindImageWithSpace(((ImageWithSpaceHolder) holder), mItemModel, getImagePosition(position));
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // images drawing
        if (getImagePosition(position) < mItemModel.getWithPreview().size() - 1) {
            return 102;
        } else if (getImagePosition(position) < mItemModel.getWithPreview().size()) {
            return getImageViewType(position);
        } else {
            return 101;
        }
    }

    /**
     * An even preview count pairs every image, so the last one gets 102; an odd count leaves it
     * alone, so 103 at position size − 1. With three previews position 2 gives 103, and with four,
     * position 3 gives 102. This receives the raw position, which equals the image index only
     * because getImagePosition returns it unchanged.
     */
    protected int getImageViewType(int position) {
        return mItemModel.getWithPreview().size() % 2 == 0 || mItemModel.getWithPreview().size() - 1 != position ?
               102 :
               103;
    }

    @Override
    public int getItemCount() {
        // The row section is sized by mAttachments, not by the model's own list, so the two must
        // agree for row binding to stay in range.
        return mAttachments.size() + mItemModel.getWithPreview().size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract; the header
        // holds no fields of its own.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(2130968735, parent, false)) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        // Only headers over attachment rows get the background resolved from the theme; other
        // headers are left unchanged.
        if (showHeader(position)) {
            getItemViewFromHolder(viewholder).setBackgroundDrawable(Views.resolveDrawable(viewholder.itemView.getContext(), 2130771979));
        }

    }

    /**
     * True exactly for attachment rows, the only positions that carry header id 101.
     */
    protected boolean showHeader(int position) {
        switch (getItemViewType(position)) {
            case 101:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onBindStickyHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        // Sticky and inline headers are bound the same way.
        onBindHeaderViewHolder(viewholder, position);
    }

    @Override
    public int getHeaderId(int position) {
        // Every row shares header id 101 and every image shares 0, so rows form one header group
        // and images another.
        switch (getItemViewType(position)) {
            case 101:
                return 101;
            default:
                return 0;
        }
    }

    @Override
    public void onModelChanged(int event, Object data) {
        // Events from other threads are logged and dropped, because mAttachments and the
        // RecyclerView notifications are only touched on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Timber.e("Model observer notified changed not in main thread");
            return;
        }
        switch (event) {
            // Event 8 inserts the attachment at the index it now has in the model's list, and
            // nothing changes when indexOf returns −1. The copy keeps the model's order only if it
            // matched the model before the event.
            case 8:
                AttachModel attach = ((AttachModel) data);
                int index = mItemModel.getAttachments().indexOf(attach);
                if (index >= 0) {
                    this.mAttachments.add(index, attach);
                    notifyDataSetChanged();
                }
                break;
            // Event 7 removes the attachment at its index in the local copy, found through equals,
            // and ignores one that is not there.
            case 7:
                attach = ((AttachModel) data);
                index = mAttachments.indexOf(attach);
                if (index >= 0) {
                    this.mAttachments.remove(index);
                    notifyDataSetChanged();
                }
                break;
            // Event 20 only redraws. data may be an AttachModel, which is looked up in the model's
            // list, or an Integer index; other data, an unknown attachment or a negative index
            // skips the redraw.
            case 20:
                index = -1;
                if (data instanceof AttachModel) {
                    attach = ((AttachModel) data);
                    index = mItemModel.getAttachments().indexOf(attach);
                }
                if (data instanceof Integer) {
                    index = (Integer) data;
                }
                if (index >= 0) {
                    notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onModelChanged(Object data) {
        // nothing here
    }

    /**
     * Image holders copy the listener when they are bound, so holders bound earlier keep the
     * previous one until they are bound again.
     */
    public void setItemAdapterListener(L itemAdapterListener) {
        mItemAdapterListener = itemAdapterListener;
    }

    /**
     * Skips the image section to turn an adapter position into a row index; with three previews,
     * position 4 maps to mAttachments index 1.
     */
    protected int getAttachmentPosition(int position) {
        return position - mItemModel.getWithPreview().size();
    }

    /**
     * Returns the position unchanged; getItemViewType and onBindViewHolder both call it to get the
     * image index.
     */
    protected int getImagePosition(int position) {
        return position;
    }

    /**
     * Paired images of type 102 take one span, while a lone last image and every row take two, so
     * in a two-span grid the images sit side by side.
     */
    public int getSpanSize(int position) {
        return getItemViewType(position) == 102 ? 1 : 2;
    }

    /**
     * The default refreshes the holder from the given attachment; subclasses can override it to
     * bind rows differently.
     */
    protected void onBindAttachment(AttachmentHolder holder, AttachModel attachModel) {
        holder.updateAttachWithModel(attachModel);
    }

    /**
     * Row holder that shows an attachment's name, description and type icon, and sends taps and
     * popup menu choices to mItemAdapterListener with the attachment it bound.
     */
    public class AttachmentHolder extends BaseVH implements PopupMenuView.ViewListener {
        public ImageView attachmentPreview;
        public TextView nameView;
        public TextView descriptionView;
        public ImageView reloadView;
        public ImageView deleteView;
        public ContextMenuView contextView;
        View dividerView;

        /**
         * The attachment bound last; the click handlers and the menu read it, and it stays null
         * until the first updateAttachWithModel.
         */
        private AttachModel mModel;

        public AttachmentHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);

            // Tints the reload and delete icons with the theme's secondary text color once per
            // holder.
            reloadView.setColorFilter(Views.resolveColor(itemView.getContext(), android.R.attr.textColorSecondary));
            deleteView.setColorFilter(Views.resolveColor(itemView.getContext(), android.R.attr.textColorSecondary));
        }

        public void updateAttachWithModel(final AttachModel model) {

            // Set on every bind; it reads mModel at tap time, and mModel equals model by the end
            // of this method. When the model changed, a listener below that holds model directly
            // replaces this one.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemAdapterListener.onAttachClick(mModel);
                }
            });

            // update if need
            if (mModel != model || mModel.isReminder()) {
                // Update texts
                nameView.setText(model.getName());
                // Reached when the model object changed or is a reminder; for the same
                // non-reminder model, the text, icon and listeners from the earlier bind are kept.
                // This description is set again further down on every bind.
                descriptionView.setText(AttachmentHelper.makeDescription(model, 100));

                // Update preview image
                attachmentPreview.setImageDrawable(AttachmentHelper.makePreviewDrawable(model.getType()));

                // Opens the popup anchored at the tapped view; this holder fills the menu in
                // prepareMenu and handles the choice in onMenuItemClick.
                contextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        contextView.showPopup(AttachmentHolder.this, v);
                    }
                });

                // Attach click listener
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mItemAdapterListener.onAttachClick(model);
                    }
                });

                // Delete attach click listener
                deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mItemAdapterListener.onRemoveAttachClick(model);
                    }
                });

                // Download click listener
                reloadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mItemAdapterListener.onDownloadAttachClick(model, false);
                    }
                });
            }

            // Update color of the ui elements
            if (isNeedToDownload(model)) {
                // A file that still needs fetching gets an extra icon after its description,
                // tinted with the secondary text color, and a dimmed name. Otherwise the icon is
                // removed and full opacity comes back, which matters because holders are reused.
                descriptionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 2130837795, 0);
                Drawable[] drawables = descriptionView.getCompoundDrawables();
                // getCompoundDrawables returns four slots and only the end slot was set, so the
                // null slots are skipped.
                for (Drawable drawable : drawables) {
                    if (drawable != null) {
                        drawable.setColorFilter(new PorterDuffColorFilter(Views.resolveColor(itemView.getContext(), android.R.attr.textColorSecondary), PorterDuff.Mode.SRC_ATOP));
                    }
                }
                nameView.setAlpha(0.7f);
            } else {
                descriptionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                nameView.setAlpha(1f);
            }
            // Update texts
            if (model.isDownloading()) {
                // While a download runs, the description is built from its percentage; otherwise
                // it is built with 100.
                descriptionView.setText(AttachmentHelper.makeDescription(model, model.getDownloadPercent()));
            } else {
                descriptionView.setText(AttachmentHelper.makeDescription(model, 100));
            }

            // The delete and reload icons are hidden on every bind; removal and download are
            // offered through the popup menu.
            Views.setVisible(deleteView, false);
            Views.setVisible(reloadView, false);

            // Hides the divider on the last adapter position; with five items, positions 0 to 3
            // show it and position 4 does not.
            Views.setVisible(dividerView, getAdapterPosition() < getItemCount() - 1);

            // Stored last so that the comparison above sees the previously bound model.
            mModel = model;
        }

        /**
         * Types 2 and 11 never need a download. Any other attachment needs one when it has a
         * remote URL, no local URI and no download in progress.
         */
        private boolean isNeedToDownload(AttachModel attachModel) {
            switch (attachModel.getType()) {
                case 2:
                case 11:
                    return false;
                default:
                    return !TextUtils.isEmpty(attachModel.getUrl()) &&
                           TextUtils.isEmpty(attachModel.getLocalUri()) &&
                           !attachModel.isDownloading();
            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {

            // Each choice reports the bound model, and the menu download passes true where the
            // reload icon passes false. Returning true marks every click as handled, unknown ids
            // included.
            switch (item.getItemId()) {
                case R.id.menu_open:
                    mItemAdapterListener.onAttachClick(mModel);
                    break;
                case R.id.menu_download:
                    mItemAdapterListener.onDownloadAttachClick(mModel, true);
                    break;
                case R.id.menu_remove:
                    mItemAdapterListener.onRemoveAttachClick(mModel);
                    break;
            }
            return true;
        }

        @Override
        public void prepareMenu(Menu menu) {
            // The null checks skip any item that the inflated menu does not contain.
            MenuItem downloadItem = menu.findItem(R.id.menu_download);
            MenuItem openItem = menu.findItem(R.id.menu_open);
            MenuItem deleteItem = menu.findItem(R.id.menu_remove);

            // Download and open exclude each other: a file that still needs fetching offers only
            // download, and anything else offers only open. Remove is shown only when the model
            // allows editing.
            if (isNeedToDownload(mModel)) {
                if (downloadItem != null) {
                    downloadItem.setVisible(true);
                }
                if (openItem != null) {
                    openItem.setVisible(false);
                }
            } else {
                if (downloadItem != null) {
                    downloadItem.setVisible(false);
                }
                if (openItem != null) {
                    openItem.setVisible(true);
                }
            }
            if (deleteItem != null) {
                deleteItem.setVisible(mItemModel.canEdit());
            }
        }
    }

    /**
     * Binds the lone last image with the shared image setup, then puts one padding dimension on
     * the top, right and bottom of viewItemImage and none on the left.
     */
    private void onBindImageWithSpace(ImageWithSpaceHolder holder, T itemModel, int position) {
        bindImage(holder, itemModel, position);
        int padding = AppManager.getDimensionPixelSize(2131362012);
        holder.viewItemImage.setPadding(0, padding, padding, padding);
    }

    /**
     * Even image indices are padded on the right and odd ones on the left, which leaves a gap
     * between the two cells of a pair: index 0 pads right, index 1 pads left, index 2 pads right
     * again. The padding goes on the inner view and keeps its top and bottom.
     */
    private void onBindImage(ImageHolder holder, T itemModel, int position) {
        bindImage(holder, itemModel, position);
        int left = 0;
        int right = 0;
        if (position % 2 == 0) {
            right = AppManager.getDimensionPixelSize(2131362012);
        }
        else {
            left = AppManager.getDimensionPixelSize(2131362012);
        }
        View view = getItemViewFromHolder(holder);
        view.setPadding(left, view.getPaddingTop(), right, view.getPaddingBottom());
    }

    /**
     * Stores the image index and the listener and subscribes the holder to the model. Nothing is
     * loaded here; the preview appears when the model notifies the holder. Delete shows only when
     * both canEdit and isCanEdit are true.
     */
    private void bindImage(ImageHolder holder, T itemModel, int position) {
        holder.mPosition = position;
        holder.mViewListener = mItemAdapterListener;
        itemModel.registerObserver(holder);
        Views.setVisible(holder.deleteView, mItemModel.canEdit() && mItemModel.isCanEdit());
    }

    /**
     * Holder for a lone last image; it adds viewItemImage, which onBindImageWithSpace pads.
     */
    public static class ImageWithSpaceHolder extends ImageHolder {
        View viewItemImage;

        public ImageWithSpaceHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Image cell holder that loads one attachment's preview through Glide. It shows a progress bar
     * while loading, a reload control after a failure and a play button for type 6, and it reports
     * taps to its ViewListener.
     */
    static class ImageHolder extends BaseVH implements ModelObserver {
        public ImageView headerView;
        public View deleteView;
        public View playView;
        public ProgressBar progressView;
        public View reloadView;
        public View reloadLayout;

        /**
         * Index into the model's preview list; bindImage sets it and event 5 reads it.
         */
        public int mPosition;
        private AttachModel mModel;
        private ViewListener mViewListener;

        ImageHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);

            // Taps on the image or on the play button are ignored until a drawable is shown and a
            // listener is set.
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mViewListener != null && headerView.getDrawable() != null) {
                        mViewListener.onImageAttachClick(mModel, v);
                    }
                }
            });
            playView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mViewListener != null && headerView.getDrawable() != null) {
                        mViewListener.onImageAttachClick(mModel, v);
                    }
                }
            });
            // Delete needs both a listener and a bound model.
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mViewListener != null && mModel != null) {
                        mViewListener.onDeleteWithPreview(mModel);
                    }
                }
            });
            // Retry loads the current model's preview again, so it depends on an earlier event
            // having set mModel.
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    displayImageInHeader();
                }
            });
        }

        /**
         * Puts the cell into its loading state before each request, and the listener settles it
         * afterwards. On failure it hides progress, shows the reload layout and clears the
         * attachment manager's cache for the model; on success it hides progress and reload and
         * shows play for type 6. Both callbacks return false, so Glide still hands the result to
         * the target as usual.
         */
        void displayImageInHeader() {
            Views.hide(playView);
            Views.hide(reloadLayout);
            Views.show(headerView);
            Views.show(progressView);
            // Download image via Glide
            Images.display(headerView
                    , makeGlidePreview(mModel), true, true, new RequestListener<GlideModel, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, GlideModel model, Target<GlideDrawable> target, boolean isFirstResource) {
                            Views.hide(playView);
                            Views.hide(progressView);
                            Views.show(reloadLayout);
                            AppManager.getInstance().getAttachmentManager().clearCache(mModel);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, GlideModel model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            if (mModel.getType() == 6) {
                                Views.show(playView);
                            }
                            Views.hide(reloadLayout);
                            Views.hide(progressView);
                            return false;
                        }
                    });
        }

        private GlideModel makeGlidePreview(AttachModel model) {
            // Type 10 builds its preview from the model's data through LocationPreviewGlideModel.
            // Every other type passes the URL, the local URI, the type and three thumbnail sizes,
            // each as a local URI and a remote URL, to ItemPreviewGlideModel.
            return model.getType() == 10 ?
                   new LocationPreviewGlideModel(model.getData()) :
                   new ItemPreviewGlideModel(model.getUrl(), model.getLocalUri(), model.getType(),
                           model.getThumb200LocalUri(), model.getThumb500wLocalUri(), model.getThumb960wLocalUri(),
                           model.getThumb200Url(), model.getThumb500wUrl(), model.getThumb960wUrl());
        }

        @Override
        public void onModelChanged(int event, Object data) {
            // Like the adapter, drops events that arrive off the main thread, because handling
            // them changes views.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                Timber.e("Model observer notified changed not in main thread");
                return;
            }
            switch (event) {
                // Event 5 carries the whole item model, and the holder picks its preview by
                // mPosition; event 4 carries the AttachModel itself. Both then load the image
                // again.
                case 5:
                    ItemViewModel itemModel = ((ItemViewModel) data);
                    mModel = itemModel.getWithPreview().get(mPosition);
                    displayImageInHeader();
                    break;
                case 4:
                    mModel = (AttachModel) data;
                    Views.show(headerView);
                    displayImageInHeader();
                    break;
            }
        }

        @Override
        public void onModelChanged(Object data) {
            // Treats an event without a code as event 5, so data must be an ItemViewModel here.
            onModelChanged(5, data);
        }
    }
}
