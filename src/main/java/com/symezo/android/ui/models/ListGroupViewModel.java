/*
 * Groups list items under one parent row of an expandable list and keeps the rows to show in
 * sorted order. Active items and done items sit in two separate lists. Each change rebuilds the
 * shared child list from these: it holds the active items, then a synthetic "show done" row if any
 * done items exist, then the done items but only while show-done is on. The rebuilt list is then
 * sorted with the comparator. The group id picks the sort rule, the tint, the icon, the drag
 * permissions and the initial expansion.
 */
package com.symezo.android.ui.models;

import com.bignerdranch.expandablerecyclerview.model.Parent;
import com.symezo.android.AppManager;
import com.google.common.primitives.Longs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.DateTime;

public class ListGroupViewModel implements Parent<ListItemModel> {
    private long mId;
    private String mName;
    private boolean mShowDone;
    /**
     * Active items only; getCount and hasNotAccepted look only at this list.
     */
    private List<ListItemModel> mModels = new ArrayList<>();
    /**
     * Done items, which the child list includes only while mShowDone is true.
     */
    private List<ListItemModel> mDoneModels = new ArrayList<>();
    /**
     * Synthetic row that is added whenever mDoneModels is non-empty, even while show-done is off,
     * so the user still has a row to toggle it from.
     */
    private ListItemModel mShowDoneModel = new ListItemModel();
    /**
     * Rebuilt in place by updateChildList, so the instance returned by getChildList stays the
     * same. It stays empty until the first add, remove, clear, done, replace or setShowDone.
     */
    private List<ListItemModel> mChildList = new ArrayList<>();
    // Active items first (not yet accepted on top), then the "show done" row, then done items by archive time
    private Comparator<? super ListItemModel> mComparator = new Comparator<ListItemModel>() {
        @Override
        public int compare(ListItemModel lhs, ListItemModel rhs) {
            int r = 0;
            // Both rows are real and share the same done state; the other branches order active
            // against done and place the sentinel.
            if (lhs.isDone() == rhs.isDone() && !lhs.isShowDoneModel() && !rhs.isShowDoneModel()) {
                if (lhs.isDone()) {
                    // Newest archive first: archiveAt 100 against 200 gives Longs.compare = -1,
                    // times -1 = 1, so the item archived at 200 sorts first.
                    r = Longs.compare(lhs.archiveAt, rhs.archiveAt) * -1;
                } else if (lhs.isNotAcceptedYet() == rhs.isNotAcceptedYet()) {
                    // For these group ids, and for the account's lists id, same-status active
                    // items sort by name ignoring case; other groups put the most recently updated
                    // first.
                    if (mId == -104L
                            || mId == -103L
                            || mId == AppManager.getInstance().getAccount().getListsId()) {
                        r = lhs.name.compareToIgnoreCase(rhs.name);
                    } else {
                        r = Longs.compare(lhs.mUpdatedAt, rhs.mUpdatedAt) * -1;
                    }
                } else {
                    r = lhs.isNotAcceptedYet() ? -1 : 1;
                }
            } else if (lhs.isDone() != rhs.isDone() && !lhs.isShowDoneModel() && !rhs.isShowDoneModel()) {
                r = lhs.isDone() ? 1 : -1;
            } else if (lhs.isShowDoneModel()) {
                // Places the sentinel before every done item and after every active item.
                r = rhs.isDone() ? -1 : 1;
            } else if (rhs.isShowDoneModel()) {
                r = lhs.isDone() ? 1 : -1;
            }
            return r;
        }
    };

    private long mExpandedItemId;

    public ListGroupViewModel(long id, String name, long expandedItemId) {
        super();
        mId = id;
        mName = name;
        mExpandedItemId = expandedItemId;
        // The id -1 and the flag mark this row so the comparator and isShowDoneModel can tell it
        // from real items.
        mShowDoneModel.id = -1;
        mShowDoneModel.setShowDoneModel(true);
    }

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public int getCount() {
        return mModels.size();
    }

    public boolean isShowDone() {
        return mShowDone;
    }

    public void setShowDone(boolean showDone) {
        mShowDone = showDone;
        updateChildList();
    }

    @Override
    public List<ListItemModel> getChildList() {
        return mChildList;
    }

    @Override
    public boolean isInitiallyExpanded() {
        // Also expands the group whose id matches the expandedItemId given to the constructor.
        return isInbox() || mId == mExpandedItemId;
    }

