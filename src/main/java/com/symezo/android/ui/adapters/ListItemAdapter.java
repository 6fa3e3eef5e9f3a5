/*
 * Backs a RecyclerView of items and lists and places two extra rows among the models: an optional
 * tip at the top and, when archived items exist, a show-done button row just before the first done
 * model, or at the end if no model is done. getItemViewType, getModel and getTypedPosition each
 * repeat the same offset walk to map an adapter position to a model index. That walk assumes done
 * models follow all active ones, which is the order sortInternal produces. Binding builds title
 * and description spans, section headers come from the sort order, and clicks either open or act
 * on a model or toggle it in mSelectedModels. The Rx observables change mModels only when
 * subscribed, then resort or refresh the list.
 */
package com.symezo.android.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.AppManager;
import com.symezo.android.managers.ItemManager;
import com.symezo.android.ui.models.ListItemModel;
import com.symezo.android.ui.models.ProfileListsModel;
import com.symezo.android.ui.models.TipModel;
import com.symezo.android.ui.views.CommentView;
import com.symezo.android.ui.views.ContextMenuView;
import com.symezo.android.ui.views.Preview;
import com.symezo.android.ui.views.TipView;
import com.symezo.android.utils.DateTimeUtils;
import com.symezo.android.utils.ItemUtils;
import com.symezo.android.utils.Strings;
import com.symezo.android.utils.SystemUtils;
import com.symezo.android.utils.Views;
import com.symezo.android.utils.attachments.AttachmentHelper;
import com.facebook.stetho.R;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.primitives.Longs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

import rx.Observable;
import rx.Subscriber;

public class ListItemAdapter extends DecoratedRecyclerAdapter<ListItemModel, RecyclerView.ViewHolder> {
    /**
     * Sort mode shared by the headers and sortInternal: 0 groups and sorts by creation time, 4 by
     * update time and 1 by name. Any other value gives no sort-based header and leaves active
     * models where they are.
     */
    private int mSortOrder = 0;
    private boolean mDecorated;
    private boolean mShowDone;
    private boolean mShowSuggestions;
    private boolean mShowAcceptReject;
    private boolean mSortAsSearchResults;
    private boolean mHasArchived;
    private TipModel mTip;

    /**
     * Selection is keyed by model id, so two models with the same id count as one; it is cleared
     * when selection mode is switched off.
     */
    private final Map<Long, ListItemModel> mSelectedModels;
    private boolean mSelectable;
    private ViewListener mViewListener;
    private EditViewListener mEditViewListener;
    private DoneViewListener mDoneViewListener;
    private boolean mShowSectionTitles;
    private boolean mShowListsFirst;

    /**
     * Leaves the show-done flag false; the other constructor also sets it.
     */
    public ListItemAdapter(Context context, int itemLayoutRes, int sortOrder, boolean showAcceptReject) {
        super(context, itemLayoutRes);
        mSortOrder = sortOrder;
        mShowAcceptReject = showAcceptReject;
        mSelectedModels = new HashMap<>();
    }

    public ListItemAdapter(Context context, int itemLayoutRes, int sortOrder, boolean showAcceptReject, boolean showDone) {
        super(context, itemLayoutRes);
        mSortOrder = sortOrder;
        mShowAcceptReject = showAcceptReject;
        mShowDone = showDone;
        mSelectedModels = new HashMap<>();
    }

    public void setShowSuggestions(boolean showSuggestions) {
        mShowSuggestions = showSuggestions;
    }

    public void setDecorated(boolean decorated) {
        mDecorated = decorated;
    }

    /**
     * One-way switch: once set, sort orders other than 0, 1 and 4 group rows under done, list and
     * other headers instead of showing none.
     */
    public void sortAsSearchResults() {
        mSortAsSearchResults = true;
    }

    /**
     * The same header layout is used for every view type.
     */
    @Override
    protected int getHeaderLayoutRes(int viewType) {
        return 2130968739;
    }

    /**
     * Replaces the backing list without sorting or notifying. The caller must refresh, and done
     * models must already come after active ones for the position mapping to hold.
     */
    public void setModel(ArrayList<ListItemModel> listModel) {
        mModels = listModel;
    }

    public interface ViewListener {
        void onModelClick(ListItemModel model);

        void onContextClick(ContextMenuView anchor, ListItemModel model);

        void onAcceptCollaboration(ListItemModel model);

