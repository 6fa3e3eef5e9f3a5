/*
 * Draws the collapsible header above the collaborator rows. bind sets the count, arrow angle,
 * dividers and arrow colour from the adapter listener's state. A tap flips the expanded flag,
 * updates the same views in place and animates the arrow.
 */
package com.symezo.android.ui.adapters.share.holder;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symezo.android.AppManager;
import com.symezo.android.ui.adapters.share.model.CollaboratorsHeaderViewModel;
import com.symezo.android.utils.Views;

import java.util.Locale;

public class CollaboratorsHeaderViewHolder extends BaseViewHolder<CollaboratorsHeaderViewModel> {

    public TextView countView;

    public ImageView expandButton;

    private LinearLayout mLayout;

    public CollaboratorsHeaderViewHolder(View itemView) {
        super(itemView);
        mLayout = (LinearLayout) itemView;
    }

    @Override
    public void bind(CollaboratorsHeaderViewModel headerViewModel) {
        super.bind(headerViewModel);

        mLayout.setOnClickListener(makeClickListener());

        // The top divider appears only when an owner exists, and the bottom one only when the list
        // is expanded. The two flags are OR-ed, so an owner plus an expanded list gives both
        // dividers.
        int dividerBefore = getAdapterListener().getOwner() == null ? LinearLayout.SHOW_DIVIDER_NONE : LinearLayout.SHOW_DIVIDER_BEGINNING;
        int dividerAfter = getAdapterListener().isCollaboratorsExpanded() ? LinearLayout.SHOW_DIVIDER_END : LinearLayout.SHOW_DIVIDER_NONE;

        mLayout.setShowDividers(dividerBefore | dividerAfter);

        // The count, such as "(4)", is shown only while the list is collapsed. Locale.US keeps the
        // digits ASCII.
        countView.setText(String.format(Locale.US, "(%d)", getAdapterListener().getCollaborators().size()));
        Views.setVisible(countView, !getAdapterListener().isCollaboratorsExpanded());

        expandButton.setRotation(getAdapterListener().isCollaboratorsExpanded() ? 0 : 180);
        Views.setVisible(expandButton, !getAdapterListener().getCollaborators().isEmpty());
        expandButton.setColorFilter(AppManager.getColor(getAdapterListener().getCollaborators().isEmpty() ? 2131689616 : 2131689481));
    }

    private View.OnClickListener makeClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap does nothing while the list is empty, when the arrow is hidden.
                if (!getAdapterListener().getCollaborators().isEmpty()) {

                    boolean expanded = getAdapterListener().isCollaboratorsExpanded();

                    // The start angle is read before the flag flips. Expanding turns the arrow
                    // from 180 to 360 and collapsing turns it from 0 to 180, and each end angle
                    // looks the same as the angle the next bind sets.
                    float rotation = getAdapterListener().isCollaboratorsExpanded() ? 0 : 180f;

                    getAdapterListener().setCollaborationsExpanded(!expanded);

                    Views.setVisible(countView, !getAdapterListener().isCollaboratorsExpanded());

                    mLayout.setShowDividers((getAdapterListener().getOwner() == null ? LinearLayout.SHOW_DIVIDER_NONE : LinearLayout.SHOW_DIVIDER_BEGINNING)
                            | (getAdapterListener().isCollaboratorsExpanded() ? LinearLayout.SHOW_DIVIDER_END : LinearLayout.SHOW_DIVIDER_NONE));

                    ObjectAnimator animator = ObjectAnimator.ofFloat(expandButton, "rotation", rotation, rotation + 180);
                    animator.setDuration(500);
                    animator.start();
                }
            }
        };
    }
}
