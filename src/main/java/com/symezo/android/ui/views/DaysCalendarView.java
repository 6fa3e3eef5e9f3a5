/*
 * Shows a CalendarView grid of 31 values in 7 columns, each labelled with its plain number;
 * setActivatedDays forwards the chosen days to setActivatedValues.
 */
package com.symezo.android.ui.views;

import android.content.Context;

import java.util.Collection;

public class DaysCalendarView extends CalendarView {

    public DaysCalendarView(Context context) {
        super(context);
    }

    public void setActivatedDays(Collection<Integer> days) {
        setActivatedValues(days);
    }

    @Override
    protected int getSpanCount() {
        return 7;
    }

    @Override
    protected int getCount() {
        return 31;
    }

    @Override
    protected String getValueName(int day) {
        return String.valueOf(day);
    }

}