        void onRejectCollaboration(ListItemModel model);

        void onShowTip(TipView view);

        void onCloseTip(TipModel tipModel);
    }

    public interface EditViewListener {
        void onPreviewClick(View view, ListItemModel model, boolean selected);
    }

    /**
     * Reports the state the user asked for. The adapter does not change mShowDone itself, so the
     * listener must call setShowDone and refresh.
     */
    public interface DoneViewListener {
        void onShowDone(boolean show);
    }

    public void setViewListener(ViewListener listener) {
        mViewListener = listener;
    }

    public void setEditViewListener(EditViewListener listener) {
        mEditViewListener = listener;
    }

    public void setDoneViewListener(DoneViewListener listener) {
        mDoneViewListener = listener;
    }

    public void setSortOrder(int sortOrder) {
        mSortOrder = sortOrder;
    }

    public void setShowDone(boolean showDone) {
        mShowDone = showDone;
    }

    public void setShowListsFirst(boolean showListsFirst) {
        mShowListsFirst = showListsFirst;
    }

    public void setShowSectionTitles(boolean showSectionTitles) {
        mShowSectionTitles = showSectionTitles;
    }

    /**
     * Compared with each model's owner id to decide whether the accept and reject controls are
     * shown.
     */
    private long getMyProfileId() {
        return ProfileListsModel.getInstance().getProfileId();
    }

    /**
     * Returns a new set, so changing it leaves the selection untouched.
     */
    public Set<Long> getSelectedIds() {
        return new HashSet<>(mSelectedModels.keySet());
    }

    public Set<ListItemModel> getSelectedModels() {
        return new HashSet<>(mSelectedModels.values());
    }

    public boolean isSelectionEmpty() {
        return mSelectedModels.isEmpty();
    }

    public void clearSelectedModels() {
        mSelectedModels.clear();
    }