    public int resolveBackgroundTint() {
        // The first matching id wins. Any other group gets a transparent tint.
        return mId == -104L ? 2131689607
                : mId == -102L ? 2131689608
                : mId == -103L ? 2131689613
                : mId == -10L ? 2131689611
                : mId == AppManager.getInstance().getAccount().getListsId() ? 2131689610
                : mId == -105L ? 2131689612
                : mId == AppManager.getInstance().getAccount().getInboxId() ? 2131689609
                : android.R.color.transparent;
    }

    public int resolveIcon() {
        // Same id chain as resolveBackgroundTint, but unmatched groups return 0.
        return mId == -104L ? 2130837885
                : mId == -102L ? 2130837886
                : mId == -103L ? 2130837895
                : mId == -10L ? 2130837891
                : mId == AppManager.getInstance().getAccount().getListsId() ? 2130837888
                : mId == -105L ? 2130837892
                : mId == AppManager.getInstance().getAccount().getInboxId() ? 2130837887
                : 0;
    }

    public boolean isInbox() {
        return mId == AppManager.getInstance().getAccount().getInboxId();
    }

    public void add(ListItemModel model) {
        add(model, true);
    }

    private void add(ListItemModel model, boolean updateChildList) {
        // Removing first keeps an item from appearing twice, and moves it to the other list when
        // its done state has changed since it was added.
        remove(model, false);
        if (model.isDone()) {
            mDoneModels.add(model);
        } else {
            mModels.add(model);
        }
        if (updateChildList) updateChildList();
    }

    public void clear() {
        mModels.clear();
        mDoneModels.clear();
        updateChildList();
    }

    public void addAll(Collection<ListItemModel> collection) {
        for (ListItemModel item : collection) {
            // Passes false so the child list is rebuilt and sorted once after the loop instead of
            // once per item.
            add(item, false);
        }
        updateChildList();
    }

    public void done(ListItemModel model, boolean done) {
        model.done = done;
        // Stamps both times with one clock read, so for a newly done item archiveAt equals
        // mUpdatedAt; undoing resets archiveAt to 0.
        model.mUpdatedAt = DateTime.now().getMillis();
        model.archiveAt = done ? model.mUpdatedAt : 0;

        if (model.isDone()) {
            mModels.remove(model);
            // Inserts only if absent, so calling done twice with the same value leaves one entry.
            if (mDoneModels.indexOf(model) < 0) mDoneModels.add(0, model);
        } else {
            mDoneModels.remove(model);
            if (mModels.indexOf(model) < 0) mModels.add(0, model);
        }
        updateChildList();
    }

    public void remove(ListItemModel model) {
        remove(model, true);
    }

    private void remove(ListItemModel model, boolean updateChildList) {
        mModels.remove(model);
        mDoneModels.remove(model);
        if (updateChildList) updateChildList();
    }

    public void replace(ListItemModel oldModel, ListItemModel newModel) {
        // The new model takes the old one's slot in whichever list held it, whatever the new
        // model's own done state. If neither list holds the old model nothing is swapped, but the
        // child list is still rebuilt.
        int index = mModels.indexOf(oldModel);
        if (index >= 0) {
            mModels.set(index, newModel);
        } else {
            index = mDoneModels.indexOf(oldModel);
            if (index >= 0) mDoneModels.set(index, newModel);
        }
        updateChildList();
    }

    public boolean canDragTo() {
        // Returns false for these four fixed group ids and true for every other group.
        return mId != -102L
                && mId != -103L
                && mId != -10L
                && mId != -104L;
    }

    public boolean canDragFrom() {
        return mId != -102L
                && mId != -103L
                && mId != -10L
                && mId != -104L;
    }

    private void updateChildList() {
        mChildList.clear();
        mChildList.addAll(mModels);
        if (!mDoneModels.isEmpty()) mChildList.add(mShowDoneModel);
        if (mShowDone) {
            mChildList.addAll(mDoneModels);
        }
        // Collections.sort is stable, so rows the comparator ties keep their order from mModels
        // and mDoneModels.
        Collections.sort(mChildList, mComparator);
    }

    public boolean hasNotAccepted() {
        boolean r = false;
        // Scans only active items, because done items are never reported as pending.
        for (ListItemModel item : mModels) {
            if (item.isNotAcceptedYet()) {
                r = true;
                break;
            }
        }
        return r;
    }
}
