/*
 * Lists sent invitations read from a cursor under two headers, one for pending and one for
 * accepted. Pending rows show a reinvite control and accepted rows show a bonus label. swapCursor
 * reads the rows through the base class, orders them by bonus and then email, and tallies the
 * accepted invites for the header text. Reinvite taps go to an optional ViewListener.
 */
package com.symezo.android.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.ui.models.AdapterModel;
import com.symezo.android.ui.views.RoundView;
import com.symezo.android.utils.Images;
import com.symezo.android.utils.Views;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class InvitesAdapter extends DecoratedRecyclerAdapter<InvitesAdapter.InviteModel, InvitesAdapter.ViewHolder> {
    private ViewListener mViewListener;
    /**
     * Number of accepted invites and the sum of their bonuses, both rebuilt on every swapCursor.
     */
    private long mCount;
    private long mSpace;

    public InvitesAdapter(Context context) {
        super(context);
        // Gives mModels an empty list so that it is non-null before the first swapCursor.
        mModels = new ArrayList<>();
    }

    public void setViewListener(ViewListener viewListener) {
        mViewListener = viewListener;
    }

    @Override
    protected InviteModel newAdapterModel() {
        return new InviteModel();
    }

    @Override
    public InvitesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(2130968721, parent, false));
    }

    @Override
    public void onBindViewHolder(InvitesAdapter.ViewHolder holder, int position) {
        final InviteModel model = mModels.get(position);

        Images.displayAvatar(holder.avatarView, "");
        holder.nameView.setText(model.email);

        // The label shows the fixed amount 50, the same per-invite figure that getHeaderText
        // multiplies by mCount.
        holder.bonusView.setText(String.format("%d %s", 50, mContext.getString(2131296592)));
        // A new listener is attached on every bind so that the captured model matches the row now
        // shown.
        holder.reinviteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mViewListener != null) {
                    mViewListener.onReinvite(model);
                }
            }
        });

        // The description is always hidden, and exactly one of reinvite and bonus is visible,
        // chosen by accepted.
        Views.gone(holder.descriptionView);
        Views.setVisible(holder.reinviteView, !model.accepted);
        Views.setVisible(holder.bonusView, model.accepted);
    }

    @Override
    public int getHeaderId(int position) {
        return mModels.get(position).accepted ? 2 : 1;
    }

    @Override
    protected String getHeaderText(int position) {
        // For accepted rows the header is formatted with mCount and 50 times mCount; for example,
        // 3 accepted invites give 3 and 150.
        return getHeaderId(position) == 2 ? mContext.getString(2131296582, mCount, 50 * mCount) : mContext.getString(2131296583);
    }

    @Override
    public void swapCursor(Cursor cursor) {
        super.swapCursor(cursor);
        // Collections.sort is stable, so this email pass becomes the tie-break for the bonus sort
        // below. For example, emails c, a, b with bonuses 10, 20, 10 end up as a(20), b(10),
        // c(10).
        Collections.sort(mModels, new Comparator<InviteModel>() {
            @Override
            public int compare(InviteModel lhs, InviteModel rhs) {
        		return lhs.email.compareTo(rhs.email);
            }
        });
        Collections.sort(mModels, new Comparator<InviteModel>() {
            @Override
            public int compare(InviteModel lhs, InviteModel rhs) {
                // Negates an ascending comparison of bonus, which gives descending order.
                return -(lhs.bonus < rhs.bonus ? -1 : (lhs.bonus == rhs.bonus ? 0 : +1));
            }
        });

        // The totals are reset before recounting so that a new cursor does not add to the old
        // tallies.
        mCount = 0;
        mSpace = 0;

        for (InviteModel model : mModels) {
            if (model.accepted) {
                mCount++;
                mSpace += model.bonus;
            }
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RoundView avatarView;
        public TextView nameView;
        public TextView descriptionView;
        public View reinviteView;
        public TextView bonusView;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }

    public static class InviteModel extends AdapterModel {
        public boolean accepted;
        public String email;
        public long bonus;

        @Override
        public void read(Cursor cursor) {
            // An invite counts as accepted only when the column holds exactly 1.
            accepted = cursor.getInt(cursor.getColumnIndex("invites_accepted")) == 1;
            email = cursor.getString(cursor.getColumnIndex("invites_email"));
            bonus = cursor.getLong(cursor.getColumnIndex("invites_bonus"));
        }
    }

    public interface ViewListener {
        void onReinvite(InviteModel model);
    }
}
