/*
 * Holds an editable recurrence rule for a screen: a type code, a frequency code, an interval, a
 * set position, three integer sets (week days, month days, months) and a changed flag. The
 * constructor parses a semicolon-separated KEY=VALUE rule string into these fields through
 * RecurringUtils, and getRecurringRule passes the whole object back to RecurringUtils to build the
 * string again. The setters keep the fields consistent with the chosen mode by clearing sets and
 * seeding one default value, and most of them mark the model changed. Parcel reading and writing
 * use the same field order, so the model can be passed between Android components.
 */
package com.symezo.android.ui.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.symezo.android.utils.RecurringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

public class RecurringViewModel implements Parcelable {
    public static final Creator<RecurringViewModel> CREATOR = new Creator<RecurringViewModel>() {
        public RecurringViewModel createFromParcel(Parcel source) {
            return new RecurringViewModel(source);
        }

        public RecurringViewModel[] newArray(int size) {
            return new RecurringViewModel[size];
        }
    };
    /**
     * Chooses the name resource in getNameResId; only codes 0 to 6 map to a resource.
     */
    private int mRecurringType;
    private int mFrequency;
    /**
     * Starts at 1, so a rule without INTERVAL still has an interval of 1.
     */
    private int mInterval = 1;
    /**
     * Zero selects the "on day N of each" mode and any other value the positioned week-day mode,
     * which is what isDayOnEach and isDayOnThe test.
     */
    private int mPosition;
    private Set<Integer> mWeekDays = new HashSet<>();
    private Set<Integer> mMonthDays = new HashSet<>();
    private Set<Integer> mYearMonths = new HashSet<>();
    /**
     * Set to true by update and by most setters; nothing in this class sets it back to false,
     * apart from restoring a false value from a parcel.
     */
    private boolean mChanged;

    /**
     * A null or empty rule leaves the defaults: frequency 0, interval 1, position 0 and empty
     * sets.
     */
    public RecurringViewModel(int recurringType, String recurringRule) {
        mRecurringType = recurringType;
        fromRecurringRule(recurringRule);
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them; the sets arrive as lists
     * and are rebuilt as HashSets, so the element order is not kept.
     */
    protected RecurringViewModel(Parcel in) {
        mRecurringType = in.readInt();
        mFrequency = in.readInt();
        mInterval = in.readInt();
        mPosition = in.readInt();
        List<Integer> tempWeekDays = new ArrayList<>();
        in.readList(tempWeekDays, Integer.class.getClassLoader());
        mWeekDays = new HashSet<>(tempWeekDays);
        List<Integer> tempMonthDays = new ArrayList<>();
        in.readList(tempMonthDays, Integer.class.getClassLoader());
        mMonthDays = new HashSet<>(tempMonthDays);
        List<Integer> tempYearMonths = new ArrayList<>();
        in.readList(tempYearMonths, Integer.class.getClassLoader());
        mYearMonths = new HashSet<>(tempYearMonths);
        mChanged = in.readByte() != 0;
    }

    /**
     * Keys are matched ignoring case, unknown keys are ignored, and for a repeated key the last
     * value wins because map.put overwrites. Empty properties, as in "A=1;;B=2", and properties
     * without a value, such as "FREQ=", which splits to one part, are logged and skipped. For
     * "X=1=2" only "1" is used.
     */
    private void fromRecurringRule(String recurringRule) {
        if (!TextUtils.isEmpty(recurringRule)) {
            Map<String, String> map = new HashMap<>();
            String[] properties = recurringRule.split(";");
            for (String property : properties) {
                if (TextUtils.isEmpty(property)) {
                    Timber.e(new Exception("Empty property in RRULE: " + recurringRule), recurringRule);
                } else {
                    String[] pair = property.split("=");
                    if (pair.length < 2) {
                        Timber.e(new Exception("Failed property in RRULE: " + property), recurringRule);
                    } else {
                        map.put(pair[0], pair[1]);
                    }
                }
            }

            // Each key writes its own field, so the HashMap's iteration order does not matter; BY*
            // values are added to the existing sets rather than replacing them.
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if ("FREQ".equalsIgnoreCase(entry.getKey())) {
                    mFrequency = RecurringUtils.fromFrequencyRule(entry.getValue());
                } else if ("INTERVAL".equalsIgnoreCase(entry.getKey())) {
                    mInterval = RecurringUtils.fromIntervalRule(entry.getValue());
                } else if ("BYSETPOS".equalsIgnoreCase(entry.getKey())) {
                    mPosition = RecurringUtils.fromPositionRule(entry.getValue());
                } else if ("BYDAY".equalsIgnoreCase(entry.getKey())) {
                    mWeekDays.addAll(RecurringUtils.fromByDayRule(entry.getValue()));
                } else if ("BYMONTHDAY".equalsIgnoreCase(entry.getKey())) {
                    mMonthDays.addAll(RecurringUtils.fromByMonthDayRule(entry.getValue()));
                } else if ("BYMONTH".equalsIgnoreCase(entry.getKey())) {
                    mYearMonths.addAll(RecurringUtils.fromByMonthRule(entry.getValue()));
                }
            }
        }
    }

