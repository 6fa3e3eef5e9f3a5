/*
 * Holds a timestamp in milliseconds and a name. The constructor sets the name to an empty string,
 * and nothing here changes it.
 */
package com.symezo.android.ui.models;

public class DateTimeModel
{
    private long mCalendarMillis;
    private String mName;

    public DateTimeModel(long calendarMillis)
    {
        mCalendarMillis = calendarMillis;
        mName = "";
    }

    public long getCalendarMillis()
    {
        return mCalendarMillis;
    }

    public String getName()
    {
        return mName;
    }

}
