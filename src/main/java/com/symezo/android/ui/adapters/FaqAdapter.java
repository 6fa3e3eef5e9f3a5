/*
 * Shows FAQ entries as expandable rows in a RecyclerView. Each holder binds a FaqViewModel's title
 * and text. The adapter-wide set of expanded positions decides whether a row opens when bound. The
 * expand listener toggles the row's position in that set and restyles the arrow and title. Because
 * the state is keyed by adapter position rather than by model, it stays with the position across
 * rebinds.
 */
package com.symezo.android.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.AppManager;
import com.symezo.android.ui.models.FaqViewModel;
import com.symezo.android.utils.Views;
import com.zallanex.expandablelayout.ExpandableLayout;

import java.util.HashSet;

public class FaqAdapter extends DecoratedRecyclerAdapter<FaqViewModel, FaqAdapter.FaqViewHolder> {
    /**
     * Positions of the rows currently expanded. All holders share it and read it on every bind, so
     * a recycled holder takes on the state of its new position.
     */
    private HashSet<Integer> mExpandedPositionSet = new HashSet<Integer>();

    public FaqAdapter(Context context) {
        super(context);
    }

    @Override
    public FaqViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(2130968777, parent, false);
        return new FaqViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(FaqViewHolder holder, int position) {
        holder.bind(getModel(position));
    }

    @Override
    protected FaqViewModel newAdapterModel() {
        return new FaqViewModel();
    }

    public class FaqViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ExpandableLayout.OnExpandListener {
        ExpandableLayout expandableLayout;
        TextView tvTitle;
        TextView tvDescription;
        ImageView arrowView;
        View dividerView;

        public FaqViewHolder(View itemView) {
            super(itemView);
            // Injection must run before the two listener calls below, which dereference
            // expandableLayout.
            ButterKnife.inject(this, itemView);
            expandableLayout.setOnExpandListener(this);
            expandableLayout.setOnClickListener(this);
        }

        public void bind(FaqViewModel model) {
            tvTitle.setText(model.getTitle());
            tvDescription.setText(model.getText());
            // Applies the stored state for this position rather than whatever the reused holder
            // last showed.
            expandableLayout.setExpand(isExpanded());
            Views.setVisible(dividerView, !isExpanded());
            setupViews();
        }

        @Override
        public void onExpand(boolean expand) {
            registerExpand();
            setupViews();
        }

        @Override
        public void onClick(View v) {
            Views.setVisible(dividerView, isExpanded());
        }

        private void registerExpand() {
            if (isExpanded()) {
                removeExpand();
            } else {
                addExpand();
            }
        }

        private boolean isExpanded() {
            // getAdapterPosition returns -1 while the holder has no position, and the lookup then
            // finds nothing.
            return mExpandedPositionSet.contains(getAdapterPosition());
        }

        private void addExpand() {
            mExpandedPositionSet.add(getAdapterPosition());
        }

        private void removeExpand() {
            mExpandedPositionSet.remove(getAdapterPosition());
        }

        private void setupViews() {
            // Expanded rows get the arrow rotated 180 degrees plus the alternate arrow tint and
            // title colour; collapsed rows get 0 degrees and the default pair.
            arrowView.setRotation(isExpanded() ? 180f : 0f);
            arrowView.setColorFilter(AppManager.getColor(isExpanded() ? 2131689598 : 2131689597));
            tvTitle.setTextColor(AppManager.getColor(isExpanded() ? 2131689601 : 2131689600));
        }
    }
}