    /**
     * Clears and refills the sets instead of swapping them, so sets already returned by
     * getWeekDays and the other getters stay attached to this model; the model is marked changed
     * even when the values are equal.
     */
    public void update(RecurringViewModel model) {
        mRecurringType = model.getRecurringType();
        mFrequency = model.getFrequency();
        mInterval = model.getInterval();
        mPosition = model.getPosition();
        mWeekDays.clear();
        mWeekDays.addAll(model.getWeekDays());
        mMonthDays.clear();
        mMonthDays.addAll(model.getMonthDays());
        mYearMonths.clear();
        mYearMonths.addAll(model.getYearMonths());
        mChanged = true;
    }

    public int getRecurringType() {
        return mRecurringType;
    }

    public void setRecurringType(int recurringType) {
        mRecurringType = recurringType;
        mChanged = true;
    }

    public int getFrequency() {
        return mFrequency;
    }

    /**
     * Resets the interval, the position and all sets, then seeds one default so the rule is not
     * empty: 1 gives week day 1, 2 gives month day 1, 3 gives month day 1 and month 1; 0 or any
     * other code leaves all sets empty.
     */
    public void setFrequency(int frequency) {
        mFrequency = frequency;
        mInterval = 1;
        mPosition = 0;
        mWeekDays.clear();
        mMonthDays.clear();
        mYearMonths.clear();
        if (mFrequency == 0) {
        } else if (mFrequency == 1) {
            mWeekDays.add(1);
        } else if (mFrequency == 2) {
            mMonthDays.add(1);
        } else if (mFrequency == 3) {
            mMonthDays.add(1);
            mYearMonths.add(1);
        }
        mChanged = true;
    }

    public boolean isDaysOfWeek() {
        return mPosition != 0;
    }

    /**
     * Checked gives position 1 with week day 1; unchecked gives position 0 with both day sets
     * empty; the month set is not touched in either case.
     */
    public void setDaysOfWeek(boolean checked) {
        mWeekDays.clear();
        mMonthDays.clear();
        if (checked) {
            mPosition = 1;
            mWeekDays.add(1);
        } else {
            mPosition = 0;
        }
        mChanged = true;
    }

    public boolean isDayOnEach() {
        return mPosition == 0;
    }

    /**
     * Also clears the months, leaving month day 1 as the only selection.
     */
    public void setDayOnEach() {
        mPosition = 0;
        mWeekDays.clear();
        mMonthDays.clear();
        mYearMonths.clear();
        mMonthDays.add(1);
        mChanged = true;
    }

    public boolean isDayOnThe() {
        return mPosition != 0;
    }

    /**
     * Leaves week day 1 as the only selection, with position 1.
     */
    public void setDayOnThe() {
        mPosition = 1;
        mWeekDays.clear();
        mMonthDays.clear();
        mYearMonths.clear();
        mWeekDays.add(1);
        mChanged = true;
    }

    public int getInterval() {
        return mInterval;
    }

