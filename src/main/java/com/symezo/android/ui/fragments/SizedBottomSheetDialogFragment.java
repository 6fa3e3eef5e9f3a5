package com.symezo.android.ui.fragments;

import android.app.Dialog;
import android.support.design.widget.BottomSheetBehavior;
import android.view.View;

import com.symezo.android.ui.dialogs.SymezoBottomSheetDialogFragment;

/**
 * Bottom sheet built from the subclass's layout, with the peek height and the starting state the
 * subclass asks for. The width is limited as in every app bottom sheet.
 */
public abstract class SizedBottomSheetDialogFragment extends SymezoBottomSheetDialogFragment {

    /**
     * The layout the sheet shows.
     */
    public abstract int getLayoutRes();

    /**
     * Called once the layout sits in the sheet (its parent is the sheet's frame). Subclasses bind
     * their views here and call through.
     */
    public void onSetupView(View view) {
    }

    /**
     * Peek height in pixels; -1 ({@link BottomSheetBehavior#PEEK_HEIGHT_AUTO}) lets the sheet pick
     * it.
     */
    public int getPeekHeight() {
        return BottomSheetBehavior.PEEK_HEIGHT_AUTO;
    }

    /**
     * The state the sheet opens in.
     */
    protected int getState() {
        return BottomSheetBehavior.STATE_COLLAPSED;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        View view = View.inflate(dialog.getContext(), getLayoutRes(), null);
        dialog.setContentView(view);
        onSetupView(view);

        // The sheet's frame carries the BottomSheetBehavior.
        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) view.getParent());
        behavior.setPeekHeight(getPeekHeight());
        behavior.setState(getState());
    }
}
