/*
 * Shows a home screen of groups, each expanding into item rows, on top of an expandable recycler
 * adapter that keeps a flat list of parent and child wrappers. Group contents change through
 * swapCursor or through the done, delete, restore and join observables. Each of these edits a
 * group under mLock and then calls notifyParentDataSetChanged, so the flat list is rebuilt. Three
 * holders draw the rows: GroupViewHolder for headers, ItemViewHolder for items, and DoneViewHolder
 * for a show-done toggle row, which getChildViewType marks with view type 2. Item clicks go to the
 * ViewListener set from outside.
 */
package com.symezo.android.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bignerdranch.expandablerecyclerview.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.ParentViewHolder;
import com.bignerdranch.expandablerecyclerview.model.ExpandableWrapper;
import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.managers.ItemManager;
import com.symezo.android.ui.models.ListGroupViewModel;
import com.symezo.android.ui.models.ListItemModel;
import com.symezo.android.ui.views.CommentView;
import com.symezo.android.ui.views.ContextMenuView;
import com.symezo.android.ui.views.Preview;
import com.symezo.android.utils.DateTimeUtils;
import com.symezo.android.utils.ItemUtils;
import com.symezo.android.utils.Strings;
import com.symezo.android.utils.Views;
import com.symezo.android.utils.attachments.AttachmentHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class HomeScreenListItemAdapter extends ExpandableRecyclerAdapter<ListGroupViewModel, ListItemModel, HomeScreenListItemAdapter.GroupViewHolder, ChildViewHolder> {
    /**
     * Guards the group edits made by swapCursor and the Internal methods, together with the notify
     * that follows each edit, so these run one at a time.
     */
    private final Object mLock = new Object();

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Receives item clicks and accept or reject actions. While it is null, ItemViewHolder's click
     * handler returns without doing anything.
     */
    private ListItemAdapter.ViewListener mViewListener;

    /**
     * The given list becomes the adapter's group list. The inflater is built once here and reused
     * by both onCreate methods.
     */
    public HomeScreenListItemAdapter(Context context, List<ListGroupViewModel> list) {
        super(list);

        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public GroupViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup, int viewType) {
        // Group headers have a single layout, so viewType is ignored here.
        return new GroupViewHolder(mLayoutInflater.inflate(2130968718, parentViewGroup, false));
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup childViewGroup, int viewType) {
        // Type 2 is the show-done row chosen by getChildViewType; any other child type gets the
        // ordinary item row.
        return viewType == 2 ?
                new DoneViewHolder(mLayoutInflater.inflate(R.layout.item_home_show_done, childViewGroup, false)) :
                new ItemViewHolder(mLayoutInflater.inflate(R.layout.item_home_list_row, childViewGroup, false));
    }

    @Override
    public void onBindParentViewHolder(GroupViewHolder parentViewHolder, int position, ListGroupViewModel parent) {
        parentViewHolder.bind(parent);
    }

    @Override
    public void onBindChildViewHolder(ChildViewHolder childViewHolder, int parentPosition, int childPosition, ListItemModel child) {
        // The group is looked up by its index in the group list, for both its show-done state and
        // its child count.
        ListGroupViewModel parent = getParentList().get(parentPosition);
        // A show-done model gets the toggle row bound to its group. Any other model is an item,
        // counted as last only at the final child index. The size includes a show-done entry, so
        // with 3 children where the third is that entry, only index 2 is last and the item at
        // index 1 still shows its divider.
        if (child.isShowDoneModel())
            ((DoneViewHolder)childViewHolder).bind(parent);
        else
            ((ItemViewHolder)childViewHolder).bind(child, childPosition == parent.getChildList().size() - 1);
    }

    @Override
    public int getChildViewType(int parentPosition, int childPosition) {
        ListGroupViewModel parent = getParent(parentPosition);
        // Returns 2 for show-done entries, the same constant that onCreateChildViewHolder and
        // isDoneViewType test, so all three must change together. An out-of-range parent falls
        // back to the base type.
        return parent != null && parent.getChildList().get(childPosition).isShowDoneModel() ? 2 :
                super.getChildViewType(parentPosition, childPosition);
    }

    public void setViewListener(ListItemAdapter.ViewListener viewListener) {
        mViewListener = viewListener;
    }

    @Override
    public long getItemId(int position) {
        // Positions are flat adapter positions. A header returns its group id and an item returns
        // its model id.
        ExpandableWrapper<ListGroupViewModel, ListItemModel> item = mFlatItemList.get(position);
        return item.isParent() ? item.getParent().getId() : item.getChild().id;
    }

    public ListItemModel getModel(int position) {
        ListItemModel model = null;
        // Positions outside the flat list, or pointing at a group header, give null instead of
        // throwing.
        if (position >= 0 && position < getItemCount()) {
            ExpandableWrapper<ListGroupViewModel, ListItemModel> item = mFlatItemList.get(position);
            if (!item.isParent())
                model = item.getChild();
        }
        return model;
    }

    public ListGroupViewModel getGroupModel(int position) {
        ListGroupViewModel model = null;
        // Mirrors getModel: null for out-of-range positions and for item rows.
        if (position >= 0 && position < getItemCount()) {
            ExpandableWrapper<ListGroupViewModel, ListItemModel> item = mFlatItemList.get(position);
            if (item.isParent())
                model = item.getParent();
        }
        return model;
    }

    /**
     * Nothing changes until subscription. Each subscribe marks the model done or not done, emits
     * one null and completes, all on the subscribing thread.
     */
    public Observable<Void> doneObservable(final ListItemModel model, final boolean done) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                doneInternal(model, done);
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Same cold pattern as doneObservable: the removal runs once per subscription.
     */
    public Observable<Void> deleteObservable(final ListItemModel model) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                deleteInternal(model);
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * parentPosition indexes the group list, not the flat list. If it is out of range nothing is
     * added, but the observable still emits and completes.
     */
    public Observable<Void> restoreObservable(final ListItemModel model, final int parentPosition) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                restoreInternal(parentPosition, model);
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * The merged result replaces to in its group and from is dropped from its own group; see
     * joinInternal.
     */
    public Observable<Void> joinObservable(final ListItemModel to, final ListItemModel from) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                joinInternal(to, from);
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * A drag between items needs both to be found in the flat list, the source group to allow
     * dragging out, the target group to allow dropping in, and neither item to be done.
     */
    public boolean canDrag(ListItemModel from, ListItemModel to) {
        ListGroupViewModel parentFrom = getParent(from);
        ListGroupViewModel parentTo = getParent(to);
        return parentFrom != null && parentTo != null && parentFrom.canDragFrom() && parentTo.canDragTo() &&
                !from.isDone() && !to.isDone();
    }

    /**
     * For a drop onto a group header, the same checks apply, with the target group given directly
     * and only the dragged item tested for done.
     */
    public boolean canDrag(ListItemModel from, ListGroupViewModel to) {
        ListGroupViewModel parentFrom = getParent(from);
        return parentFrom != null && to != null && parentFrom.canDragFrom() && to.canDragTo() &&
                !from.isDone();
    }

    private boolean isNotAcceptedYet(ListItemModel model) {
        return model.isNotAcceptedYet();
    }

    /**
     * Linear scan over the flat list matching child ids, so it finds only items present there.
     * Headers are skipped even if their id matches.
     */
    public ListItemModel getModelById(long id) {
        for (ExpandableWrapper<ListGroupViewModel, ListItemModel> item : mFlatItemList) {
            if (!item.isParent() && item.getChild().id == id)
                return item.getChild();
        }
        return null;
    }

    public boolean isGroup(int position) {
        // Asks the base adapter for the view type at this flat position and tests whether it is
        // the header type.
        return isParentViewType(getItemViewType(position));
    }

    public boolean isDoneViewType(int viewType) {
        return viewType == 2;
    }

    /**
     * Only the group whose id matches is refilled. A null, closed or empty cursor leaves that
     * group empty. Every row is read, also of a cursor read before (a loader hands its cursor again
     * when its screen starts again), and the cursor is not closed here.
     */
    public synchronized void swapCursor(Cursor cursor, long parentId) {
        // If several groups share parentId, each is refilled and the cursor is rewound for each.
        // Rows are read into a new list before mLock is taken, so the lock is held only for the
        // swap and the notify.
        List<ListGroupViewModel> parentList = getParentList();
        for (int i = 0; i < parentList.size(); i++) {
            ListGroupViewModel parent = parentList.get(i);
            if (parent.getId() == parentId) {
                Collection<ListItemModel> models = new ArrayList<>();
                if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
                    cursor.moveToPosition(-1);
                    while (cursor.moveToNext()) {
                        ListItemModel model = new ListItemModel();
                        model.read(cursor);
                        models.add(model);
                    }
                }
                // Clearing and refilling under the lock keeps the observables from editing this
                // group between the clear and the addAll.
                synchronized (mLock) {
                    parent.clear();
                    parent.addAll(models);
                    notifyParentDataSetChanged(true);
                }
            }
        }
    }

    /**
     * Index into the group list; -1 or anything past the end returns null, which restoreInternal
     * and getChildViewType rely on.
     */
    private ListGroupViewModel getParent(int position) {
        return position < getParentList().size() && position > -1 ? getParentList().get(position) : null;
    }

    /**
     * Walks the flat list remembering the last header passed, so a child belongs to the nearest
     * header above it. For a flat list [G1, a, b, G2, c], asking for c returns G2. Items match by
     * id, and a model not in the flat list yields null.
     */
    public ListGroupViewModel getParent(ListItemModel model) {
        ListGroupViewModel tempParent = null;
        for (int i = 0; i < mFlatItemList.size(); i++) {
            ExpandableWrapper<ListGroupViewModel, ListItemModel> item = mFlatItemList.get(i);
            if (item.isParent())
                tempParent = item.getParent();
            else {
                if (item.getChild().id == model.id) {
                    return tempParent;
                }
            }
        }
        return null;
    }

    /**
     * Unlike getParent, this matches by equals rather than by id. It returns the flat position, or
     * -1.
     */
    public int getPosition(ListItemModel child) {
        int i = 0;
        for (ExpandableWrapper<ListGroupViewModel, ListItemModel> item : mFlatItemList) {
            if (!item.isParent() && item.getChild() != null && item.getChild().equals(child))
                return i;
            i++;
        }
        return -1;
    }

    public int getParentPosition(ListGroupViewModel parent) {
        return getParentList().indexOf(parent);
    }

    /**
     * Position within the group's own child list, matched by equals; -1 when absent.
     */
    private int getChildPosition(ListGroupViewModel parent, ListItemModel child) {
        return parent.getChildList().indexOf(child);
    }

    private void doneInternal(ListItemModel model, boolean done) {
        synchronized (mLock) {
            ListGroupViewModel parent = getParent(model);
            if (parent != null) {
                int parentPosition = getParentPosition(parent);
                // getParent matched by id, but indexOf uses equals, so the change is made only
                // when the passed model also equals an entry of the group.
                int fromChildPosition = getChildPosition(parent, model);

                if (parentPosition >= 0 && fromChildPosition >= 0) {
                    parent.done(model, done);
                    notifyParentDataSetChanged(true);
                }
            }
        }
    }

    private void deleteInternal(ListItemModel model) {
        synchronized (mLock) {
            ListGroupViewModel parent = getParent(model);
            if (parent != null) {
                int parentIndex = getParentPosition(parent);
                // Same two-step check as doneInternal: an id lookup in the flat list, then an
                // equals lookup in the group, before anything is removed.
                int childIndex = getChildPosition(parent, model);

                if (parentIndex >= 0 && childIndex >= 0) {
                    parent.remove(model);
                    notifyParentDataSetChanged(true);
                }
            }
        }
    }

    private void restoreInternal(int parentPosition, ListItemModel model) {
        synchronized (mLock) {
            // Unlike deleteInternal, the group is found by index in the group list, so no existing
            // flat-list row is needed.
            ListGroupViewModel parent = getParent(parentPosition);
            if (parent != null) {
                parent.add(model);
                notifyParentDataSetChanged(true);
            }
        }
    }

    private void joinInternal(ListItemModel to, ListItemModel from) {
        synchronized (mLock) {
            ListGroupViewModel toParent = getParent(to);
            ListGroupViewModel fromParent = getParent(from);
            // Both items must be found in the flat list. Otherwise nothing is merged, but the
            // notify below still runs.
            if (toParent != null && fromParent != null) {
                // create merged item
                ListItemModel model = new ListItemModel();
                // The merged model keeps only to's name and is new otherwise: type 1, the default
                // color, and created and updated times both set to now. Its id is left at its
                // default.
                model.name = to.name;
                model.type = 1;
                model.color = ItemManager.getDefaultColor();
                model.createdAt = GregorianCalendar.getInstance().getTimeInMillis();
                model.mUpdatedAt = model.createdAt;

                // Replace runs before remove, so when both items share a group the merged model
                // takes to's slot and then from is taken out.
                toParent.replace(to, model);
                fromParent.remove(from);
            }
            notifyParentDataSetChanged(true);
        }
    }

    public void expandNotAccepted() {
        for (ListGroupViewModel model : getParentList()) {
            // Inbox groups are never expanded here, which matches GroupViewHolder disabling
            // expansion for them.
            if (!model.isInbox() && model.hasNotAccepted())
                expandParent(getParentPosition(model));
        }
    }

    @Override
    protected void parentExpandedFromViewHolder(int flatParentPosition) {
        // A holder without an adapter position reports NO_POSITION. Such clicks are dropped
        // instead of reaching the base class with -1.
        if (flatParentPosition != RecyclerView.NO_POSITION)
            super.parentExpandedFromViewHolder(flatParentPosition);
    }

    @Override
    protected void parentCollapsedFromViewHolder(int flatParentPosition) {
        // Same guard, for collapse.
        if (flatParentPosition != RecyclerView.NO_POSITION)
            super.parentCollapsedFromViewHolder(flatParentPosition);
    }

    class DoneViewHolder extends ChildViewHolder {
        Button mShowDoneBtn;

        DoneViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }

        /**
         * The button text and the row background both follow the group's show-done flag. A click
         * flips the flag and notifies so the group's rows are rebuilt. The listener is replaced on
         * each bind, so it refers to the group bound last.
         */
        void bind(final ListGroupViewModel parent) {
            // show done button
            mShowDoneBtn.setText(AppManager.getString(parent.isShowDone() ? 2131296397 : 2131296407));
            mShowDoneBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    parent.setShowDone(!parent.isShowDone());
                    notifyParentDataSetChanged(true);
                }
            });
            itemView.setBackgroundResource(parent.isShowDone() ? android.R.color.white : 2130837605);
        }
    }

    public class GroupViewHolder extends ParentViewHolder {
        TextView mTitleTextView;
        TextView mCountTextView;
        ImageButton mExpandButton;

        /**
         * The group from the last bind. updateBackground reads its tint, so bind must run before
         * any expansion toggle.
         */
        private ListGroupViewModel mModel;

        GroupViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }

        void bind(ListGroupViewModel model) {
            mModel = model;
            boolean hasItems = model.getCount() > 0;
            // Expansion is offered only for non-inbox groups with at least one item. Otherwise the
            // header and the arrow are disabled, so tapping them does nothing.
            final boolean expansionEnabled = !model.isInbox() && hasItems;
            // set default background tint
            Views.applyTint(model.resolveBackgroundTint(), itemView.getBackground());

            // The holder itself is the click listener for both the header and the arrow.
            itemView.setOnClickListener(this);
            itemView.setEnabled(expansionEnabled);
            // set name and icon
            mTitleTextView.setText(model.getName());
            mTitleTextView.setCompoundDrawablesWithIntrinsicBounds(model.resolveIcon(), 0, 0, 0);
            // set count of view
            mCountTextView.setText(String.valueOf(model.getCount()));
            // set expander arrow
            Views.applyTint(android.R.color.white, mExpandButton.getDrawable());
            mExpandButton.setOnClickListener(this);
            mExpandButton.setEnabled(expansionEnabled);
            // The inbox arrow is made fully transparent rather than removed, so the header keeps
            // its layout.
            mExpandButton.setAlpha(model.isInbox() ? 0.0f : 1.0f);
            // The arrow is rotated 180 degrees while the group is expanded and has items. An empty
            // group shows the 0-degree arrow even when isExpanded() is true.
            mExpandButton.setRotation(isExpanded() && hasItems ? 180 : 0);
            // set selector drawable
            updateBackground(isExpanded() && hasItems);
        }

        @Override
        public void onExpansionToggled(boolean expanded) {
            // The arrow and background take the opposite of the flag. A true flag gives the look
            // bind uses for a collapsed group: rotation 0 and updateBackground(false).
            super.onExpansionToggled(expanded);
            mExpandButton.animate().rotation(expanded ? 0 : 180);
            updateBackground(!expanded);
        }

        private void updateBackground(boolean expanded) {
            // The new resource yields a fresh drawable, so the group's tint is applied to it
            // again.
            itemView.setBackgroundResource(expanded ? 2130837606 : 2130837603);
            Views.applyTint(mModel.resolveBackgroundTint(), itemView.getBackground());
        }
    }

    public class ItemViewHolder extends ChildViewHolder {
        View mListItemUnderView;
        View mListItemView;
        Preview mPreview;
        TextView mNameView;
        TextView mContentView;
        ContextMenuView mContextView;
        View mShareGroup;
        CommentView mCommentView;
        View mAcceptView;
        View mRejectView;
        View mDividerView;
        ImageView mDotSmartMove;

        /**
         * Set and read only through the accessors below; bind leaves it unchanged.
         */
        private RecyclerView.ViewHolder mDraggedOn;

        ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }

        public RecyclerView.ViewHolder getDraggedOn() {
            return mDraggedOn;
        }

        public void setDraggedOn(RecyclerView.ViewHolder draggedOn) {
            mDraggedOn = draggedOn;
        }

        /**
         * Builds a name line and a content line from the model, with an optional indicator image
         * placed at the start of whichever line has text. lastItem hides the divider.
         */
        public void bind(final ListItemModel model, boolean lastItem) {
            SpannableStringBuilder content = null;
            final Drawable indicator;
            // trim names
            SpannableStringBuilder name = new SpannableStringBuilder(Strings.trim(ItemManager.resolveTitle(model.name, model.id)));
            // Exactly one branch picks the content and indicator, tested in order: shared, then
            // protected, then list, then plain item. A shared protected item is therefore
            // described as shared.
            if (model.isShared()) { // Shared
                content = ItemUtils.makeSharedDescription(model);
                indicator = null;
            } else if (model.isProtected()) { // Private
                content = new SpannableStringBuilder(mContext.getString(2131296585));
                indicator = AppManager.getDrawable(2130837970);
            } else if (model.isList()) { // List
                content = new SpannableStringBuilder(ItemUtils.makeListDescription(model.activeChildCount, model.doneChildCount));
                indicator = null;
            } else { // Item
                if (model.activeChildCount + model.doneChildCount > 0) { // show tasks count
                    content = new SpannableStringBuilder(ItemUtils.makeGdlTasksDescription(model));
                }
                // With no task count, a non-empty body is shown and no count is added. Without a
                // body, one attachment gets its own description, and several get the first one's
                // description plus a count of the rest: 3 attachments give the first's
                // description, then a count of 2. When a task count exists, the full count of 3 is
                // appended to it instead.
                if (model.attachCount > 0) { // attach description
                    if (TextUtils.isEmpty(content)) { // empty content
                        if (!TextUtils.isEmpty(model.content)) { // show body
                            content = new SpannableStringBuilder(model.content, 0, model.content.length());
                        } else if (model.attachCount == 1) { // only one attachItem
                            content = new SpannableStringBuilder(AttachmentHelper.makeDescription(0, 100, model.attachType, model.attachName));
                        } else { // multiple attachments
                            content = new SpannableStringBuilder(AttachmentHelper.makeDescription(0, 100, model.attachType))
                                    .append(" ").append(mContext.getString(2131296349)).append(" ")
                                    .append(AppManager.getQuantityString(2131623936, model.attachCount - 1, model.attachCount - 1));
                        }
                    } else {
                        content.append(" ").append(AppManager.getString(2131296348)).append(" ")
                                .append(AppManager.getQuantityString(2131623936, model.attachCount, model.attachCount));
                    }
                }
                // Plain items always leave this branch with a non-null builder, even when it is
                // empty.
                if (TextUtils.isEmpty(content)) { // still empty whatever we do
                    content = new SpannableStringBuilder("");
                }
                // Plain items get an indicator only when done, protected items always get one, and
                // shared and list items never do.
                indicator = model.isDone() ? AppManager.getDrawable(2130837962) : null;
            }
            // wrap content into done style
            if (model.isDone()) {
                // make colored text
                name.setSpan(new ForegroundColorSpan(AppManager.getColor(2131689616)), 0, name.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                // make strike text
                Strings.doStrikeText(name);
            }
            // draw indicator possibilities
            if (indicator != null) { // add indicator sign
                // Bounds must be set before the drawable goes into an ImageSpan, which sizes and
                // draws it from those bounds.
                indicator.setBounds(0, 0, indicator.getIntrinsicWidth(), indicator.getIntrinsicHeight());
                if (!TextUtils.isEmpty(content)) {
                    // Two spaces are inserted and the first becomes the image, leaving one space
                    // between image and text. The indicator goes on the content line when it has
                    // text, otherwise on the name line.
                    content.insert(0, "  ");
                    content.setSpan(new ImageSpan(indicator, DynamicDrawableSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    name.insert(0, "  ");
                    name.setSpan(new ImageSpan(indicator, DynamicDrawableSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                // With no indicator and no content, the creation time fills the content line.
                if (TextUtils.isEmpty(content)) { // use created at
                    content.append(DateTimeUtils.createdAtTime(model.createdAt));
                }
            }

            mNameView.setText(name);
            mContentView.setText(content);
            // set visibility of second line
            Views.setVisible(mContentView, !TextUtils.isEmpty(content));
            // set divider visibility
            Views.setVisible(mDividerView, !lastItem);
            // set state
            mPreview.setSelected(false);
            // Selection is cleared on each bind because holders are reused for other items.
            mListItemView.setSelected(false);

            // selectable background
            Views.setBackgroundDrawable(mListItemView,
                    Views.resolveDrawable(mContext, com.facebook.stetho.R.attr.selectableItemBackground));
            // display preview
            mPreview.display(model);
            // setup click listeners
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Clicks are ignored when there is no listener or when the model id is zero or
                    // negative.
                    if (mViewListener == null || model.id <= 0)
                        return;
                    switch (v.getId()) {
                        case R.id.context:
                            mViewListener.onContextClick((ContextMenuView) v, model);
                            break;
                        case R.id.share_comment:
                            ((CommentView) v).showComment(model.mShareComment);
                            break;
                        case R.id.preview:
                            // A tap on the preview is handled exactly like a tap on the row
                            // itself, ending in onModelClick.
                            onClick(mListItemView);
                            break;
                        case R.id.accept:
                            mViewListener.onAcceptCollaboration(model);
                            break;
                        case R.id.reject:
                            mViewListener.onRejectCollaboration(model);
                            break;
                        case R.id.list_item:
                            mViewListener.onModelClick(model);
                            break;
                    }
                }
            };
            // set listeners
            mPreview.setOnClickListener(clickListener);
            mListItemView.setOnClickListener(clickListener);
            mContextView.setOnClickListener(clickListener);
            // set context visibility
            Views.setVisible(mContextView, true);
            // set acceptance group visibility
            if (isNotAcceptedYet(model)) { // not taken response
                // Items not yet accepted show the accept and reject group and hide the context
                // button. The context button was made visible just above, so a recycled holder
                // does not keep it hidden.
                Views.show(mShareGroup);
                Views.gone(mContextView);
                // setup share view
                mCommentView.setOnClickListener(clickListener);
                // The comment button shows only when there is share text.
                Views.setVisible(mCommentView, !TextUtils.isEmpty(model.mShareComment));
                mAcceptView.setOnClickListener(clickListener);
                mRejectView.setOnClickListener(clickListener);
            } else {
                Views.gone(mShareGroup);
            }

            // show suggestion indicator
            model.showSuggestion = true;
            // The dot may be null because the injector looks it up as optional. Its visibility
            // comes from showSuggestions() after the flag above is set.
            if (mDotSmartMove != null)
                Views.setVisible(mDotSmartMove, model.showSuggestions());

            // The last item gets a different background under the row, and the margins are reset
            // to zero on each bind.
            mListItemUnderView.setBackgroundResource(lastItem ? 2130837605 : android.R.color.white);
            ((RecyclerView.LayoutParams)mListItemUnderView.getLayoutParams()).setMargins(0, 0, 0, 0);
        }

    }
}