    public void setInterval(int interval) {
        // For example, 0 or -3 is stored as 1.
        mInterval = Math.max(1, interval);
        mChanged = true;
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * Keeps the week days and clears the month days and months; setYearlyPosition below keeps the
     * months as well.
     */
    public void setMonthlyPosition(int position) {
        mPosition = position;
        mMonthDays.clear();
        mYearMonths.clear();
        mChanged = true;
    }

    public void setYearlyPosition(int position) {
        mPosition = position;
        mMonthDays.clear();
        mChanged = true;
    }

    public void addWeekDay(int day) {
        mWeekDays.add(day);
        mChanged = true;
    }

    /**
     * Will not remove the last remaining day: with {3}, removeWeekDay(3) does nothing and does not
     * mark the model changed. Removing an absent day from {3,4} still marks it changed. The same
     * rule applies to month days and months.
     */
    public void removeWeekDay(int day) {
        if (!(mWeekDays.size() == 1 && mWeekDays.contains(day))) {
            mWeekDays.remove(day);
            mChanged = true;
        }
    }

    public boolean hasWeekDay(int day) {
        return mWeekDays.contains(day);
    }

    public void addMonthDay(int day) {
        mMonthDays.add(day);
        mChanged = true;
    }

    public void removeMonthDay(int day) {
        if (!(mMonthDays.size() == 1 && mMonthDays.contains(day))) {
            mMonthDays.remove(day);
            mChanged = true;
        }
    }

    public void addYearMonth(int month) {
        mYearMonths.add(month);
        mChanged = true;
    }

    public void removeYearMonth(int month) {
        if (!(mYearMonths.size() == 1 && mYearMonths.contains(month))) {
            mYearMonths.remove(month);
            mChanged = true;
        }
    }

    /**
     * Turns the week-day set into one selector code: 10 for exactly {1,7}, 9 for exactly {2..6}, 8
     * for any seven days, or else one day number. In that last case it changes the set: an empty
     * set gets day 1, and a set such as {2,4} is cut down to whichever element the HashSet
     * iterates first. It does not mark the model changed.
     */
    public int getMonthlyWeekDay() {
        int value;
        if (mWeekDays.size() == 2 && mWeekDays.contains(7) && mWeekDays.contains(1)) {        // weekend
            value = 10;
        } else if (mWeekDays.size() == 5 && mWeekDays.contains(2) && mWeekDays.contains(3) && mWeekDays.contains(4) && mWeekDays.contains(5) && mWeekDays.contains(6)) {     // weekdays
            value = 9;
        } else if (mWeekDays.size() == 7) {      // day
            value = 8;
        } else {
            if (mWeekDays.isEmpty()) {
                mWeekDays.add(1);
            }
            value = new ArrayList<>(mWeekDays).get(0); // single week day
            if (mWeekDays.size() != 1) {
                mWeekDays.clear();
                mWeekDays.add(value);
            }
        }
        return value;
    }

    /**
     * Reverses getMonthlyWeekDay: 8 gives all seven days, 9 gives days 2 to 6, 10 gives days 1 and
     * 7, and any other value is stored as a single day; mChanged is left as it was.
     */
    public void setMonthlyWeekDay(int day) {
        mWeekDays.clear();
        if (day == 8) {        // day
            mWeekDays.add(1);
            mWeekDays.add(2);
            mWeekDays.add(3);
            mWeekDays.add(4);
            mWeekDays.add(5);
            mWeekDays.add(6);
            mWeekDays.add(7);
        } else if (day == 9) { // weekdays
            mWeekDays.add(2);
            mWeekDays.add(3);
            mWeekDays.add(4);
            mWeekDays.add(5);
            mWeekDays.add(6);
        } else if (day == 10) {      // weekend
            mWeekDays.add(1);
            mWeekDays.add(7);
        } else {
            mWeekDays.add(day);
        }
    }

    public void setYearlyWeekDay(int day) {
        setMonthlyWeekDay(day);
    }

    /**
     * Returns the live set rather than a copy, so changes made through it skip mChanged; the other
     * two set getters behave the same way.
     */
    public Set<Integer> getWeekDays() {
        return mWeekDays;
    }

    public Set<Integer> getMonthDays() {
        return mMonthDays;
    }

    public Set<Integer> getYearMonths() {
        return mYearMonths;
    }

    public boolean isChanged() {
        return mChanged;
    }

    /**
     * Type codes outside 0 to 6 return 0.
     */
    public int getNameResId() {
        int resId = 0;
        switch (mRecurringType) {
            case 0:
                resId = 2131296708;
                break;
            case 1:
                resId = 2131296703;
                break;
            case 2:
                resId = 2131296706;
                break;
            case 3:
                resId = 2131296705;
                break;
            case 4:
                resId = 2131296704;
                break;
            case 5:
                resId = 2131296707;
                break;
            case 6:
                resId = 2131296702;
                break;
        }
        return resId;
    }

    public String getRecurringRule() {
        return RecurringUtils.makeRecurringRule(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor; the sets are written as lists.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mRecurringType);
        dest.writeInt(this.mFrequency);
        dest.writeInt(this.mInterval);
        dest.writeInt(this.mPosition);
        List<Integer> tempWeekDays = new ArrayList<>(this.mWeekDays);
        dest.writeList(tempWeekDays);
        List<Integer> tempMonthDays = new ArrayList<>(this.mMonthDays);
        dest.writeList(tempMonthDays);
        List<Integer> tempYearMonths = new ArrayList<>(this.mYearMonths);
        dest.writeList(tempYearMonths);
        dest.writeByte(this.mChanged ? (byte) 1 : (byte) 0);
    }
}