    /**
     * Acts only on a real change. Turning selection off posts the clear and the full refresh to
     * the main handler, so they run after the current call returns, for example after the click
     * that deselected the last model.
     */
    public void setSelectable(boolean selectable) {
        if(selectable != mSelectable) {
            mSelectable = selectable;
            if(!mSelectable) {
                AppManager.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        clearSelectedModels();
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Always refreshes, since adding or removing the tip shifts every later position by one.
     */
    public void setTip(TipModel tipModel) {
        mTip = tipModel;
        notifyDataSetChanged();
    }

    public boolean hasArchived() {
        return mHasArchived;
    }

    /**
     * Refreshes only on a real change, because the flag adds or removes the show-done row and
     * shifts every position after it.
     */
    public void setHasArchived(boolean hasArchived) {
        if(mHasArchived != hasArchived) {
            mHasArchived = hasArchived;
            notifyDataSetChanged();
        }
    }

    public boolean hasTip() {
        return mTip != null;
    }

    /**
     * Extra rows get fixed ids, 0 for the tip and -1 for the show-done row, and model rows use
     * their model id. Ids therefore stay distinct only while no model has id 0 or -1.
     */
    @Override
    public long getItemId(int position) {
        switch (getItemViewType(position)) {
            case TYPE_TIP:
                return 0L;
            case TYPE_SHOWALL_DONE:
                return -1L;
            default:
                return mModels.get(getTypedPosition(position)).id;
        }
    }

    /**
     * Section title for headers. It is empty for the tip and show-done rows, when section titles
     * are off, for done models, and for lists when lists are shown first. Otherwise it is the
     * sort-based header, falling back to the base class text when that is empty.
     */
    @Override
    protected String getHeaderText(int position) {
        if (getItemViewType(position) != TYPE_TIP && getItemViewType(position) != TYPE_SHOWALL_DONE && mShowSectionTitles &&
                !(mShowListsFirst && mModels.get(getTypedPosition(position)).isList()) && !mModels.get(getTypedPosition(position)).isDone()) {
            String headerText = getSortTypeHeader(position);
            return TextUtils.isEmpty(headerText)
                    ? super.getHeaderText(position) : headerText;
        }
        return "";
    }

    /**
     * Header taken from the sort order alone, ignoring the section-title and lists-first flags.
     */
    private String getSortTypeHeader(int position) {
        String headerText;
        if (getItemViewType(position) != TYPE_TIP && getItemViewType(position) != TYPE_SHOWALL_DONE) {
            ListItemModel model = mModels.get(getTypedPosition(position));
            switch (mSortOrder) {
                case 4:
                    headerText = DateTimeUtils.toNoteDate(model.mUpdatedAt);
                    break;
                case 0:
                    headerText = DateTimeUtils.toNoteDate(model.createdAt);
                    break;
                case 1:
                    // First letter uppercased; for example, a name of milk gives M. Empty names
                    // give an empty header.
                    headerText = TextUtils.isEmpty(model.name) ? "" : model.name.substring(0, 1).toUpperCase();
                    break;
                default:
                    // Search grouping picks one of three labels, checking done first, then list,
                    // then everything else.
                    if(mSortAsSearchResults) {
                        if(model.isDone())
                            headerText = mContext.getString(2131296591).toUpperCase();
                        else if(model.isList())
                            headerText = mContext.getString(2131296593).toUpperCase();
                        else
                            headerText = mContext.getString(2131296592).toUpperCase();
                    }
                    else headerText = "";
            }
        } else
            headerText = "";
        return headerText;
    }

    /**
     * The tip and show-done rows have no header to bind.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder headerViewHolder, int position) {
        if (getItemViewType(position) == TYPE_TIP
                || getItemViewType(position) == TYPE_SHOWALL_DONE) return;

        HeaderViewHolder holder = (HeaderViewHolder) headerViewHolder;
        // Because && binds tighter than ||, this matches position 0, or the boundary where a list
        // is followed by a non-list. Only there do the section-title rules apply; elsewhere the
        // raw sort header is shown.
        if(position == 0 || mModels.get(getTypedPosition(position - 1)).isList()
                && !mModels.get(getTypedPosition(position)).isList()) {
            holder.textView.setText(getHeaderText(position));
        } else
            holder.textView.setText(getSortTypeHeader(position));
    }

    /**
     * Sticky headers always follow the section-title rules of getHeaderText.
     */
    @Override
    public void onBindStickyHeaderViewHolder(RecyclerView.ViewHolder headerViewHolder, int position) {
        if (getItemViewType(position) == TYPE_TIP
                || getItemViewType(position) == TYPE_SHOWALL_DONE) return;

        HeaderViewHolder holder = (HeaderViewHolder) headerViewHolder;
        holder.textView.setText(getHeaderText(position));
    }

    @Override
    protected ListItemModel newAdapterModel() {
        return new ListItemModel();
    }

    /**
     * View types: the tip row, a model row and the show-done button row.
     */
    private static final int TYPE_TIP = 0;
    protected static final int TYPE_ITEM = 1;
    private static final int TYPE_SHOWALL_DONE = 2;

    // Positions include an optional tip row at the top and, when archived items exist,
    // a "show done" row placed before the first done item.
    @Override
    public int getItemViewType(int position) {

        // A tip takes position 0, so later positions move up by one before the model walk.
        if(mTip != null) {
            if(position == 0)
                return TYPE_TIP;
            else
                --position;
        }

        // With archived items, the show-done row sits before the first done model. Example with A
        // and B active, C and D done, and no tip: position 2 sees B active and C done, so it
        // returns the button row; positions 3 and 4 are C and D.
        if(mHasArchived) {
            // Both neighbours exist, and the button row belongs between the last active model and
            // the first done one.
            if(position - 1 > -1 && position - 1 < mModels.size() && position > -1 && position < mModels.size()) {
                if(!mModels.get(position - 1).isDone() && mModels.get(position).isDone())
                    return TYPE_SHOWALL_DONE;
            } else if(position - 1 > -1 && position - 1 < mModels.size()) {// End of list
                if(!mModels.get(position - 1).isDone())
                    return TYPE_SHOWALL_DONE;

                --position;
            } else if(position > -1 && position < mModels.size()){// Start of list
                if(mModels.get(position).isDone())
                    return TYPE_SHOWALL_DONE;
            } else // Empty list
                return TYPE_SHOWALL_DONE;
        }
        // Every fall-through from the archived checks already leaves position below the model
        // count, so only an out-of-range position without the button row reaches the exception.
        if(position < mModels.size())
            return TYPE_ITEM;

        throw new IllegalArgumentException("Can't define position type");
    }

    /**
     * Returns null for the tip and show-done rows and the model for any other row, using the same
     * walk as getTypedPosition. With a tip and no archived flag, position 0 becomes -1 and is
     * caught by the negative check.
     */
    @Override
    public ListItemModel getModel(int position) {
        if(mTip != null)
            --position;

        if(mHasArchived) {
            if (position - 1 > -1 && position - 1 < mModels.size() && position > -1 && position < mModels.size()) {
                if (!mModels.get(position - 1).isDone() && mModels.get(position).isDone())
                    return null;
                // Inside the run of done models, each position is one past its model because the
                // button row comes first; for example, position 3 maps to model 2.
                if (mModels.get(position - 1).isDone() && mModels.get(position).isDone())
                    --position;
            } else if (position - 1 > -1 && position - 1 < mModels.size()) {// End of list
                if (!mModels.get(position - 1).isDone())
                    return null;

                --position;
            } else if (position > -1 && position < mModels.size()) {// Start of list
                if (mModels.get(position).isDone())
                    return null;
            } else // Empty list
                return null;
        }
        if(position < 0)
            return null;

        return super.getModel(position);
    }

    /**
     * Maps an adapter position to an index into mModels. The extra rows also return an index
     * rather than failing: the tip gives 0, and the show-done row gives the index of the first
     * done model, or the model count when the row is at the end. Callers therefore check the view
     * type before indexing.
     */
    protected int getTypedPosition(int position) {
        if(mTip != null) {
            if(position == 0)
                return position;
            else
                --position;
        }
        if(mHasArchived) {
            if(position - 1 > -1 && position - 1 < mModels.size() && position > -1 && position < mModels.size()) {
                if(!mModels.get(position - 1).isDone() && mModels.get(position).isDone())
                    return position;
                if(mModels.get(position - 1).isDone() && mModels.get(position).isDone())
                    --position;
            } else if(position - 1 > -1 && position - 1 < mModels.size()) {// End of list
                if(!mModels.get(position - 1).isDone())
                    return position;

                --position;
            } else if(position > -1 && position < mModels.size()){// Start of list
                if(mModels.get(position).isDone())
                    return position;
            } else // Empty list
                return position;
        }
        if(position < mModels.size())
            return position;

        throw new IllegalArgumentException("Can't define position type");
    }

    /**
     * Model rows use the configured item layout, tip rows use a TipView built in code, and the
     * show-done row uses its own fixed layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_ITEM:
                View view = LayoutInflater.from(mContext).inflate(getItemLayoutRes(viewType), parent, false);
                return new ViewHolder(view);
            case TYPE_TIP:
                TipView tipView = new TipView(mContext);
                return new TipHolder(tipView);
            case TYPE_SHOWALL_DONE:
                view = LayoutInflater.from(mContext).inflate(2130968776, parent, false);
                return new DoneHolder(view);
        }
        throw new IllegalArgumentException("Can't define position type");
    }

    /**
     * Each bind recreates the listeners and resets every view state, because holders are recycled
     * between models.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder genericHolder, int pos) {
        // onShowTip fires each time the tip row is bound, not only the first time it appears.
        if (getItemViewType(pos) == TYPE_TIP) {
            ((TipHolder)genericHolder).bind(mTip, makeTipListener());
            if (mViewListener != null)
                mViewListener.onShowTip(((TipHolder)genericHolder).mTipView);
            return;
        } else if (getItemViewType(pos) == TYPE_SHOWALL_DONE) {
            DoneHolder holder = (DoneHolder)genericHolder;
            // The label reflects the current show-done flag, and a click asks the listener for the
            // opposite state.
            holder.btnShowDone.setText(mContext.getString(mShowDone ? 2131296397 : 2131296407));
            holder.btnShowDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mDoneViewListener != null)
                        mDoneViewListener.onShowDone(!mShowDone);
                }
            });

            return;
        }

        Resources res = mContext.getResources();
        final ViewHolder holder = (ViewHolder)genericHolder;
        final ListItemModel model = mModels.get(getTypedPosition(pos));

        // The title comes from ItemManager.resolveTitle with surrounding whitespace trimmed; it
        // gets colour and strike-through below when the model is done.
        SpannableStringBuilder nameText = new SpannableStringBuilder(Strings.trim(ItemManager.resolveTitle(model.name, model.id)));
        SpannableStringBuilder descText = null;
        Drawable bulletDrawable = null;

        // Description sources in priority order: shared, protected (with a bullet), list counts,
        // and otherwise the task's own child counts, content and attachments.
        if(model.isShared()) {
            descText = ItemUtils.makeSharedDescription(model);
        } else if(model.isProtected()) {
            descText = new SpannableStringBuilder(mContext.getString(2131296585));
            bulletDrawable = res.getDrawable(2130837970);
        } else if(model.isList()) {
            descText = new SpannableStringBuilder(ItemUtils.makeListDescription(model.activeChildCount, model.doneChildCount));
        } else {
            // The child-task summary is used only when there is at least one active or done child.
            if(model.activeChildCount + model.doneChildCount > 0)
                descText = new SpannableStringBuilder(ItemUtils.makeGdlTasksDescription(model));
            // Attachments either supply the whole description or are appended to an existing one.
            if(model.attachCount > 0) {
                if (TextUtils.isEmpty(descText)) {
                    if (!TextUtils.isEmpty(model.content)) {
                        descText = new SpannableStringBuilder(model.content, 0, model.content.length());
                    } else {
                        if (model.attachCount == 1) {
                            descText = new SpannableStringBuilder(AttachmentHelper.makeDescription(0L, 100, model.attachType, model.attachName));
                        } else {
                            // With several attachments and no content, the first is described by
                            // type and a plural for the rest is appended; for example, 3
                            // attachments give a type label plus a count of 2.
                            descText = new SpannableStringBuilder(AttachmentHelper.makeDescription(0L, 100, model.attachType))
                                    .append(" ")
                                    .append(res.getString(2131296349))
                                    .append(" ")
                                    .append(res.getQuantityString(2131623936,
                                            model.attachCount - 1, model.attachCount - 1));
                        }
                    }
                } else {
                    // An existing child summary gets the full attachment count appended, for
                    // example 3 rather than 2.
                    descText.append(" ")
                            .append(res.getString(2131296348))
                            .append(" ")
                            .append(res.getQuantityString(2131623936,
                                    model.attachCount, model.attachCount));
                }
            }
            // Keeps the task description non-null for the append and insert calls below.
            if (TextUtils.isEmpty(descText))
                descText = new SpannableStringBuilder("");
            // Done tasks get a bullet here; shared and list models get none.
            if(model.isDone()) {
                bulletDrawable = res.getDrawable(2130837962);
            }

        }

        // Applies to every done model, including lists and shared ones.
        if(model.isDone()) {
            nameText.setSpan(new ForegroundColorSpan(res.getColor(2131689616)), 0, nameText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            Strings.doStrikeText(nameText);
        }

        // The bullet is drawn by an ImageSpan over the first of two inserted spaces, so the second
        // space becomes a gap before the text. It goes into the description, or into the title
        // when the description is empty.
        if (bulletDrawable != null) {
            bulletDrawable.setBounds(0, 0, bulletDrawable.getIntrinsicWidth(), bulletDrawable.getIntrinsicHeight());
            if (!TextUtils.isEmpty(descText)) {
                descText.insert(0, "  ");
                descText.setSpan(new ImageSpan(bulletDrawable, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                nameText.insert(0, "  ");
                nameText.setSpan(new ImageSpan(bulletDrawable, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else if (TextUtils.isEmpty(descText)) {
            // Without a bullet, an empty description is filled with the creation time.
            descText.append(DateTimeUtils.createdAtTime(model.createdAt));
        }

        holder.nameView.setText(nameText);
        holder.contentView.setText(descText);
        Views.setVisible(holder.contentView, !TextUtils.isEmpty(descText));
        // The divider always shows in undecorated lists. When decorated, it shows only between two
        // rows with the same header id, so it is hidden on the last row and before a new section.
        Views.setVisible(holder.dividerView, !mDecorated || pos < getItemCount() - 1 && getHeaderId(pos) == getHeaderId(pos + 1));

        // Selection state is read from mSelectedModels by id, so it survives recycling;
        // preview.display(model) runs only for unselected rows.
        if(mSelectedModels.containsKey(model.id)) {
            holder.preview.setSelected(true);
            holder.listItemView.setSelected(true);
            holder.listItemView.setBackgroundDrawable(mContext.getResources().getDrawable(2130837957));
        } else {
            holder.preview.setSelected(false);
            holder.listItemView.setSelected(false);
            holder.listItemView.setBackgroundDrawable(Views.resolveDrawable(mContext, R.attr.selectableItemBackground));
            holder.preview.display(model);
        }

        // One listener serves the preview, the row, the context menu and the share controls,
        // branching on selection mode and the clicked view's id.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing without a view listener or for a model whose id is not
                // positive.
                if(mViewListener != null && model.id > 0) {
                    // In selection mode, any of these views toggles the model's selection and
                    // updates the background and preview animation directly instead of rebinding.
                    if(mSelectable) {
                        boolean selected = mSelectedModels.containsKey(model.id);
                        if(!selected) {
                            holder.preview.animateSelection(true);
                            holder.listItemView.setBackgroundDrawable(mContext.getResources().getDrawable(2130837957));
                            mSelectedModels.put(model.id, model);
                        } else {
                            holder.preview.animateSelection(false);
                            holder.listItemView.setBackgroundDrawable(Views.resolveDrawable(mContext, R.attr.selectableItemBackground));
                            mSelectedModels.remove(model.id);
                        }
                        // Leaves selection mode when the last model is deselected, which posts the
                        // clear and refresh.
                        setSelectable(!mSelectedModels.isEmpty());
                        if(mEditViewListener != null)
                            mEditViewListener.onPreviewClick(v, model, !selected);
                    } else {
                        switch (v.getId()) {
                            case R.id.listitem_preview:
                                // A preview click enters selection mode unless the context menu is
                                // disabled, then replays itself as a row click. With selection on,
                                // that selects this model; otherwise it opens the model through
                                // onModelClick.
                                mSelectable = !isDisableContextMenu();
                                onClick(holder.listItemView);
                                break;
                            case R.id.listitem_over:
                                mViewListener.onModelClick(model);
                                break;
                            case R.id.listitem_context:
                                mViewListener.onContextClick((ContextMenuView) v, model);
                                break;
                            case R.id.listitem_shared_accept:
                                mViewListener.onAcceptCollaboration(model);
                                break;
                            case R.id.listitem_shared_reject:
                                mViewListener.onRejectCollaboration(model);
                                break;
                            case R.id.listitem_shared_comment_send:
                                ((CommentView) v).showComment(model.mShareComment);
                                break;
                        }
                    }
                }
            }
        };

        holder.preview.setOnClickListener(listener);
        holder.listItemView.setOnClickListener(listener);
        holder.contextView.setOnClickListener(listener);
        // The context menu shows unless it is disabled; the accept and reject branch below may
        // hide it again.
        Views.setVisible(holder.contextView, !isDisableContextMenu());

        // Pending shared invitations replace the context menu with accept, reject and a comment
        // button, and the comment button shows only when a share comment exists.
        if(isNotAcceptedYet(model)) {
            Views.show(holder.shareGroup);
            Views.gone(holder.contextView);
            holder.commentView.setOnClickListener(listener);
            Views.setVisible(holder.commentView, !TextUtils.isEmpty(model.mShareComment));
            holder.acceptView.setOnClickListener(listener);

            holder.rejectView.setOnClickListener(listener);
        } else {
            Views.gone(holder.shareGroup);
        }

        // dotSmartMove is optional in the layout, so it may be null.
        if(holder.dotSmartMove != null)
            Views.setVisible(holder.dotSmartMove, mShowSuggestions && model.showSuggestions());
        // Written back to the model on every bind, so the model carries the adapter's current
        // suggestion flag.
        model.showSuggestion = mShowSuggestions;
        applyBackground(holder, pos);
    }

    /**
     * Only on tablets: gives each model row one of four backgrounds, depending on whether it is
     * first, last, both or neither in its group. A group is a run of rows with the same section
     * title.
     */
    private void applyBackground(RecyclerView.ViewHolder holder, final int pos) {
        if(SystemUtils.isTablet()) {
            int typedPos = getTypedPosition(pos);
            boolean isFirst = false;
            boolean isLast = false;
            String groupTitle = getHeaderText(pos);

            // A row is first when it holds the first model, or when the previous row has a
            // different non-empty title; an empty previous title does not start a group.
            int prevPos = typedPos - 1;
            if (prevPos < 0)
                isFirst = true;
            else {
                String prevGroupTitle = getHeaderText(pos - 1);
                if (!TextUtils.isEmpty(prevGroupTitle) && !prevGroupTitle.equals(groupTitle)) {
                    isFirst = true;
                }
            }

            // A row is last when it holds the final model, or when the next row's title is
            // non-empty and different.
            if (getTypedPosition(pos) < mModels.size() - 1) {
                String nextGroupTitle = getHeaderText(pos + 1);
                if (!TextUtils.isEmpty(nextGroupTitle) && !nextGroupTitle.equals(groupTitle)) {
                    isLast = true;
                }
            } else
                isLast = true;

            if (isFirst) {
                if (isLast)
                    holder.itemView.setBackgroundResource(2130837598);
                else
                    holder.itemView.setBackgroundResource(2130837601);
            } else {
                if (isLast)
                    holder.itemView.setBackgroundResource(2130837599);
                else
                    holder.itemView.setBackgroundResource(2130837600);
            }
        }
    }

    /**
     * Forwards a tip close to the view listener, passing the tip that is current at click time.
     */
    private TipView.ViewListener makeTipListener() {
        return new TipView.ViewListener() {
            @Override
            public void onClose() {
                if(mViewListener != null)
                    mViewListener.onCloseTip(mTip);
            }
        };
    }

    /**
     * Counts the models, plus one for a tip, plus one for the show-done row, which is added only
     * when archived items exist and the list is not empty. Example: 4 models with a tip and
     * archived items give 6.
     */
    @Override
    public int getItemCount() {
        int size = mModels.size();
        return size + (mTip == null ? 0 : 1) +
                (!mHasArchived || mModels.isEmpty() ? 0 : 1);
    }

    /**
     * With showDone, the model stays in the list: its done flag and archive time are set, then a
     * resort moves it into or out of the done run. Without showDone, marking it done removes it
     * and unmarking reinserts it at position. The work runs on subscribe, once per subscription.
     */
    public Observable<Void> doneObservable(final ListItemModel model, final boolean done, final boolean showDone, final int position) {
        if(showDone)
            return Observable.create(new Observable.OnSubscribe<Void>() {
                @Override
                public void call(Subscriber<? super Void> subscriber) {
                    model.done = done;
                    model.archiveAt = DateTime.now().getMillis();
                    // A model that is not in the list is still updated, but nothing is resorted;
                    // the subscriber always gets one null and then completion.
                    int modelPos = mModels.indexOf(model);
                    if (modelPos >= 0) {
                        sortInternal();
                        notifyDataSetChanged();
                    }
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                }
            });
        else {
            if(done)
                return deleteObservable(model);
            return restoreObservable(model, position);
        }
    }

    /**
     * Inserts at index and then resorts, so the final place follows the sort order rather than
     * index. An index above the model count is skipped and one equal to it appends; the subscriber
     * gets one null either way.
     */
    public Observable<Void> restoreObservable(final ListItemModel model, final int index) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                if(index <= mModels.size()) {
                    mModels.add(index, model);
                    sortInternal();
                    notifyDataSetChanged();
                }
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Removes the model if present; no resort is needed because removal keeps the order.
     */
    public Observable<Void> deleteObservable(final ListItemModel model) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                int modelPos = mModels.indexOf(model);
                if (modelPos >= 0) {
                    mModels.remove(model);
                    notifyDataSetChanged();
                }
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Replaces toModel and fromModel with one new model named after toModel, placed at the smaller
     * of their former indexes, or appended when neither is present.
     */
    public Observable<ListItemModel> joinObservable(final ListItemModel toModel, final ListItemModel fromModel) {
        return Observable.create(new Observable.OnSubscribe<ListItemModel>() {
            @Override
            public void call(Subscriber<? super ListItemModel> subscriber) {
                int newIndex = mModels.size();
                // newIndex keeps the smallest original index, since removing toModel first shifts
                // fromModel down only when fromModel came after it. Example: toModel at 2 and
                // fromModel at 5 give 2, and toModel at 5 with fromModel at 2 also give 2.
                for (ListItemModel model : Arrays.asList(toModel, fromModel)) {
                    int modelPos = mModels.indexOf(model);
                    if (modelPos >= 0) {
                        mModels.remove(model);
                        if (newIndex > modelPos)
                            newIndex = modelPos;
                    }
                }

                // The new model is not resorted. It gets type 1, the default colour and the
                // current time as its creation time, and is emitted to the subscriber.
                ListItemModel newModel = new ListItemModel();
                newModel.name = toModel.name;
                newModel.type = 1;
                newModel.color = ItemManager.getDefaultColor();
                newModel.createdAt = GregorianCalendar.getInstance().getTimeInMillis();
                mModels.add(newIndex, newModel);
                notifyDataSetChanged();
                subscriber.onNext(newModel);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * True only when accept and reject are enabled, the model has collaborators, belongs to
     * another profile, has share status 0 and is not a company list item.
     */
    private boolean isNotAcceptedYet(ListItemModel model) {
        return mShowAcceptReject && !TextUtils.isEmpty(model.collaborators) && getMyProfileId() != model.ownerId
                && model.mShareStatus == 0 && !model.isCompanyListItem();
    }

    public int getSortOrder() {
        return mSortOrder;
    }

    public boolean isShowDone() {
        return mShowDone;
    }

    public boolean isListsFirst() {
        return mShowListsFirst;
    }

    public boolean isShowSectionTitles() {
        return mShowSectionTitles;
    }

    /**
     * Holds the views ButterKnife binds from the item layout; dotSmartMove is optional and every
     * other view must exist.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View listItemUnderView;
        public View listItemView;
        public Preview preview;
        public TextView nameView;
        public TextView contentView;
        public ContextMenuView contextView;
        public View shareGroup;
        public CommentView commentView;
        public View acceptView;
        public View rejectView;
        public View dividerView;
        public ImageView dotSmartMove;
        private ViewHolder mDraggedOn;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }

        public ViewHolder getDraggedOn() {
            return mDraggedOn;
        }

        public void setDraggedOn(ViewHolder draggedOn) {
            mDraggedOn = draggedOn;
        }
    }

    public static class DoneHolder extends RecyclerView.ViewHolder{
        public Button btnShowDone;

        public DoneHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }

    public static class TipHolder extends RecyclerView.ViewHolder {
        private TipView mTipView;

        /**
         * The item view must be a TipView, as created in onCreateViewHolder.
         */
        public TipHolder(View itemView) {
            super(itemView);
            mTipView = (TipView) itemView;
        }

        /**
         * Sets the listener before the text and title, since the same TipView may be rebound with
         * a different tip.
         */
        public void bind(TipModel tipModel, TipView.ViewListener listener) {
            mTipView.setListener(listener);
            mTipView.setText(tipModel.getText(), tipModel.getColorContent());
            mTipView.setTitle(tipModel.getTitle(), tipModel.getColorHeaderText(), tipModel.getColorHeader());
        }
    }

    /**
     * Guava's Iterables.find throws NoSuchElementException when no model has the id, rather than
     * returning null.
     */
    public ListItemModel getModelById(final long id) {
        return Iterables.find(mModels, new Predicate<ListItemModel>() {
            @Override
            public boolean apply(ListItemModel input) {
                return input.id == id;
            }
        });
    }

    /**
     * Returns the index by equals, skipping null entries, or -1 when absent. Unlike
     * getTypedPosition, this is a model index, not an adapter position.
     */
    public int getPosition(ListItemModel model) {
        int i = 0;
        for (ListItemModel item : mModels) {
            if(item != null && item.equals(model)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * Puts all active models before all done ones, which the position mapping depends on. Done
     * models go newest update first. Active models put lists first when that flag is set, then
     * follow the sort order.
     */
    private void sortInternal() {
        Collections.sort(mModels, new Comparator<ListItemModel>() {
            @Override
            public int compare(ListItemModel lhs, ListItemModel rhs) {
                // Starting at -1 makes an active lhs sort before a done rhs without a separate
                // branch.
                int value = -1;

                if (lhs.isDone()) {
                    if (!rhs.isDone()) value = 1;
                    else value = Longs.compare(rhs.mUpdatedAt, lhs.mUpdatedAt);
                } else if (!rhs.isDone()) {
                    // Lists-first returns early, so the sort order is never consulted between a
                    // list and a non-list.
                    if (mShowListsFirst) {
                        if (lhs.isList()) {
                            if (!rhs.isList())
                                return -1;
                        } else if (rhs.isList())
                            return 1;
                    }
                    // Orders 0 and 4 sort newest first by creation or update time, and 1 sorts
                    // names A to Z ignoring case. Other orders compare equal, and because
                    // Collections.sort is stable those models keep their existing order.
                    switch (getSortOrder()) {
                        case 0:
                            value = Longs.compare(rhs.createdAt, lhs.createdAt);
                            break;
                        case 4:
                            value = Longs.compare(rhs.mUpdatedAt, lhs.mUpdatedAt);
                            break;
                        case 1:
                            value = lhs.name.compareToIgnoreCase(rhs.name);
                            break;
                        default:
                            value = 0;
                            break;
                    }
                }
                return value;
            }
        });
    }
}
