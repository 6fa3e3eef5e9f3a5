/*
 * A calendar grid of the twelve months, laid out in four columns and therefore three rows.
 */
package com.symezo.android.ui.views;

import android.content.Context;

import com.symezo.android.utils.DateTimeUtils;

import java.util.Collection;

public class MonthsCalendarView extends CalendarView {

    public MonthsCalendarView(Context context) {
        super(context);
    }

    public void setActivatedMonths(Collection<Integer> dates) {
        super.setActivatedValues(dates);
    }

    @Override
    protected int getSpanCount() {
        return 4;
    }

    @Override
    protected int getCount() {
        return 12;
    }

    @Override
    protected String getValueName(int value) {
        // Subtracts one before calling DateTimeUtils.toMonth, so value 1 is passed as 0.
        return DateTimeUtils.toMonth(value - 1);
    }
}
