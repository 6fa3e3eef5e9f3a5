/*
 * Keeps the sorted list of roles for an editor, a map of role assignments keyed by role server id,
 * and the company owner id. readRoles merges fresh cursor rows into the existing RoleViewModel
 * objects, so edits in progress survive a reload. newRole, saveRole, deleteRole and readRoles
 * change the list and report to observers through an ObservableModelImpl delegate, with event
 * codes 0, 1, 2 and 3. newRole and requestFocus leave the focus on a single role, which
 * getActiveRole and isChanged look for.
 */
package com.symezo.android.ui.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.symezo.android.ui.models.interfaces.ModelObserver;
import com.symezo.android.ui.models.interfaces.ObservableModel;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RolesListViewModel implements Parcelable, ObservableModel {
    /**
     * Puts a role that is both new and focused first; otherwise roles are ordered by name ignoring
     * case, so "Alpha" comes before "beta".
     */
    private static final Comparator<RoleViewModel> COMPARATOR = new Comparator<RoleViewModel>() {
        @Override
        public int compare(RoleViewModel o1, RoleViewModel o2) {
            return o1.isNew() && o1.isRequestFocus() ? -1 : o2.isNew() && o2.isRequestFocus() ? 1 :
                    o1.getName().compareToIgnoreCase(o2.getName());
        }
    };

    public static final Creator<RolesListViewModel> CREATOR = new Creator<RolesListViewModel>() {
        public RolesListViewModel createFromParcel(Parcel source) {
            return new RolesListViewModel(source);
        }

        public RolesListViewModel[] newArray(int size) {
            return new RolesListViewModel[size];
        }
    };
    /**
     * All five observer methods below forward to this delegate.
     */
    private final ObservableModel mObservableDelegate = new ObservableModelImpl(this);
    private List<RoleViewModel> mRoles = new ArrayList<>();
    /**
     * Keyed by role server id; a later assignment with the same server id replaces the earlier
     * one.
     */
    private Map<Long, AssignRoleViewModel> mAssignRoles = new HashMap<>();
    private long mCompanyOwnerId;

    /**
     * Adds or overwrites entries; entries under other keys are kept.
     */
    public void setAssignRoles(List<AssignRoleViewModel> assignRoles) {
        for (AssignRoleViewModel role : assignRoles) {
            mAssignRoles.put(role.getRoleServerId(), role);
        }
    }

    public RolesListViewModel() {
    }

    /**
     * Reads in the same order as writeToParcel and re-keys the assignment list into the map; the
     * observer delegate is new, so observers are not restored from a parcel.
     */
    protected RolesListViewModel(Parcel in) {
        this.mRoles = in.createTypedArrayList(RoleViewModel.CREATOR);
        ArrayList<AssignRoleViewModel> assignRoles = in.createTypedArrayList(AssignRoleViewModel.CREATOR);
        for (AssignRoleViewModel role : assignRoles) {
            mAssignRoles.put(role.getRoleServerId(), role);
        }
        this.mCompanyOwnerId = in.readLong();
    }

    @Override
    public void registerObserver(ModelObserver observer) {
        mObservableDelegate.registerObserver(observer);
    }

    @Override
    public void unregisterObserver(ModelObserver observer) {
        mObservableDelegate.unregisterObserver(observer);
    }

    @Override
    public void unregisterAll() {
        mObservableDelegate.unregisterAll();
    }

    @Override
    public void notifyChange(int what, Object object) {
        mObservableDelegate.notifyChange(what, object);
    }

    @Override
    public void notifyChange(int what) {
        mObservableDelegate.notifyChange(what);
    }

    /**
     * Builds a new list from the cursor rows. If a role with the same local id already exists,
     * that object is reused with a fresh server id, and its name is refreshed only when it is not
     * focused. New focused roles that are not in the cursor are then added back. The list is
     * sorted and its contents replaced in place, and event 3 is sent. A null cursor leaves only
     * the new focused roles.
     */
    public void readRoles(Cursor cursor) {
        List<RoleViewModel> tempRoles = new ArrayList<>();
        if (cursor != null) {
            // Rewinds to before the first row, so the loop visits every row even if the cursor was
            // moved earlier.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                final RoleViewModel role = new RoleViewModel();
                role.read(cursor);
                RoleViewModel oldRole = Iterables.find(mRoles, new Predicate<RoleViewModel>() {
                    @Override
                    public boolean apply(RoleViewModel input) {
                        return input != null && input.getId() == role.getId();
                    }
                }, null);
                if (oldRole == null) {
                    tempRoles.add(role);
                } else {
                    oldRole.setServerId(role.getServerId());
                    // Keeps the name that the user is editing in the focused role.
                    if (!oldRole.isRequestFocus()) {
                        oldRole.setName(role.getName());
                    }
                    tempRoles.add(oldRole);
                }
            }
        }
        for (RoleViewModel role : mRoles) {
            if (role.isNew() && role.isRequestFocus()) {
                tempRoles.add(role);
            }
        }
        Collections.sort(tempRoles, COMPARATOR);
        mRoles.clear();
        mRoles.addAll(tempRoles);
        notifyChange(3, this);
    }

    /**
     * Only the first row is used; a null or empty cursor keeps the previous owner id.
     */
    public void readItem(Cursor cursor) {
        if (cursor != null && cursor.moveToFirst()) {
            mCompanyOwnerId = new ItemViewModel().readItem(cursor).getOwnerId();
        }
    }

    /**
     * Clears focus on every role, then inserts an empty focused role at index 0, which the
     * comparator also keeps first, and sends event 0 with that role.
     */
    public void newRole() {
        for (RoleViewModel role : mRoles) {
            role.setRequestFocus(false);
        }
        RoleViewModel newRole = new RoleViewModel();
        newRole.setRequestFocus(true);
        mRoles.add(0, newRole);
        notifyChange(0, newRole);
    }

    /**
     * The position must be a valid index, otherwise List.remove throws IndexOutOfBoundsException;
     * event 2 is sent after the removal.
     */
    public void deleteRole(int position) {
        mRoles.remove(position);
        notifyChange(2, this);
    }

    /**
     * Returns null for an out-of-range index instead of throwing.
     */
    public RoleViewModel getRole(int index) {
        return index >= 0 && index < mRoles.size() ? mRoles.get(index) : null;
    }

    public AssignRoleViewModel getAssignRole(long rolServerId) {
        return mAssignRoles.get(rolServerId);
    }

    public int getRolesCount() {
        return mRoles.size();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.mRoles);
        dest.writeTypedList(new ArrayList<AssignRoleViewModel>(mAssignRoles.values()));
        dest.writeLong(this.mCompanyOwnerId);
    }

    /**
     * Only the focused role counts; changed flags on the other roles are ignored here.
     */
    public boolean isChanged() {
        for (RoleViewModel role : mRoles) {
            if (role.isRequestFocus() && role.isChanged()) {
                return true;
            }
        }
        return false;
    }

    public RoleViewModel getActiveRole() {
        for (RoleViewModel mRole : mRoles) {
            if (mRole.isRequestFocus()) {
                return mRole;
            }
        }
        return null;
    }

    /**
     * RoleViewModel does not override equals, so the role itself is skipped by identity. Returns
     * false when another role has the same non-empty name ignoring case; for example "Admin"
     * clashes with an existing "admin".
     */
    public boolean checkName(RoleViewModel role) {
        for (RoleViewModel r : mRoles) {
            if (r.equals(role)) {
                continue;
            }
            if (!TextUtils.isEmpty(r.getName()) && r.getName().equalsIgnoreCase(role.getName())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Clears the focus first, so the comparator places the saved role by name, not at the top;
     * then event 1 is sent with that role.
     */
    public void saveRole(RoleViewModel role) {
        role.setRequestFocus(false);
        Collections.sort(mRoles, COMPARATOR);
        notifyChange(1, role);
    }

    public boolean isEditable() {
        return true;
    }

    /**
     * Returns the live key set of the assignment map, not a copy.
     */
    public Collection<Long> getRolesServerIds() {
        return mAssignRoles.keySet();
    }

    /**
     * Returns null when no assignment exists for that server id.
     */
    public AttachModel getAssignModel(long roleServerId) {
        AssignRoleViewModel model = mAssignRoles.get(roleServerId);
        return model != null ? model.getAssign() : null;
    }

    /**
     * Matching is by identity, so a model not in the list leaves every role unfocused; no observer
     * event is sent.
     */
    public void requestFocus(RoleViewModel model) {
        for (RoleViewModel role : mRoles) {
            if (model.equals(role)) {
                role.setRequestFocus(true);
            } else {
                role.setRequestFocus(false);
            }
        }
    }
}
