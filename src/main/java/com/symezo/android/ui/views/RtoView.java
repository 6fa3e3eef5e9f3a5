/*
 * Picks a duration as whole hours from 0 to 999 plus minutes in 5-minute steps, and converts it to
 * and from seconds. init inflates the layout into this horizontal layout, binds both pickers
 * through ButterKnife and only then configures them, since the fields are null before binding.
 */
package com.symezo.android.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import butterknife.ButterKnife;

import com.symezo.android.utils.DateTimeUtils;

public class RtoView extends LinearLayout {

    NumberPicker mPickerHours;
    NumberPicker mPickerMinutes;

    public RtoView(Context context) {
        super(context);
        init();
    }

    public RtoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RtoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public RtoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        inflate(getContext(), 2130968791, this);
        ButterKnife.inject(this, this);
        mPickerHours.setMinValue(0);
        mPickerHours.setMaxValue(999);
        mPickerHours.setWrapSelectorWheel(false);
        // Blocking descendant focus keeps the picker's inner text field from taking keyboard
        // input, so values change only through the wheel.
        mPickerHours.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mPickerMinutes.setMinValue(0);
        // The minute picker holds indexes 0 to 11, which makeDisplayedValues shows as 0, 5, ...,
        // 55.
        mPickerMinutes.setMaxValue(11);
        mPickerMinutes.setWrapSelectorWheel(false);
        mPickerMinutes.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mPickerMinutes.setDisplayedValues(makeDisplayedValues());
    }

    private String[] makeDisplayedValues() {
        String[] values = new String[12];
        for (int i = 0; i <= 11; i++) {
            values[i] = String.valueOf(i * 5);
        }
        return values;
    }

    public int getRto() {
        int hours = mPickerHours.getValue();
        int minutes = mPickerMinutes.getValue() * 5;
        // Example: 2 hours with minute index 3 gives (120 + 15) * 60 = 8100 seconds.
        return (hours * 60 + minutes) * 60;
    }

    public void setRto(int rtoSeconds) {
        mPickerHours.setValue(DateTimeUtils.getHours(rtoSeconds));
        // Integer division rounds down to a 5-minute step, so 7 minutes selects index 1, which is
        // shown as 5.
        mPickerMinutes.setValue(DateTimeUtils.getMinutes(rtoSeconds) / 5);
    }
}
