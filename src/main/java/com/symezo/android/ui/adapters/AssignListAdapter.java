/*
 * Backs a RecyclerView list for picking one assignee from role rows, people rows and an optional
 * "no assignee" row, and keeps the choice as a single email string. readProfiles first stores
 * extra people in mCollaborations; readCollaborators or readRoles then merge cursor rows with
 * those people into a de-duplicated set, sort them and replace the inherited mModels. Because of
 * this, readProfiles must run before either of them for its people to appear. getItemViewType
 * picks a row type from the model's class and isRole, and each bind method derives the checkbox
 * state from mAssignedEmail. Toggling a checkbox rewrites that email, reports getAssignedModel to
 * the listener and rebinds every row, so only the matching rows stay checked.
 */
package com.symezo.android.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.AppManager;
import com.symezo.android.ui.adapters.viewholders.AssignRoleViewHolder;
import com.symezo.android.ui.decorators.TopOffsetAdapter;
import com.symezo.android.ui.models.CollaborationModel;
import com.symezo.android.ui.models.ProfileListsModel;
import com.symezo.android.ui.models.ProfileViewModel;
import com.symezo.android.ui.models.RoleViewModel;
import com.symezo.android.ui.views.RoundView;
import com.symezo.android.utils.Images;
import com.symezo.android.utils.Views;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AssignListAdapter extends DecoratedRecyclerAdapter<CollaborationModel, RecyclerView.ViewHolder>
        implements TopOffsetAdapter {

    /**
     * Pixel spacing read once when the class loads and returned by getTopOffset at section
     * boundaries.
     */
    private static final int mTopOffset = AppManager.getDimensionPixelSize(2131361980);

    private AssignListAdapterListener mListener;

    /**
     * People added by readProfiles, kept between calls and merged into every later
     * readCollaborators or readRoles result; a repeated read appends them again, though the set
     * merge drops entries with equal recipient ids.
     */
    private List<CollaborationModel> mCollaborations = new ArrayList<>();
    /**
     * Email of the chosen row; null means nobody is assigned, which is the state the "no assignee"
     * row shows as checked. Rows match by email equality, so two models that share an email are
     * checked together.
     */
    private String mAssignedEmail;
    /**
     * Read only by readCollaborators, so it must be set before that call to add the "no assignee"
     * row.
     */
    private boolean mShowNoAssignee;

    public AssignListAdapter(Context context) {
        super(context);
    }

    public void setListener(AssignListAdapterListener listener) {
        mListener = listener;
    }

    public String getAssignedEmail() {
        return mAssignedEmail;
    }

    public void setAssignedEmail(String assignedEmail) {
        mAssignedEmail = assignedEmail;
    }

    public void setShowNoAssignee(boolean showNoAssignee) {
        mShowNoAssignee = showNoAssignee;
    }

    /**
     * View types match getItemViewType: 0 for a role, 1 for a person and 2 for "no assignee",
     * which reuses the role layout; any other type returns a null holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                // Role row
                holder = new AssignRoleViewHolder(
                        inflater.inflate(2130968727, parent, false));
                break;
            case 1:
                // Assignee profile row
                holder = new ProfileViewHolder(
                        inflater.inflate(2130968708, parent, false));
                break;
            case 2:
                // "No assignee" row
                holder = new AssignRoleViewHolder(inflater.inflate(2130968727, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts hold because onCreateViewHolder built the holder for this same type value.
        switch (getItemViewType(position)) {
            case 0:
                bindRole((AssignRoleViewHolder) holder, mModels.get(position));
                break;
            case 1:
                bindProfile((ProfileViewHolder) holder, mModels.get(position));
                break;
            case 2:
                bindRoleNoAssignee((AssignRoleViewHolder) holder);
                break;
        }
    }

    /**
     * The NoAssigneeModel check comes first, so that row gets type 2 whatever its isRole returns.
     */
    @Override
    public int getItemViewType(int position) {
        final CollaborationModel model = mModels.get(position);
        return model instanceof NoAssigneeModel
                ? 2
                : model.isRole() ? 0 : 1;
    }

    private void bindRole(final AssignRoleViewHolder holder, final CollaborationModel model) {
        holder.roleTextView.setText(model.getDisplayName());
        // The old listener is detached before setChecked, so rebinding a recycled holder does not
        // fire the previous row's listener and overwrite mAssignedEmail.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(mAssignedEmail != null && mAssignedEmail.equals(model.getRecipientEmail()));
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking clears the assignment, while checking another row replaces the email;
                // notifyDataSetChanged then rebinds the rows, so the earlier row shows unchecked.
                mAssignedEmail = isChecked ? model.getRecipientEmail() : null;
                if (mListener != null) {
                    mListener.onAssigned(getAssignedModel());
                }
                notifyDataSetChanged();
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the row flips the checkbox, which then runs the listener
                // above.
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
            }
        });
        // The role layout also holds a name view and an assign button, which these rows hide while
        // showing the role text and the checkbox.
        Views.gone(holder.nameTextView);
        Views.gone(holder.assignBtn);
        Views.show(holder.roleTextView);
        Views.show(holder.checkBox);
    }

    private void bindRoleNoAssignee(final AssignRoleViewHolder holder) {
        holder.roleTextView.setText(AppManager.getString(2131296757));
        holder.checkBox.setOnCheckedChangeListener(null);
        // This row is checked exactly when no email is assigned.
        holder.checkBox.setChecked(mAssignedEmail == null);
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both checking and unchecking clear the email, so after the rebind this row is
                // checked again and getAssignedModel reports null.
                mAssignedEmail = null;

                if (mListener != null) {
                    mListener.onAssigned(getAssignedModel());
                }
                notifyDataSetChanged();
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
            }
        });
        Views.gone(holder.nameTextView);
        Views.gone(holder.assignBtn);
        Views.show(holder.roleTextView);
        Views.show(holder.checkBox);
    }

    private void bindProfile(final ProfileViewHolder holder, final CollaborationModel model) {
        Images.displayAvatar(holder.avatarView, model.getRecipientAvatar());
        holder.nameView.setText(model.getDisplayName());
        holder.emailView.setText(model.getRecipientEmail());
        // The email line is shown only when the recipient name is non-empty.
        Views.setVisible(holder.emailView, !TextUtils.isEmpty(model.getRecipientName()));
        holder.checkbox.setOnCheckedChangeListener(null);
        holder.checkbox.setChecked(mAssignedEmail != null && mAssignedEmail.equals(model.getRecipientEmail()));
        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mAssignedEmail = isChecked ? model.getRecipientEmail() : null;
                if (mListener != null) {
                    mListener.onAssigned(getAssignedModel());
                }
                notifyDataSetChanged();
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.checkbox.setChecked(!holder.checkbox.isChecked());
            }
        });
    }

    /**
     * A null cursor is ignored. Reading starts from the cursor's current position without
     * rewinding, unlike readRoles. Each row is copied into an AssignModel so that it can merge by
     * recipient id with collaborator rows.
     */
    public void readProfiles(Cursor cursor) {
        if (cursor != null) {
            ProfileViewModel recipientProfile;
            while (cursor.moveToNext()) {
                recipientProfile = new ProfileViewModel();
                recipientProfile.read(cursor);
                final AssignModel assignModel = new AssignModel();
                assignModel.setRecipientId(recipientProfile.getId());
                assignModel.setRecipientServerId(recipientProfile.getServerId());
                assignModel.setRecipientFirstName(recipientProfile.getFirstName());
                assignModel.setRecipientLastName(recipientProfile.getLastName());
                assignModel.setRecipientEmail(recipientProfile.getEmail());
                assignModel.setRecipientAvatar(recipientProfile.getAvatar());
                mCollaborations.add(assignModel);
            }
        }
    }

    public void readCollaborators(Cursor cursor) {
        // The HashSet uses the models' equals, and add keeps the entry already present, so when a
        // cursor row and a stored person share a recipient id, the cursor row is the one shown.
        final Set<CollaborationModel> modelsSet = new HashSet<CollaborationModel>();
        if (cursor != null) {
            CollaborationModel item;
            while (cursor.moveToNext()) {
                item = newAdapterModel();
                item.read(cursor);
                modelsSet.add(item);
            }
        }
        if (mCollaborations != null) {
            modelsSet.addAll(mCollaborations);
        }
        //Add my profile
        final CollaborationModel model = createUserCollaborationModel();
        modelsSet.add(model);

        if (mShowNoAssignee) {
            // NoAssigneeModel has no equals override, so this row is never merged with another
            // entry.
            final CollaborationModel no = new NoAssigneeModel();
            modelsSet.add(no);
        }

        // HashSet iteration order is arbitrary, so sorting is what gives the list a stable display
        // order.
        mModels = new ArrayList<>(modelsSet);
        sort();
        notifyDataSetChanged();
    }

    public void readRoles(Cursor cursor) {
        final Set<CollaborationModel> modelsSet = new HashSet<CollaborationModel>();
        if (cursor != null) {
            // Rewinding to before the first row lets a cursor that was already read be iterated
            // again.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                final RoleViewModel role = new RoleViewModel();
                role.read(cursor);

                // RoleModel compares by role server id, so duplicate roles from the cursor
                // collapse into one row.
                final CollaborationModel item = new RoleModel();
                item.setRole(role);
                modelsSet.add(item);
            }
        }
        if (mCollaborations != null) {
            modelsSet.addAll(mCollaborations);
        }

        mModels = new ArrayList<>(modelsSet);
        sort();
        notifyDataSetChanged();
    }

    /**
     * Orders role rows before non-role rows, places a NoAssigneeModel after the other row in the
     * same group, and orders everything else by display name, ignoring case. For example, the role
     * "Editor" with the people "bob" and "Alice" and a no-assignee row sorts as Editor, Alice,
     * bob, then the no-assignee row if its isRole is false.
     */
    private void sort() {
        Collections.sort(mModels, new Comparator<CollaborationModel>() {
            @Override
            public int compare(CollaborationModel lhs, CollaborationModel rhs) {
                int result = -1;
                if (lhs.isRole() && !rhs.isRole()) {
                    result = -1;
                } else if (!lhs.isRole() && rhs.isRole()) {
                    result = 1;
                } else if (lhs instanceof NoAssigneeModel) {
                    result = 1;
                } else if (rhs instanceof NoAssigneeModel) {
                    result = -1;
                } else {
                    result = lhs.getDisplayName().compareToIgnoreCase(rhs.getDisplayName());
                }
                return result;
            }
        });
    }

    /**
     * Scans mModels linearly and returns the last model whose email equals mAssignedEmail. It
     * returns null when nothing is assigned or no model matches.
     */
    public CollaborationModel getAssignedModel() {
        CollaborationModel result = null;
        if (mAssignedEmail != null) {
            for (final CollaborationModel model : mModels) {
                if (mAssignedEmail.equals(model.getRecipientEmail())) {
                    result = model;
                }
            }
        }
        return result;
    }

    private CollaborationModel createUserCollaborationModel() {
        ProfileListsModel profile = ProfileListsModel.getInstance();
        final CollaborationModel model = new AssignModel();
        model.setRecipientId(profile.getProfileId());
        model.setRecipientServerId(profile.getProfileServerId());
        model.setRecipientFirstName(profile.getName());
        model.setRecipientLastName(profile.getLastName());
        model.setRecipientEmail(profile.getProfileEmail());
        model.setRecipientAvatar(profile.getProfileAvatar());
        return model;
    }

    public interface AssignListAdapterListener {
        void onAssigned(CollaborationModel model);
    }

    /**
     * Every position gets header id 0.
     */
    @Override
    public int getHeaderId(int position) {
        return 0;
    }

    /**
     * readCollaborators builds its cursor rows with this, so they are AssignModels and merge by
     * recipient id with profiles and the current user.
     */
    @Override
    protected CollaborationModel newAdapterModel() {
        return new AssignModel();
    }

    /**
     * Two AssignModels are equal when their recipient ids are equal, and hashCode is derived only
     * from that id, so equal models land in the same HashSet bucket.
     */
    private class AssignModel extends CollaborationModel {
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final AssignModel that = (AssignModel) o;

            return getRecipientId() == that.getRecipientId();

        }

        @Override
        public int hashCode() {
            return (int) (getRecipientId() ^ (getRecipientId() >>> 32));
        }
    }

    /**
     * Role rows are equal when their role server ids match, whatever their other fields hold.
     */
    private class RoleModel extends CollaborationModel {
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final RoleModel that = (RoleModel) o;

            return getRoleServerId() == that.getRoleServerId();

        }

        @Override
        public int hashCode() {
            return (int) (getRecipientId() ^ (getRecipientId() >>> 32));
        }
    }

    /**
     * Has no fields or overrides of its own; getItemViewType and sort recognise it only through
     * instanceof.
     */
    private class NoAssigneeModel extends CollaborationModel {

    }

    /**
     * Adds spacing above a person row that directly follows a role row, which is where the roles
     * section ends, and above the no-assignee row. For example, the rows role, role, person,
     * person, none get offsets 0, 0, mTopOffset, 0, mTopOffset.
     */
    @Override
    public int getTopOffset(int position) {
        return getItemViewType(position) == 1 && position > 0 && getItemViewType(position - 1) == 0
                ? mTopOffset
                : getItemViewType(position) == 2
                    ? mTopOffset : 0;
    }

    /**
     * The fields are not private so that the generated injector in the same package can assign
     * them.
     */
    static class ProfileViewHolder extends RecyclerView.ViewHolder {
        RoundView avatarView;
        TextView nameView;
        TextView emailView;
        CheckBox checkbox;

        ProfileViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }


}
