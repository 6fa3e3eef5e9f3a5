/*
 * newInstance stores a starting value in the arguments. onSetupView injects the views, tints both
 * buttons and sets the picker to the range 1 to 999 at that value. Apply reports the picker's
 * current value to the listener set through setListener and then dismisses, while close only
 * dismisses.
 */
package com.symezo.android.ui.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.NumberPicker;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.symezo.android.R;
import com.symezo.android.ui.fragments.SizedBottomSheetDialogFragment;
import com.symezo.android.utils.Views;

/**
 * Bottom sheet with number picker for selecting different values
 */
public class PickerBottomSheetDialog extends SizedBottomSheetDialogFragment {

    public static final String TAG = PickerBottomSheetDialog.class.getSimpleName();

    public interface OnPickerBottomSheetDialogListener {
        void onValueSelected(int value);
    }

    private static final String KEY_VALUE = "KEY_VALUE";

    /**
     * Held only in a field, so it is not restored when the fragment is recreated and must be set
     * again.
     */
    private OnPickerBottomSheetDialogListener mListener;

    @InjectView(R.id.btn_close)
    ImageButton mBtnClose;
    @InjectView(R.id.btn_apply)
    ImageButton mBtnApply;
    @InjectView(R.id.number_picker)
    NumberPicker mNumberPicker;

    public static PickerBottomSheetDialog newInstance(int value) {
        Bundle args = new Bundle();
        args.putInt(KEY_VALUE, value);

        PickerBottomSheetDialog fragment = new PickerBottomSheetDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(OnPickerBottomSheetDialogListener listener) {
        mListener = listener;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_dialog_bottom_picker;
    }

    @Override
    public void onSetupView(View view) {
        super.onSetupView(view);
        ButterKnife.inject(this, view);

        Views.applyTint(R.color.wk_base_pink, mBtnClose.getDrawable(), mBtnApply.getDrawable());

        // Get value from arguments and setup number picker
        int value = getArguments().getInt(KEY_VALUE, 1);
        // A missing value falls back to 1, the lower end of this range.
        mNumberPicker.setMinValue(1);
        mNumberPicker.setMaxValue(999);
        mNumberPicker.setValue(value);
        // Wrapping is turned off so that scrolling stops at 1 and 999 instead of cycling round.
        mNumberPicker.setWrapSelectorWheel(false);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // tapping it doesn't open the soft keyboard for typing.
        mNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    @OnClick(R.id.btn_close)
    void onCloseClick() {
        dismiss();
    }

    @OnClick(R.id.btn_apply)
    void onApplyClick() {
        if (mListener != null) {
            // The listener gets the picker's value at the moment of the tap; with no listener set,
            // the choice is discarded.
            mListener.onValueSelected(mNumberPicker.getValue());
        }
        dismiss();
    }

    @Override
    public int getPeekHeight() {
        return -1;
    }
}
