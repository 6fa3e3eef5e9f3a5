/*
 * Presents one item's details as a flat RecyclerView list of sections in a fixed order: tip, logo,
 * original email, title and content, rto, check list progress, check items, new check row, images,
 * dates, reminders, attachments and collaborators. getItemCount sums the section sizes.
 * getItemViewType and getTypedPosition walk that same order to find a row's type and its offset
 * inside the section, and getUnTypedPosition maps a type and offset back to a position, so all of
 * them must keep one order. Copies of check items, reminders and collaborators are loaded from the
 * ItemViewModel and updated by onModelChanged, which issues the notify calls. User actions go to
 * mItemAdapterListener.
 */
package com.symezo.android.ui.adapters;

import android.os.Build;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.ui.activities.BaseActivity;
import com.symezo.android.ui.adapters.share.SimpleShareAdapterListener;
import com.symezo.android.ui.adapters.share.SimpleShareViewListener;
import com.symezo.android.ui.adapters.share.holder.CollaboratorViewHolder;
import com.symezo.android.ui.adapters.share.model.CollaboratorViewModel;
import com.symezo.android.ui.adapters.viewholders.BaseVH;
import com.symezo.android.ui.adapters.viewholders.CheckItemVH;
import com.symezo.android.ui.adapters.viewholders.ContentVH;
import com.symezo.android.ui.adapters.viewholders.NewCheckItemVH;
import com.symezo.android.ui.interfaces.ItemAdapterListener;
import com.symezo.android.ui.models.AttachModel;
import com.symezo.android.ui.models.CheckItemModel;
import com.symezo.android.ui.models.CollaborationModel;
import com.symezo.android.ui.models.ItemPreviewGlideModel;
import com.symezo.android.ui.models.ItemViewModel;
import com.symezo.android.ui.models.LocationPreviewGlideModel;
import com.symezo.android.ui.models.ProfileListsModel;
import com.symezo.android.ui.models.ProfileViewModel;
import com.symezo.android.ui.models.TipModel;
import com.symezo.android.ui.models.interfaces.GlideModel;
import com.symezo.android.ui.views.TipView;
import com.symezo.android.utils.DateTimeUtils;
import com.symezo.android.utils.Images;
import com.symezo.android.utils.SystemUtils;
import com.symezo.android.utils.TextUtils;
import com.symezo.android.utils.Views;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class ItemAdapter extends BaseAttachmentAdapter<ItemViewModel, ItemAdapterListener> {

    /**
     * Snapshot of the model's check list; check item rows index into it by section offset. It is
     * reloaded through updateCheckItems, and edited in place for removals and reorders so that
     * notify calls can follow single changes.
     */
    private final List<CheckItemModel> mCheckItems = new ArrayList<>();
    /**
     * Snapshot of the model's reminders that backs the reminder rows. It is refilled on reload and
     * on some model events, and trimmed locally when a reminder is removed.
     */
    private final List<AttachModel> mReminders = new ArrayList<>();
    /**
     * Collaborator rows: the model's collaborators, plus a built owner entry at index 0 when the
     * item is shared, minus the user's own collaboration in the case handled by
     * updateCollaborators.
     */
    private final List<CollaborationModel> mCollaborators = new ArrayList<>();

    /**
     * Read by updateCollaborators to build the owner entry, so it is assigned before that method
     * runs.
     */
    private ProfileViewModel mOwnerProfile;

    /**
     * A non-null tip adds one row at the very top, which shifts every other position down by one.
     */
    private TipModel mTip;

    public interface ViewListener {
        void onRemoveCheckItem(CheckItemModel model);
        void onAddCheckClick(int position, CheckItemModel model);
        void onOpenDetails(CheckItemModel model);
        void onCheckChangedClick(CheckItemModel model, boolean done);
        void onCheckItemFocusLost(CheckItemModel model);
        void onCloseTip(TipModel tip);
        void onGroupDoList(boolean isGrouped);
        void onRemoveCollaborator(CollaborationModel model);
        void onCheckItemBackDeleted(CheckItemModel model);
        void onDownloadAttachClick(AttachModel model, boolean original);
        void onAttachClick(AttachModel model);
        void onRemoveAttachClick(AttachModel model);
    }

    /**
     * Fills the local lists before registering as the model's observer. mOwnerProfile is set
     * before updateCollaborators because that method reads it.
     */
    public ItemAdapter(ItemViewModel model){
        super(model);

        updateCheckItems(model.getCheckList());
        mReminders.addAll(model.getReminders());

        mOwnerProfile = model.getOwnerProfile();
        updateCollaborators(model);

        model.registerObserver(this);
    }

    /**
     * Clears and refills the same list object instead of replacing it. The adapter therefore shows
     * a snapshot: changes to the model's collection appear only after the next call.
     */
    private void updateCheckItems(Collection<CheckItemModel> items){
        mCheckItems.clear();
        mCheckItems.addAll(items);
    }

    /**
     * Reloads the local lists from the new model in the same order as the constructor, before the
     * base class switches the model.
     */
    @Override
    public void setItemModel(ItemViewModel itemModel) {
        updateCheckItems(itemModel.getCheckList());
        mReminders.clear();
        mReminders.addAll(itemModel.getReminders());

        mOwnerProfile = itemModel.getOwnerProfile();
        updateCollaborators(itemModel);

        // Swaps the model and its attachments, moves the observer over and redraws all rows.
        super.setItemModel(itemModel);
    }

    /**
     * Skips the redraw only when both the old and the new tip are null. Any other call adds,
     * removes or replaces the top row, and every position after it may shift, so all rows are
     * redrawn.
     */
    public void setTip(TipModel tipModel){
        if (mTip != null || tipModel != null){
            mTip = tipModel;
            notifyDataSetChanged();
        }
    }

    /**
     * Row for the item's logotype and background images, bound by onBindLogo.
     */
    static class LogoHolder extends BaseVH {
        ImageView backgroundView;
        ImageView logoView;
        View progressView;

        /**
         * Sets the row's background to a color resolved through Views.resolveColor against the
         * row's context.
         */
        LogoHolder(View view){
            super(view);
            View item = getItemViewFromHolder();
            item.setBackgroundColor(Views.resolveColor(view.getContext(), 2130771976));
        }

        /**
         * Puts the placeholder photo back. Used when there is no logotype and when loading it
         * fails.
         */
        void clearLogo(){
            logoView.setImageResource(R.drawable.ic_personal_photo_24dp);
        }

        /**
         * Empties the background image. Used when there is no background and when loading it
         * fails.
         */
        void clearBackground(){
            backgroundView.setImageDrawable(null);
        }
    }

    /**
     * Created-at and updated-at labels, filled by onBindDates.
     */
    static class DatesHolder extends BaseVH{
        TextView createdAtView;
        TextView updatedAtView;

        DatesHolder(View view){
            super(view);
        }
    }

    /**
     * Not static because bind reads the adapter's mItemModel and mItemAdapterListener.
     */
    class GdlProgressHolder extends BaseVH {
        TextView mTextViewPercentage;

        TextView mTextViewCount;

        ProgressBar mProgressBar;

        ImageButton mBtnAddLocation;

        ImageView mImageViewLocation;

        GdlProgressHolder(View itemView) {
            super(itemView);
        }

        /**
         * Shows check list progress as a percentage, a done/count label and a bar, followed by the
         * location control. Callers pass a count above zero: the row exists only for a non-empty
         * check list, so the division never uses zero. Example: done 2, count 3 gives 2/3*100 =
         * 66.67, which rounds to 67.
         */
        public void bind(int done, int count) {
            String percentageText = AppManager.getString(R.string.item_details_percentage_done,
                    Math.round(((float) done / count) * 100));

            // Only the first space-separated word of the formatted text gets the accent color. If
            // the text has no space, the whole string is colored.
            int textLength = 0;
            String[] percentages = percentageText.split(" ");
            if (percentages.length > 0) {
                textLength = percentages[0].length();
            }

            SpannableString spannablePercentages = new SpannableString(percentageText);
            spannablePercentages.setSpan(new ForegroundColorSpan(AppManager.getColor(R.color.accent)),
                    0, textLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            mTextViewPercentage.setText(spannablePercentages);

            mTextViewCount.setText(AppManager.getString(R.string.item_details_progress_done_labeled, done, count));

            // ProgressBar clamps progress to its max, so the max is set first. Otherwise done
            // could be cut down to an older, smaller count.
            mProgressBar.setMax(count);
            mProgressBar.setProgress(done);

            // Captured as final so the image click handler edits the location seen at this bind.
            final AttachModel location = mItemModel.getLocation();

            // Without a location the add button is shown. With one, a rounded preview built from
            // the location data takes its place.
            if (location == null) {
                Views.show(mBtnAddLocation);
                Views.gone(mImageViewLocation);
            } else {
                Views.gone(mBtnAddLocation);
                Views.show(mImageViewLocation);

                Images.displayRounded(mImageViewLocation, new LocationPreviewGlideModel(location.getData(), false));
            }

            // Listeners are set again on every bind because one holder is bound to different data
            // over time. Each click checks the listener for null first.
            mBtnAddLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemAdapterListener != null) {
                        // 4 is the location attachment type
                        mItemAdapterListener.onAddAttach(4);
                    }
                }
            });

            mImageViewLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemAdapterListener != null) {
                        mItemAdapterListener.onEditAttach(location);
                    }
                }
            });

            Views.setEnabled(mItemModel.isCanEdit() && mItemModel.canEdit(), mBtnAddLocation, mImageViewLocation);
        }
    }

    /**
     * Shows the two values passed to bind as styled labels and a bar. The class is static, so its
     * two color spans are created once and shared by every holder.
     */
    static class RtoHolder extends BaseVH {
        private static final ForegroundColorSpan PRIMARY_SPAN = new ForegroundColorSpan(AppManager.getColor(R.color.primary));
        private static final ForegroundColorSpan SECONDARY_SPAN = new ForegroundColorSpan(AppManager.getColor(R.color.secondary));

        View mRootLayout;

        TextView mTextViewRta;

        TextView mTextViewRto;

        ProgressBar mProgressBar;

        /**
         * Doubles the root layout's bottom padding once per holder; for example, 8px becomes 16px.
         * mRootLayout must already be injected when super returns, or this line throws
         * NullPointerException.
         */
        RtoHolder(View itemView) {
            super(itemView);

            mRootLayout.setPadding(mRootLayout.getPaddingLeft(), mRootLayout.getPaddingTop(),
                    mRootLayout.getPaddingRight(), mRootLayout.getPaddingBottom() * 2);
        }

        /**
         * The label spans use fixed character offsets (0 to 3, 4 to 5, and 6 to the end). Each
         * formatted string must therefore be at least six characters long, or setSpan throws
         * IndexOutOfBoundsException.
         */
        public void bind(int rta, int rto, boolean completed) {
            String rtaText = AppManager.getString(R.string.item_details_rta, DateTimeUtils.formatRtoTime(rta));
            String rtoText = AppManager.getString(R.string.item_details_rto, DateTimeUtils.formatRtoTime(rto));

            mTextViewRta.setTextColor(AppManager.getColor(R.color.primary));
            mTextViewRto.setTextColor(AppManager.getColor(R.color.primary));

            SpannableString spannableString = new SpannableString(rtaText);
            spannableString.setSpan(PRIMARY_SPAN, 0, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            if (Build.VERSION.SDK_INT > 15) {
                spannableString.setSpan(new TypefaceSpan("sans-serif-medium"), 0, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            spannableString.setSpan(SECONDARY_SPAN, 4, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(PRIMARY_SPAN, 6, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            SpannableString spannableStringRto = new SpannableString(rtoText);
            spannableStringRto.setSpan(PRIMARY_SPAN, 0, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            if (Build.VERSION.SDK_INT > 15) {
                spannableStringRto.setSpan(new TypefaceSpan("sans-serif-medium"), 0, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            spannableStringRto.setSpan(SECONDARY_SPAN, 4, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableStringRto.setSpan(PRIMARY_SPAN, 6, spannableStringRto.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            mTextViewRta.setText(spannableString);
            mTextViewRto.setText(spannableStringRto);

            // The bar runs from 0 to rto with rta as its progress. An rta above rto fills the bar
            // completely, since ProgressBar clamps progress to its max; the over drawable below
            // marks that case.
            mProgressBar.setMax(rto);
            mProgressBar.setProgress(rta);

            // The over check comes before completed. For example, rta 90, rto 60 and completed
            // true still gives the over drawable. The caller sets completed when all check items
            // are done, which is also true for an empty list.
            int progressDrawable;
            if (rta > rto) {
                progressDrawable = R.drawable.item_layout_rto_over;
            } else if (completed) {
                progressDrawable = R.drawable.item_layout_rto_progress_done;
            } else {
                progressDrawable = R.drawable.item_layout_rto_progress;
            }
            mProgressBar.setProgressDrawable(AppManager.getDrawable(progressDrawable));
        }
    }

    /**
     * Callers pass the position of a check item row. getTypedPosition returns the offset inside
     * whichever section holds the position, and an offset at or past the list size gives null. A
     * position beyond every section throws IllegalArgumentException.
     */
    public CheckItemModel getCheckItemModel(int position){
        int checkItemPosition = getTypedPosition(position);
        return checkItemPosition < mCheckItems.size() ? mCheckItems.get(checkItemPosition) : null;
    }

    /**
     * Each listed type inflates its layout without attaching it and wraps it with
     * wrapWithFrameLayout. Any other type is built by the base class.
     */
    @Override
    public BaseVH onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseVH holder = null;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {

            case 3: // check item
                holder = new CheckItemVH(wrapWithFrameLayout(
                        inflater.inflate(R.layout.item_layout_item_check_item, parent, false)
                ));
                break;
            case 4: // title + content
                holder = new ContentVH(wrapWithFrameLayout(
                        inflater.inflate(R.layout.item_layout_item_content, parent, false)
                ));
                break;
            case 5: // collaborator
                holder = new WrappedCollaboratorViewHolder(wrapWithFrameLayout(
                        inflater.inflate(R.layout.share_settings_layout_collaborator_item, parent, false)
                ));
                break;
            case 6: // reminder
                holder = new AttachmentHolder(wrapWithFrameLayout(
                        inflater.inflate(R.layout.item_layout_item_reminder, parent, false)
                ));
                break;
            case 7: // new check item
                holder = new NewCheckItemVH(wrapWithFrameLayout(
                        inflater.inflate(R.layout.item_layout_new_check_item, parent, false)
                ));
                break;
            case 8: // tip
                holder = new TipHolder(wrapWithFrameLayout(new TipView(parent.getContext())));
                break;
            case 9: // logo
                holder = new LogoHolder(wrapWithFrameLayout(
                        inflater.inflate(R.layout.item_layout_logo_photo, parent, false)
                ));
                break;
            case 10: // dates
                holder = new DatesHolder(wrapWithFrameLayout(
                        inflater.inflate(R.layout.item_layout_item_dates, parent, false)
                ));
                break;
            case 11: // check list percentage
                holder = new GdlProgressHolder(wrapWithFrameLayout(
                        inflater.inflate(R.layout.item_layout_item_gdl_progress, parent, false)
                ));
                break;
            case 12: // original email
                holder = new OriginalEmailHolder(wrapWithFrameLayout(
                        inflater.inflate(R.layout.item_layout_original_email_attachment, parent, false)
                ));
                break;

            case 13: // rto
                holder = new RtoHolder(wrapWithFrameLayout(
                        inflater.inflate(R.layout.item_layout_rto, parent, false)
                ));
                break;

            default:
                holder = super.onCreateViewHolder(parent, viewType);
                break;
        }

        return holder;
    }

    /**
     * Dispatches on the same type that getItemViewType returns and reads list rows by their
     * getTypedPosition offset. Every branch then calls applyBackground, so a row reused at a new
     * position also gets its background reset.
     */
    @Override
    public void onBindViewHolder(BaseVH holder, int position) {
        int type = getItemViewType(position);

        switch (type){
            case 3:
                ((CheckItemVH) holder).bind(mCheckItems.get(getTypedPosition(position)), mItemModel, mCheckItems, mItemAdapterListener);
                applyBackground(holder, position);
                break;

            case 7:
                ((NewCheckItemVH) holder).bind(mItemModel, mCheckItems, mItemAdapterListener);
                applyBackground(holder, position);
                break;

            case 4:
                ((ContentVH) holder).bind(mItemModel, mItemAdapterListener);
                applyBackground(holder, position);
                break;

            case 5:
                onBindCollaborator((WrappedCollaboratorViewHolder) holder, mCollaborators.get(getTypedPosition(position)));
                applyBackground(holder, position);
                break;

            case 6:
                onBindAttachment((AttachmentHolder) holder, mReminders.get(getTypedPosition(position)));
                applyBackground(holder, position);
                break;

            case 8:
                ((TipHolder) holder).bind(mTip, makeTipListener());
                applyBackground(holder, position);
                break;

            case 9:
                onBindLogo((LogoHolder) holder);
                applyBackground(holder, position);
                break;

            case 10:
                onBindDates((DatesHolder) holder, mItemModel);
                applyBackground(holder, position);
                break;

            // Both counts are recomputed by scanning the check list on each bind.
            case 11:
                ((GdlProgressHolder)holder).bind(getCheckListDoneCount(), getCheckListCount());
                applyBackground(holder, position);
                break;

            case 12:
                ((OriginalEmailHolder)holder).bind(mItemModel.getOriginalEmail());
                applyBackground(holder, position);
                break;

            // The completed flag is done >= count, which is also true when the check list is empty
            // (0 >= 0).
            case 13:
                ((RtoHolder)holder).bind(mItemModel.getRtoLogged(), mItemModel.getRtoEta(), getCheckListDoneCount() >= getCheckListCount());
                applyBackground(holder, position);
                break;

            default:
                super.onBindViewHolder(holder, position);
                applyBackground(holder, position);
                break;
        }
    }

    /**
     * Only tablets get grouped card backgrounds; on other devices the row keeps whatever
     * background it already has. On tablets, fixed rows take the first, middle or last piece
     * according to their place in the layout.
     */
    private void applyBackground(RecyclerView.ViewHolder holder, int pos) {
        if (SystemUtils.isTablet()) {
            int viewType = getItemViewType(pos);

            switch (viewType) {
                case 4:
                    // Content is the first card unless a logo row sits above it.
                    holder.itemView.setBackgroundResource(getLogoCount() > 0 ?
                            R.drawable.item_background_middle :
                            R.drawable.item_background_first);
                    break;

                case 9:
                    holder.itemView.setBackgroundResource(R.drawable.item_background_first);
                    break;

                case 8:
                    holder.itemView.setBackgroundResource(R.drawable.item_background_first);
                    break;

                case 10:
                    holder.itemView.setBackgroundResource(R.drawable.item_background_last);
                    break;

                case 11:
                case 7:
                case 3:
                case 13:
                case 102:
                case 103:
                    holder.itemView.setBackgroundResource(R.drawable.item_background_middle);
                    break;

                // Reminders and attachments form runs, and each run's ends are found from the
                // types of the neighbouring rows. Example: reminders at 10, 11 and 12, between a
                // dates row and an attachment, get first, middle and last; a lone reminder gets
                // the only background. The two types differ, so a reminder run and an attachment
                // run are separate groups.
                case 6:
                case 101:
                    // The bounds checks come first so getItemViewType is never asked for -1 or for
                    // a position past the end, either of which would throw.
                    boolean canBeFirst = pos - 1 < 0 || viewType != getItemViewType(pos - 1);
                    boolean canBeLast = pos + 1 > getItemCount() - 1 || viewType != getItemViewType(pos + 1);

                    if (canBeFirst){
                        holder.itemView.setBackgroundResource(canBeLast ? R.drawable.item_background_only : R.drawable.item_background_first);
                    } else {
                        holder.itemView.setBackgroundResource(canBeLast ? R.drawable.item_background_last : R.drawable.item_background_middle);
                    }
                    break;

                // Types not listed, such as collaborators and the original email row, get no
                // background.
                default:
                    holder.itemView.setBackgroundDrawable(null);
                    break;
            }

        }
    }

    /**
     * Walks the sections in order, subtracting each section's size until the position falls inside
     * one. Example: no tip, logo, email or rto, a non-enhanced item and two check items. Position
     * 0 is content (4), 1 and 2 are check items (3), 3 is the new check row (7), and with no
     * images 4 is dates (10). A position past the collaborators throws.
     */
    @Override
    public int getItemViewType(int position) {
        // tips
        if (position < getTipCount()) {
            return 8;
        } else {
            position -= getTipCount();
        }

        // logo
        if (position < getLogoCount()) {
            return 9;
        } else {
            position -= getLogoCount();
        }

        //original email
        if(position < getOriginalEmailCount()){
            return 12;
        } else{
            position -= getOriginalEmailCount();
        }

        // title + content
        if (position == 0) {
            return 4;
        } else {
            position--;
        }

        // rto
        if (position < getRtoCount()) {
            return 13;
        } else {
            position -= getRtoCount();
        }

        // check list percentage
        if (position < getGdlProgressCount()) {
            return 11;
        } else {
            position -= getGdlProgressCount();
        }

        // check list
        if (position < mCheckItems.size()) {
            return 3;
        } else {
            position -= mCheckItems.size();
        }

        // new check
        if (position < getNewCheckCount()) {
            return 7;
        } else {
            position -= getNewCheckCount();
        }

        // images
        if (position < getImageCount()) {
            // Image rows take their type from the base class, which is given the offset inside the
            // image section.
            return super.getImageViewType(position);
        } else {
            position -= getImageCount();
        }

        // dates
        if (position == 0) {
            return 10;
        } else {
            position--;
        }

        // reminders
        if (position < mReminders.size()) {
            return 6;
        } else {
            position -= mReminders.size();
        }

        // attachments
        if (position < getAttachmentsCount()) {
            return 101;
        } else {
            position -= getAttachmentsCount();
        }

        // collaborators

        if (position < mCollaborators.size()) {
            return 5;
        }

        throw new IllegalArgumentException("Can't define position type");
    }

    /**
     * Enhanced items list no attachment rows.
     */
    private int getAttachmentsCount() {
        return mItemModel.isEnhanced() ? 0 : mAttachments.size();
    }

    /**
     * The two literal 1s are the content and dates rows, which every item has. For enhanced items
     * the base class count is left out.
     */
    @Override
    public int getItemCount() {
        return getTipCount() +
                getLogoCount() +
                getOriginalEmailCount() +
                1 + getRtoCount() +
                getGdlProgressCount() +
                mCheckItems.size() + getNewCheckCount() +
                (mItemModel.isEnhanced() ? 0 : super.getItemCount()) +
                1 + mReminders.size() +
                mCollaborators.size();
    }

    private int getCheckListCount(){
        return mCheckItems.size();
    }

    /**
     * Linear scan on every call; an empty list gives 0.
     */
    private int getCheckListDoneCount(){

        int done = 0;

        for (CheckItemModel checkItem : mCheckItems) {
            if (checkItem.isDone()) {
                done++;
            }
        }

        return done;
    }

    private void onBindCollaborator(WrappedCollaboratorViewHolder holder, CollaborationModel collaborationModel) {
        holder.bind(collaborationModel);
    }

    /**
     * An updated time of zero or less falls back to the created time, so both labels then show the
     * same value.
     */
    private void onBindDates(DatesHolder holder, ItemViewModel item){
        holder.createdAtView.setText(DateTimeUtils.formatItemTime(item.getCreatedAt()));

        holder.updatedAtView.setText(DateTimeUtils.formatItemTime(
                item.getUpdatedAt() > 0 ? item.getUpdatedAt() : item.getCreatedAt())
        );
    }

    /**
     * Logo and background are handled independently. A missing one is hidden and reset, so a
     * reused row drops the previous item's image. On a load error the placeholder returns and the
     * attachment manager is asked to clear that attachment's cache. Returning false from the
     * listeners leaves Glide's own handling of the result in place.
     */
    private void onBindLogo(final LogoHolder holder){
        final AttachModel logoto = mItemModel.getLogotype();

        if (logoto != null){
            Views.show(holder.logoView);
            Views.show(holder.progressView);

            Images.displayLogo(holder.logoView, makeGlidePreview(logoto), R.drawable.ic_personal_photo_24dp, new RequestListener<GlideModel, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, GlideModel model, Target<GlideDrawable> target, boolean isFirstResource) {
                    Views.hide(holder.progressView);

                    holder.clearLogo();
                    AppManager.getInstance().getAttachmentManager().clearCache(logoto);

                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, GlideModel model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                    Views.hide(holder.progressView);

                    return false;
                }
            });
        } else {
            holder.clearLogo();
            Views.gone(holder.logoView);
            Views.gone(holder.progressView);
        }

        final AttachModel background = mItemModel.getBackground();

        if (background != null){
            Views.show(holder.backgroundView);

            Images.display(holder.backgroundView, makeGlidePreview(background), false, true, new RequestListener<GlideModel, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, GlideModel model, Target<GlideDrawable> target, boolean isFirstResource) {
                    holder.clearBackground();
                    AppManager.getInstance().getAttachmentManager().clearCache(background);

                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, GlideModel model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    return false;
                }
            });
        } else {
            holder.clearBackground();
            Views.gone(holder.backgroundView);
        }

        // The logo's top margin depends on whether a background is shown. The LayoutParams object
        // is changed in place.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.logoView.getLayoutParams();
        layoutParams.topMargin = AppManager.getDimensionPixelSize(background != null
                ? R.dimen.item_details_photo_margin_with_bg : R.dimen.item_details_photo_margin_without_bg);
    }

    /**
     * Packs the attachment's URL, local URI and type, plus its three thumbnail sizes as both local
     * URI and URL, into the model that Images loads from.
     */
    private GlideModel makeGlidePreview(AttachModel model) {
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
     * Same walk as getItemViewType, but returns the offset inside the section instead of its type;
     * fixed single rows give 0. In the getItemViewType example, position 2 gives 1, the second
     * check item. Any change to section order must be made here, in getItemViewType and in
     * getUnTypedPosition together.
     */
    public int getTypedPosition(int position){
        // tips
        if (position < getTipCount()) {
            return position;
        } else {
            position -= getTipCount();
        }

        // logo
        if (position < getLogoCount()) {
            return position;
        } else {
            position -= getLogoCount();
        }
        //Original attached Email
        if(position<getOriginalEmailCount()){
            return position;
        } else{
            position-=getOriginalEmailCount();
        }


        // title + content
        if (position == 0) {
            return position;
        } else {
            position--;
        }

        // rto
        if (position < getRtoCount()) {
            return position;
        } else {
            position -= getRtoCount();
        }


        // check list percentage
        if (position < getGdlProgressCount()) {
            return position;
        } else {
            position -= getGdlProgressCount();
        }

        // check list
        if (position < mCheckItems.size()) {
            return position;
        } else {
            position -= mCheckItems.size();
        }

        // new check
        if (position < getNewCheckCount()) {
            return position;
        } else {
            position -= getNewCheckCount();
        }

        // images
        if (position < getImageCount()) {
            return position;
        } else {
            position -= getImageCount();
        }

        // dates

        if (position == 0) {
            return position;
        } else {
            position--;
        }

        // reminders
        if (position < mReminders.size()) {
            return position;
        } else {
            position -= mReminders.size();
        }

        // attachments
        if (position < getAttachmentsCount()) {
            return position;
        } else {
            position -= getAttachmentsCount();
        }

        // collaborators
        if (position < mCollaborators.size()) {
            return position;
        } else {
            position -= mCollaborators.size();
        }

        throw new IllegalArgumentException("Can't define position type");
    }

    /**
     * Inverse of getTypedPosition: adds the sizes of all sections before the given type to the
     * offset. It returns a position even for an empty section, pointing at where that section
     * would start. Example with no tip, logo, email, rto or progress row: type 3, offset 1 gives
     * 0+0+0+1+0+0+1 = 2. Images use type 102 here, and an unknown type throws.
     */
    private int getUnTypedPosition(int type, int position) {
        // tips
        if (type == 8) {
            return position;
        } else {
            position += getTipCount();
        }

        // logo
        if (type == 9) {
            return position;
        } else {
            position += getLogoCount();
        }

        // Original email attachment
        if(type == 12){
            return position;
        } else{
            position+=getOriginalEmailCount();
        }

        // title + content
        if (type == 4) {
            return position;
        } else {
            position++;
        }

        // rto
        if (type == 13) {
            return position;
        } else {
            position += getRtoCount();
        }

        // check list percentage
        if (type == 11) {
            return position;
        } else {
            position += getGdlProgressCount();
        }

        // check list
        if (type == 3) {
            return position;
        } else {
            position += mCheckItems.size();
        }

        // new check
        if (type == 7) {
            return position;
        } else {
            position += getNewCheckCount();
        }

        // images
        if (type == 102) {
            return position;
        } else {
            position += getImageCount();
        }

        // dates
        if (type == 10) {
            return position;
        } else {
            position++;
        }

        // reminders
        if (type == 6) {
            return position;
        } else {
            position += mReminders.size();
        }
        // attachments
        if (type == 101) {
            return position;
        } else {
            position += getAttachmentsCount();
        }

        // collaborators

        if (type == 5) {
            return position;
        }

        throw new IllegalArgumentException("Can't define untyped position");

    }

    /**
     * The base class receives section offsets, so its attachment and image lists are indexed from
     * 0 within their own sections.
     */
    @Override
    protected int getAttachmentPosition(int position){
        return getTypedPosition(position);
    }

    @Override
    protected int getImagePosition(int position){
        return getTypedPosition(position);
    }

    private int getImageCount(){
        return mItemModel.getWithPreview().size();
    }

    /**
     * At most one logo row, and only for enhanced items that have a logotype or a background.
     */
    private int getLogoCount() {
        return  mItemModel.isEnhanced()
                && (mItemModel.getLogotype() != null || mItemModel.getBackground() != null)
                ? 1
                : 0;
    }

    private int getTipCount() {
        return mTip == null ? 0 : 1;
    }

    //Check if item contains original attached EMAIL
    private int getOriginalEmailCount() {
        return mItemModel.getOriginalEmail() == null ? 0 : 1;
    }

    /**
     * Row for the item's original email; a click passes that attachment to the listener.
     * Non-static because it uses mItemAdapterListener.
     */
    private class OriginalEmailHolder extends BaseVH{

        OriginalEmailHolder(View itemView) {
            super(itemView);
        }

        public void bind(final AttachModel attachModel) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemAdapterListener.onAttachClick(attachModel);
                }
            });
        }
    }


    /**
     * Every header uses the same layout. The anonymous subclass is needed because
     * RecyclerView.ViewHolder is abstract.
     */
    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.details_layout_header, parent, false)) {};
    }

    /**
     * Collaborator, reminder and attachment rows always show a header; other types defer to the
     * base class.
     */
    @Override
    protected boolean showHeader(int position) {
        int type = getItemViewType(position);

        switch (type){
            case 5:
            case 6:
            case 101:
                return true;

            default:
                return super.showHeader(position);
        }
    }

    @Override
    public void onBindStickyHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        onBindHeaderViewHolder(viewHolder, position);
    }

    /**
     * The view type doubles as the header id, so consecutive rows of one section share a header.
     * Reminders and attachments, which share a background style, still get separate headers.
     */
    @Override
    public int getHeaderId(int position) {
        int type = getItemViewType(position);

        switch (type){

            case 5:
                return 5;

            case 6:
                return 6;

            case 101:
                return 101;

            default:
                return super.getHeaderId(position);
        }
    }

    /**
     * Adapts the share screen's CollaboratorViewHolder to this adapter. The view passed in must be
     * a ViewGroup whose first child is the collaborator layout.
     */
    private class WrappedCollaboratorViewHolder extends BaseVH {

        private CollaboratorViewHolder mViewHolder;

        WrappedCollaboratorViewHolder(View view) {
            super(view);

            mViewHolder = new CollaboratorViewHolder(((ViewGroup) view).getChildAt(0));
        }

        /**
         * The index comes from indexOf, so when entries are equal the first match's index is used.
         * The owner entry, whose owner and recipient ids match, gets the owner label in place of
         * its normal meta text.
         */
        public void bind(CollaborationModel model) {
            mViewHolder.bind(new CollaboratorViewModel(makeViewListener(), makeAdapterListener(), model, mCollaborators.indexOf(model)));

            if (model.getOwnerId() == model.getRecipientId()) {
                mViewHolder.metaView.setText(TextUtils.getOwnerLabelText(itemView.getContext(), mItemModel.isEnhanced()));
            }
        }

        /**
         * Only removal is forwarded to the adapter listener; all other share callbacks keep
         * SimpleShareViewListener's behavior.
         */
        private com.symezo.android.ui.adapters.share.ViewListener makeViewListener() {
            return new SimpleShareViewListener() {
                @Override
                public void onRemoveCollaborator(CollaborationModel model) {
                    mItemAdapterListener.onRemoveCollaborator(model);
                }
            };
        }

        /**
         * Gives the share holder the hosting activity, the adapter's live collaborator list and
         * the item owner's id. The view's context must be a BaseActivity, or the cast throws
         * ClassCastException.
         */
        private SimpleShareAdapterListener makeAdapterListener() {
            return new SimpleShareAdapterListener() {
                @Override
                public BaseActivity getActivity() {
                    return (BaseActivity) itemView.getContext();
                }

                @Override
                public List<CollaborationModel> getCollaborators() {
                    return mCollaborators;
                }

                @Override
                public long getItemOwnerId() {
                    return mItemModel.getOwnerId();
                }
            };
        }

    }

    /**
     * Runs only on the main thread. A notification from any other thread is logged and dropped,
     * leaving the lists and views unchanged. Most property codes trigger a full redraw. Check item
     * and reminder events adjust the local copies and send narrower notify calls where they can,
     * and unhandled codes go to the base class.
     */
    @Override
    public void onModelChanged(int property, Object args) {

        if (Looper.myLooper() != Looper.getMainLooper()) {
            Timber.e("Model observer notified changed not in main thread");
        } else {
            switch (property) {
                case 4:
                case 6:
                    notifyDataSetChanged();
                    break;

                case 27:
                    notifyDataSetChanged();
                    break;

                case 32:
                    notifyDataSetChanged();
                    break;

                // Rebuilds the collaborators, including the owner entry, from the model.
                case 2:
                    updateCollaborators(mItemModel);
                    notifyDataSetChanged();
                    break;

                // Removes the given collaborator by equality. If it is not in the list, nothing is
                // redrawn.
                case 21:
                    CollaborationModel collaborationModel = (CollaborationModel) args;
                    int collaboratorPosition = mCollaborators.indexOf(collaborationModel);
                    if (collaboratorPosition >= 0) {
                        mCollaborators.remove(collaboratorPosition);
                        removeOwnerIfNeeded();
                        notifyDataSetChanged();
                    }
                    break;

                // Reloads the reminders from the model. If the argument is in the new list,
                // redraws and reports its adapter position to the listener.
                case 40:
                case 41:
                    AttachModel attachModel = (AttachModel) args;

                    mReminders.clear();
                    mReminders.addAll(mItemModel.getReminders());

                    int index = mReminders.indexOf(attachModel);
                    if(index>=0){
                        int indexInList_F = getUnTypedPosition(6, index);
                        notifyDataSetChanged();
                        if(mItemAdapterListener!=null){
                            mItemAdapterListener.onReminderAdded(indexInList_F);
                        }
                    }
                    break;

                // Removes the reminder locally without reloading. The position is computed after
                // the removal and still matches the removed row, because only sections before the
                // reminders add to it.
                case 42:
                    AttachModel attachModelD = (AttachModel) args;

                    int indexD = mReminders.indexOf(attachModelD);
                    if(indexD>=0){
                        mReminders.remove(indexD);
                        notifyItemRemoved(getUnTypedPosition(6, indexD));
                    }
                    break;

                case 33:
                    notifyDataSetChanged();
                    break;

                case 9:
                    // Reloads the check list and moves the focus request to the argument's row.
                    // The flag is cleared on every other item so only one row asks for focus. If
                    // the argument is absent, everything is redrawn.
                    CheckItemModel checkItemModelToFocus = (CheckItemModel) args;

                    updateCheckItems(mItemModel.getCheckList());

                    int indexF = mCheckItems.indexOf(checkItemModelToFocus);

                    for (CheckItemModel it : mCheckItems) {
                        it.requestFocus = false;
                    }

                    if (indexF >= 0) {
                        mCheckItems.get(indexF).requestFocus = true;

                        int indexInList = getUnTypedPosition(3, indexF);

                        // The reloaded list has the new row at indexInList. The whole check
                        // section plus the progress and rto rows, which show check list counts,
                        // are redrawn. getUnTypedPosition returns a position even when the
                        // progress or rto row is absent.
                        notifyItemInserted(indexInList);
                        notifyItemRangeChanged(getUnTypedPosition(3, 0), mCheckItems.size());
                        notifyItemChanged(getUnTypedPosition(11, 0));
                        notifyItemChanged(getUnTypedPosition(13, 0));

                        if (mItemAdapterListener != null) {
                            mItemAdapterListener.onCheckItemAdded(indexInList);
                        }
                    } else {
                        notifyDataSetChanged();
                    }
                    break;

                // Removes the item locally and asks the item above it to take focus. Removing
                // index 3 focuses index 2, while removing index 0 focuses nothing.
                case 10:
                    CheckItemModel model = (CheckItemModel) args;

                    int removeIndex = mCheckItems.indexOf(model);

                    if (removeIndex >= 0) {
                        mCheckItems.remove(removeIndex);

                        int focusIndex = removeIndex - 1;
                        if (focusIndex >= 0 && focusIndex < mCheckItems.size()) {
                            mCheckItems.get(focusIndex).requestFocus = true;
                        }

                        if (mItemAdapterListener != null) {
                            mItemAdapterListener.onCheckItemRemoved();
                        }

                        notifyDataSetChanged();
                    }
                    break;

                // Redraws only the changed row, or everything when the item is no longer in the
                // reloaded list.
                case 48:
                    CheckItemModel checkItemModel = (CheckItemModel) args;
                    updateCheckItems(mItemModel.getCheckList());
                    int updateIndex = mCheckItems.indexOf(checkItemModel);
                    if (updateIndex >= 0) {
                        int indexInList = getUnTypedPosition(3, updateIndex);
                        notifyItemChanged(indexInList);
                    } else {
                        notifyDataSetChanged();
                    }
                    break;


                // An empty list removes the progress and new check rows, which changes positions,
                // so that case needs a full redraw. Otherwise only the check rows, the progress
                // row and the rto row are refreshed.
                case 3:
                case 11:
                    updateCheckItems(mItemModel.getCheckList());
                    if (mCheckItems.isEmpty()) {
                        notifyDataSetChanged();
                    } else {
                        notifyItemRangeChanged(getUnTypedPosition(3, 0), mCheckItems.size());
                        notifyItemChanged(getUnTypedPosition(11, 0));
                        notifyItemChanged(getUnTypedPosition(13, 0));
                    }
                    break;

                // The pair values are check list offsets. Only the local copy is swapped, without
                // reloading from the model, and the move is reported with both offsets converted
                // to adapter positions.
                case 24:
                    Pair<Integer, Integer> reorderPair = (Pair<Integer, Integer>) args;
                    Collections.swap(mCheckItems, reorderPair.first, reorderPair.second);
                    notifyItemMoved(
                            getUnTypedPosition(3, reorderPair.first),
                            getUnTypedPosition(3, reorderPair.second)
                    );
                    break;

                // Reloads the check list, reports the first check row position as added and then
                // signals a removal, before a full redraw.
                case 47:
                    updateCheckItems(mItemModel.getCheckList());

                    int addedPosition = getUnTypedPosition(3, 0);

                    if (mItemAdapterListener != null) {
                        mItemAdapterListener.onCheckItemAdded(addedPosition);
                        mItemAdapterListener.onCheckItemRemoved();
                    }

                    notifyDataSetChanged();
                    break;

                // Refreshes just the rto row when its computed position lies inside the adapter;
                // otherwise redraws everything.
                case 43:
                    int rtoPosition = getUnTypedPosition(13, 0);
                    if (rtoPosition >= 0 && rtoPosition < getItemCount()) {
                        notifyItemChanged(rtoPosition);
                    } else {
                        notifyDataSetChanged();
                    }
                    break;

                default:
                    super.onModelChanged(property, args);
                    break;
            }
        }
    }

    /**
     * Looks the attachment up in the model's attachment list and returns its adapter position, or
     * -1 when it is absent.
     */
    public int getAttachPosition(AttachModel attachModel){
        int index = mItemModel.getAttachments().indexOf(attachModel);
        return index >= 0 ? getUnTypedPosition(101, index) : -1;
    }

    /**
     * The new check row appears only when at least one check item exists.
     */
    private int getNewCheckCount() {
        return (mCheckItems != null && !mCheckItems.isEmpty()) ? 1 : 0;
    }

    /**
     * The progress row needs a non-template, enhanced item with at least one check item. That
     * condition also keeps the count passed to GdlProgressHolder.bind above zero.
     */
    private int getGdlProgressCount() {
        return (((!mItemModel.isTemplate()) && mItemModel.isEnhanced()) && (mCheckItems != null) && !mCheckItems.isEmpty()) ? 1 : 0;
    }

    private int getRtoCount() {
        return mItemModel.hasRto() ? 1 : 0;
    }

    /**
     * Must run after mOwnerProfile is set. For a shared item, a new entry with owner and recipient
     * both set to the owner's id is put first, and bind and removeOwnerIfNeeded recognise the
     * owner row by those equal ids. When the owner profile's id equals the user's collaboration
     * id, that collaboration is removed by equality.
     */
    private void updateCollaborators(ItemViewModel model){
        mCollaborators.clear();
        mCollaborators.addAll(model.getCollaborators());

        if (mOwnerProfile != null && model.isShared()){
            CollaborationModel collaboration = new CollaborationModel();
            collaboration.setOwnerId(mOwnerProfile.getId());
            collaboration.setRecipientId(mOwnerProfile.getId());
            collaboration.setOwnerName(mOwnerProfile.getFullName());
            collaboration.setOwnerEmail(mOwnerProfile.getEmail());
            collaboration.setOwnerAvatar(mOwnerProfile.getAvatar());

            mCollaborators.add(0, collaboration);
        }

        if (mOwnerProfile != null && model.getUserCollaboration() != null &&
                mOwnerProfile.getId() == model.getUserCollaboration().getId()){
            mCollaborators.remove(model.getUserCollaboration());
        }
    }

    /**
     * After a removal, if the current profile owns the item and only the owner entry remains, that
     * entry is dropped too and the section empties. Example: owner plus one collaborator; removing
     * the collaborator leaves [owner], which is then cleared.
     */
    private void removeOwnerIfNeeded() {
        if (mCollaborators.size() == 1 && mItemModel.getOwnerId() == ProfileListsModel.getInstance().getProfileId()) {
            CollaborationModel ownerCollaborationModel = mCollaborators.get(0);
            if (ownerCollaborationModel.getOwnerId() == ownerCollaborationModel.getRecipientId()) {
                mCollaborators.remove(ownerCollaborationModel);
            }
        }
    }

    /**
     * The holder's view is cast to TipView, so it must be one, or the constructor throws
     * ClassCastException.
     */
    private static class TipHolder extends BaseVH {

        private TipView mTipView;

        TipHolder(View view) {
            super(view);
            mTipView = ((TipView) view);
        }

        /**
         * The listener and both text parts are set on every bind. The model must be non-null,
         * which holds because the tip row exists only while mTip is set.
         */
        public void bind(TipModel model, TipView.ViewListener listener){
            mTipView.setListener(listener);

            mTipView.setText(model.getText(), model.getColorContent());
            mTipView.setTitle(model.getTitle(), model.getColorHeaderText(), model.getColorHeader());
        }
    }

    /**
     * The close handler reads mTip when clicked, not when bound, so it reports whichever tip is
     * current at that moment.
     */
    private TipView.ViewListener makeTipListener(){
        return new TipView.ViewListener() {
            @Override
            public void onClose() {
                if (mItemAdapterListener != null){
                    mItemAdapterListener.onCloseTip(mTip);
                }
            }
        };
    }

    /**
     * Does not change mCheckItems or send a notify call. It only hands the check item at this
     * position to the listener, and does nothing if no listener is set.
     */
    public void deleteItem(int position) {
        if (mItemAdapterListener != null) {
            mItemAdapterListener.onRemoveCheckItem(mCheckItems.get(getTypedPosition(position)));
        }
    }

    /**
     * deleteItem left the data untouched, so a full redraw rebinds every row from the current
     * lists.
     */
    public void undoDeleteItem() {
        notifyDataSetChanged();
    }
}
