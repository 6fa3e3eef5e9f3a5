/*
 * Lists the roles held by a RolesListViewModel, one row per role, showing the assignee's name or,
 * when there is none, an assign button. The constructor registers the adapter as an observer, and
 * the adapter redraws every row when the model reports change code 1 or 3. Taps on a row or on its
 * button pass the row position to the listener, and only the first row gets a top offset.
 */
package com.symezo.android.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.symezo.android.AppManager;
import com.symezo.android.ui.adapters.viewholders.AssignRoleViewHolder;
import com.symezo.android.ui.decorators.TopOffsetAdapter;
import com.symezo.android.ui.models.AttachModel;
import com.symezo.android.ui.models.RoleViewModel;
import com.symezo.android.ui.models.RolesListViewModel;
import com.symezo.android.ui.models.interfaces.ModelObserver;
import com.symezo.android.utils.Views;
import com.symezo.android.utils.attachments.AttachmentHelper;

public class AssignRolesAdapter extends RecyclerView.Adapter<AssignRoleViewHolder>
        implements TopOffsetAdapter, ModelObserver {

    private static final int mOffset = AppManager.getDimensionPixelSize(2131362011);

    private AssignRolesAdapterListener mListener;

    private RolesListViewModel mModel;

    /**
     * After registration, the model holds a reference to this adapter and calls onModelChanged on
     * it.
     */
    public AssignRolesAdapter(RolesListViewModel model) {
        mModel = model;
        mModel.registerObserver(this);
    }

    public void setListener(AssignRolesAdapterListener listener) {
        mListener = listener;
    }

    @Override
    public AssignRoleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new AssignRoleViewHolder(inflater.inflate(2130968727, parent, false));
    }

    @Override
    public void onBindViewHolder(AssignRoleViewHolder holder, final int position) {
        final RoleViewModel roleModel = getRoleModel(position);
        // The assignee is looked up by the role's server id. Every row except the last draws a
        // divider at its end, so the list has no trailing line.
        final AttachModel assignModel = getAssignModel(roleModel.getServerId());
        ((LinearLayout) holder.itemView).setShowDividers(
                position < getItemCount() - 1
                        ? LinearLayout.SHOW_DIVIDER_END
                        : LinearLayout.SHOW_DIVIDER_NONE);
        holder.roleTextView.setText(roleModel.getName());
        holder.nameTextView.setText(AttachmentHelper.getAssignName(assignModel));
        // The name is hidden when the assign name is empty, and the assign button below is shown
        // in exactly that case, so only one of the two appears.
        Views.setVisible(holder.nameTextView, !TextUtils.isEmpty(holder.nameTextView.getText()));
        holder.assignBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // This is the position captured when the row was bound; the full rebinds in
                    // onModelChanged refresh it.
                    mListener.onAssignClick(position);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAssignClick(position);
                }
            }
        });
        Views.setVisible(holder.assignBtn, TextUtils.isEmpty(holder.nameTextView.getText()));
    }

    @Override
    public int getItemCount() {
        return mModel.getRolesCount();
    }

    private RoleViewModel getRoleModel(int position) {
        return mModel.getRole(position);
    }

    private AttachModel getAssignModel(long serverId) {
        return mModel.getAssignModel(serverId);
    }

    @Override
    public void onModelChanged(int what, Object model) {
        // Codes 1 and 3 both redraw the whole list, and every other code is ignored.
        switch (what) {
            case 1:
                notifyDataSetChanged();
                break;
            case 3:
                notifyDataSetChanged();
                break;
        }
    }

    /**
     * Changes reported without a code are ignored.
     */
    @Override
    public void onModelChanged(Object model) {

    }

    public interface  AssignRolesAdapterListener {
        void onAssignClick(int position);
    }

    @Override
    public int getTopOffset(int position) {
        // Only the first row is pushed down, which spaces the whole list from the top.
        return position == 0 ? mOffset : 0;
    }
}
