/*
 * Bottom sheet dialog fragment that, on each resume, sizes its window to the screen width minus
 * the horizontal margin on both sides, at full parent height.
 */
package com.symezo.android.ui.dialogs;

import android.support.design.widget.BottomSheetDialogFragment;
import android.view.ViewGroup;
import android.view.Window;

import com.symezo.android.utils.SystemUtils;
import com.symezo.android.utils.Views;

public class SymezoBottomSheetDialogFragment extends BottomSheetDialogFragment {

    @Override
    public void onResume() {
        super.onResume();

        setupLayout();
    }

    public void setupLayout() {
        Window window = getDialog().getWindow();
        if (window != null) {
            int screenWidth = SystemUtils.getScreenWidth(getActivity());
            // For example, a screen 1080 px wide with a 48 px margin gives a width of 984 px.
            int width = screenWidth - Views.getHorizontalMargin() * 2;

            window.setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
