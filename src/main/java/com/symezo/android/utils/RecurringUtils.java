/*
 * Converts recurrence settings between a view model, a readable summary and an iCalendar
 * RRULE-style string of semicolon-separated KEY=VALUE parts (FREQ, INTERVAL, BYDAY, BYMONTHDAY,
 * BYMONTH, BYSETPOS). makeDescription builds text from the frequency and interval, then appends a
 * weekday, month-day, positional or month phrase built by the private helpers. makeRecurringRule
 * and makeCustomRule assemble a rule from the make* builders, and the public from* parsers turn
 * single rule values back into numbers. Frequency codes are 0 daily, 1 weekly, 2 monthly and 3
 * yearly throughout, and weekdays use the Calendar numbering 1 (Sunday) to 7 (Saturday). All text
 * comes from string resources through AppManager, and every method is static with no shared state.
 */
package com.symezo.android.utils;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.api.models.AttachmentModel;
import com.symezo.android.ui.models.AttachModel;
import com.symezo.android.ui.models.DateTimeViewModel;
import com.symezo.android.ui.models.RecurringViewModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class RecurringUtils {

  /**
   * Takes a 1-based month (1 is January) and returns its full localized name with the first letter
   * capitalized. The day is set to 1 before the month because the calendar starts at today's date:
   * on the 31st, setting month 2 would otherwise roll over into March.
   */
  private static String formatYearMonth(int month) {
    Calendar calendar = GregorianCalendar.getInstance();
    calendar.set(Calendar.DAY_OF_MONTH, 1);
    calendar.set(Calendar.MONTH, month - 1);
    return Strings.capitalizeFirstLetter(new SimpleDateFormat("MMMM", Locale.getDefault()).format(calendar.getTime()));
  }

  /**
   * Maps a day of the month to its ordinal phrase: 1, 21 and 31 use the st form, 2 and 22 the nd
   * form, 3 and 23 the rd form, and every other value, 11 to 13 included, the th form; -1 means
   * the last day of the month.
   */
  private static String formatMonthDay(int day) {
    String sDay;
    switch (day) {
      case 1:
      case 21:
      case 31:
        sDay = AppManager.getString(R.string.day_st_this_month, day);
        break;
      case 2:
      case 22:
        sDay = AppManager.getString(R.string.day_nd_this_month, day);
        break;
      case 3:
      case 23:
        sDay = AppManager.getString(R.string.day_rd_this_month, day);
        break;
      case -1:
        sDay = AppManager.getString(R.string.last_day_of_this_month);
        break;
      default:
        sDay = AppManager.getString(R.string.day_th_this_month, day);
        break;
    }
    return sDay;
  }

  /**
   * Maps Calendar weekday constants 1 (Sunday) to 7 (Saturday) to their phrases, plus the extra
   * codes 8 (day), 9 (week day) and 10 (weekend day); any other value yields an empty string.
   */
  public static String formatWeekDay(int day) {
    String sDay;
    switch (day) {
      case Calendar.SATURDAY:
        sDay = AppManager.getString(R.string.on_saturday);
        break;
      case Calendar.FRIDAY:
        sDay = AppManager.getString(R.string.on_friday);
        break;
      case Calendar.WEDNESDAY:
        sDay = AppManager.getString(R.string.on_wednesday);
        break;
      case Calendar.THURSDAY:
        sDay = AppManager.getString(R.string.on_thursday);
        break;
      case Calendar.TUESDAY:
        sDay = AppManager.getString(R.string.on_tuesday);
        break;
      case Calendar.SUNDAY:
        sDay = AppManager.getString(R.string.on_sunday);
        break;
      case Calendar.MONDAY:
        sDay = AppManager.getString(R.string.on_monday);
        break;
      case 8:
        sDay = AppManager.getString(R.string.on_day);
        break;
      case 9:
        sDay = AppManager.getString(R.string.on_week_day);
        break;
      case 10:
        sDay = AppManager.getString(R.string.on_weekend_day);
        break;
      default:
        sDay = "";
        break;
    }
    return sDay;
  }

  /**
   * Returns the ordinal for a BYSETPOS-style position: 1 to 5 are first to fifth and -1 is last; 0
   * and any other value give an empty string.
   */
  public static String formatPosition(int position) {
    String sDay;
    switch (position) {
      case 1:
        sDay = AppManager.getString(R.string.on_first);
        break;
      case 2:
        sDay = AppManager.getString(R.string.on_second);
        break;
      case 3:
        sDay = AppManager.getString(R.string.on_third);
        break;
      case 4:
        sDay = AppManager.getString(R.string.on_fourth);
        break;
      case 5:
        sDay = AppManager.getString(R.string.on_fifth);
        break;
      case -1:
        sDay = AppManager.getString(R.string.on_last);
        break;
      default:
        sDay = "";
        break;
    }
    return sDay;
  }

  /**
   * Turns a 0-based list index into a position for formatPosition: indexes 0 to 4 give 1 to 5, and
   * index 5 or above gives -1, so the sixth entry means last (index 5 gives 6, which is not below
   * 6, so -1).
   */
  public static int resolvePosition(int index) {
    return index + 1 < 6 ? index + 1 : -1;
  }

  /**
   * Unlike resolvePosition this never maps to -1: index 0 gives day 1 and index 6 gives day 7.
   */
  public static int resolveDayPosition(int index) {
    return index + 1;
  }

  /**
   * Parses the attachment's JSON data with the shared Gson instance, wraps its millis, type and
   * rule in a DateTimeViewModel, and describes the recurring model that view model derives.
   */
  public static String makeDescription(AttachModel taskRecurring) {
    AttachmentModel.RecurringTaskData data = GsonInstance.get()
      .fromJson(taskRecurring.getData(), AttachmentModel.RecurringTaskData.class);

    DateTimeViewModel dateTimeViewModel = new DateTimeViewModel(
      taskRecurring.getId(),
      data.getMillis(),
      data.getRecurringType(),
      data.getRecurringRule()
    );

    return makeDescription(dateTimeViewModel.getRecurringModel());
  }

  public static String makeDescription(RecurringViewModel viewModel) {
    // The plural template is chosen by frequency alone: every_week for weekly (1) and every_month
    // for every other frequency. Its quantity is the interval, and its placeholder is filled with
    // the text from getEveryString.
    int pluralRes = viewModel.getFrequency() == 1 ? R.plurals.every_week : R.plurals.every_month;
    String repeatString = AppManager.getQuantityString(pluralRes, viewModel.getInterval());
    repeatString = String.format(Locale.getDefault(), repeatString, getEveryString(viewModel.getFrequency(), viewModel.getInterval()));

    String daysString;
    if (viewModel.getFrequency() == 1) {
      daysString = getWeekDaysString(viewModel.getWeekDays());
      if (!daysString.isEmpty()) {
        repeatString = repeatString + " " + daysString;
      }
    } else if (viewModel.getFrequency() == 2) {
      // With position 0 a monthly rule lists explicit days of the month; a non-zero position
      // describes an nth weekday instead, such as last Friday.
      daysString = viewModel.getPosition() == 0
        ? getMonthDaysString(viewModel.getMonthDays())
        : getMonthWeekDaysString(viewModel.getPosition(), viewModel.getMonthlyWeekDay());
      if (!daysString.isEmpty()) {
        repeatString = repeatString + " " + daysString;
      }
    } else if (viewModel.getFrequency() == 3) {
      // For yearly rules the month list is always built, and a non-zero position puts the weekday
      // phrase in front of it.
      daysString = getYearMonthsString(viewModel.getYearMonths());
      if (viewModel.getPosition() != 0) {
        daysString = getMonthWeekDaysString(viewModel.getPosition(), viewModel.getMonthlyWeekDay()) + " " + daysString;
      }
      if (!daysString.isEmpty()) {
        repeatString = repeatString + " " + daysString;
      }
    }

    return repeatString;
  }

  private static String getMonthWeekDaysString(int position, int weekDay) {
    // The position goes through formatPosition, so 1 to 5 give first to fifth and -1 gives last.
    return AppManager.getString(R.string.month_days_template, String.format(Locale.getDefault(), "%s %s", formatPosition(position), formatWeekDay(weekDay)));
  }

  /**
   * Sorts the months, prefixes each name with ", " and then strips the first comma and the leading
   * space: months {3, 1} give ", January, March" and then "January, March" in an English locale,
   * which fills the year-months template. An empty collection returns an empty string, so the
   * caller appends nothing.
   */
  private static String getYearMonthsString(Collection<Integer> months) {
    if (months.isEmpty()) {
      return "";
    }

    final StringBuilder builder = new StringBuilder();
    List<Integer> sorted = new ArrayList<>(months);
    Collections.sort(sorted);
    for (int month : sorted) {
      builder.append(", ");
      builder.append(formatYearMonth(month));
    }
    String monthsStr = builder.substring(1);
    monthsStr = monthsStr.trim();

    return AppManager.getString(R.string.year_months_template, monthsStr);
  }

  /**
   * Same joining scheme as getYearMonthsString but for days of the month; since -1 sorts before
   * the positive days, {15, -1} puts the last-day text before the 15th text.
   */
  private static String getMonthDaysString(Collection<Integer> weekDays) {
    if (weekDays.isEmpty()) {
      return "";
    }

    final StringBuilder builder = new StringBuilder();
    List<Integer> sorted = new ArrayList<>(weekDays);
    Collections.sort(sorted);
    for (int day : sorted) {
      builder.append(", ");
      builder.append(formatMonthDay(day));
    }
    String daysStr = builder.substring(1);
    daysStr = daysStr.trim();

    return AppManager.getString(R.string.month_days_template, daysStr);
  }

  /**
   * Sorting by Calendar constant orders the days from Sunday to Saturday before their phrases fill
   * the week-days template.
   */
  private static String getWeekDaysString(Collection<Integer> weekDays) {
    if (weekDays.isEmpty()) {
      return "";
    }

    final StringBuilder builder = new StringBuilder();
    List<Integer> sorted = new ArrayList<>(weekDays);
    Collections.sort(sorted);
    for (int day : sorted) {
      builder.append(", ");
      builder.append(formatWeekDay(day));
    }
    String daysStr = builder.substring(1);
    daysStr = daysStr.trim();

    return AppManager.getString(R.string.week_days_template, daysStr);
  }

  /**
   * Pairs the interval with the plural unit for the frequency, so frequency 1 and interval 2 give
   * "2" followed by the weeks form. Locale.US keeps the number in ASCII digits whatever the device
   * locale; an unknown frequency leaves the unit empty, giving the number and a trailing space.
   */
  public static String getEveryString(int frequency, int interval) {
    String everyStr;
    switch (frequency) {
      case 0:
        everyStr = AppManager.getQuantityString(R.plurals.everyNday, interval);
        break;
      case 1:
        everyStr = AppManager.getQuantityString(R.plurals.everyNweek, interval);
        break;
      case 2:
        everyStr = AppManager.getQuantityString(R.plurals.everyNmonth, interval);
        break;
      case 3:
        everyStr = AppManager.getQuantityString(R.plurals.everyNyear, interval);
        break;
      default:
        everyStr = "";
        break;
    }
    return String.format(Locale.US, "%d %s", interval, everyStr);
  }

  /**
   * Recurring types 1 to 5 are presets: daily, weekly, every two weeks (weekly with INTERVAL=2),
   * monthly and yearly, with no INTERVAL part otherwise. Type 6 builds a full custom rule from the
   * model, and any other type gives an empty string.
   */
  public static String makeRecurringRule(RecurringViewModel viewModel) {
    switch (viewModel.getRecurringType()) {
      case 1:
        return makeFrequencyRule(0);
      case 2:
        return makeFrequencyRule(1);
      case 3:
        return makeFrequencyRule(1) + ";" + "INTERVAL=2";
      case 4:
        return makeFrequencyRule(2);
      case 5:
        return makeFrequencyRule(3);
      case 6:
        return makeCustomRule(viewModel);
      default:
        return "";
    }
  }

  /**
   * Always starts with FREQ and INTERVAL, then adds the parts each frequency needs. Weekly,
   * interval 2, days {4, 2} gives FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE; monthly, position 0, days
   * {15, 1} gives FREQ=MONTHLY;INTERVAL=1;BYMONTHDAY=1,15; yearly with months {12} and position -1
   * adds BYMONTH=12;BYSETPOS=-1;BYDAY= and the day codes.
   */
  private static String makeCustomRule(RecurringViewModel viewModel) {
    StringBuilder builder = new StringBuilder(makeFrequencyRule(viewModel.getFrequency()))
      .append(";").append(makeIntervalRule(viewModel.getInterval()));

    if (viewModel.getFrequency() == 0) {
      // no more options
    } else if (viewModel.getFrequency() == 1) {
      builder.append(";").append(makeByDayRule(viewModel.getWeekDays()));
    } else if (viewModel.getFrequency() == 2) {
      if (viewModel.getPosition() == 0) {
        builder.append(";").append(makeByMonthDayRule(viewModel.getMonthDays()));
      } else {
        builder.append(";").append(makeOnTheRule(viewModel.getPosition(), viewModel.getWeekDays()));
      }
    } else if (viewModel.getFrequency() == 3) {
      builder.append(";").append(makeByMonthRule(viewModel.getYearMonths()));
      if (viewModel.getPosition() != 0) {
        builder.append(";").append(makeOnTheRule(viewModel.getPosition(), viewModel.getWeekDays()));
      }
    }

    return builder.toString();
  }

  /**
   * Reverses makeFrequencyRule, ignoring case; null or an unrecognized value falls back to 0
   * (daily).
   */
  public static int fromFrequencyRule(String value) {
    int type = 0;
    if ("DAILY".equalsIgnoreCase(value)) {
      type = 0;
    } else if ("WEEKLY".equalsIgnoreCase(value)) {
      type = 1;
    } else if ("MONTHLY".equalsIgnoreCase(value)) {
      type = 2;
    } else if ("YEARLY".equalsIgnoreCase(value)) {
      type = 3;
    }
    return type;
  }

  /**
   * Any code outside 0 to 3 is written as daily, matching the fallback of fromFrequencyRule.
   */
  private static String makeFrequencyRule(int frequencyType) {
    String freqRule;
    switch (frequencyType) {
      case 0:
        freqRule = "FREQ=DAILY";
        break;
      case 1:
        freqRule = "FREQ=WEEKLY";
        break;
      case 2:
        freqRule = "FREQ=MONTHLY";
        break;
      case 3:
        freqRule = "FREQ=YEARLY";
        break;
      default:
        freqRule = "FREQ=DAILY";
        break;
    }
    return freqRule;
  }

  /**
   * A value that is not a plain integer, null included, is logged and read as an interval of 1.
   */
  public static int fromIntervalRule(String value) {
    int interval;
    try {
      interval = Integer.parseInt(value);
    } catch (NumberFormatException e) {
      Timber.e(e, "Failed to parse INTERVAL from RRULE: " + value);
      interval = 1;
    }
    return interval;
  }

  private static String makeIntervalRule(int interval) {
    return "INTERVAL=" + String.valueOf(interval);
  }

  /**
   * Splits a comma-separated BYDAY value into Calendar weekday numbers, SU being 1 and SA 7,
   * ignoring case. Tokens are compared untrimmed, so "MO, TU" loses TU because of its space, and
   * unknown tokens, including ones with a position prefix such as 1MO, are dropped; duplicates and
   * input order are kept.
   */
  public static Collection<Integer> fromByDayRule(String value) {
    Collection<Integer> days = new ArrayList<>();
    String[] parts = value.split(",");
    for (String day : parts) {
      if ("SU".equalsIgnoreCase(day)) {
        days.add(1);
      } else if ("MO".equalsIgnoreCase(day)) {
        days.add(2);
      } else if ("TU".equalsIgnoreCase(day)) {
        days.add(3);
      } else if ("WE".equalsIgnoreCase(day)) {
        days.add(4);
      } else if ("TH".equalsIgnoreCase(day)) {
        days.add(5);
      } else if ("FR".equalsIgnoreCase(day)) {
        days.add(6);
      } else if ("SA".equalsIgnoreCase(day)) {
        days.add(7);
      }
    }
    return days;
  }


  /**
   * Sorts before mapping so the output always runs from SU to SA; values outside 1 to 7, such as
   * the codes 8 to 10 that formatWeekDay accepts, are skipped. The leading comma is cut off, and
   * an empty or fully skipped collection yields just BYDAY=.
   */
  private static String makeByDayRule(Collection<Integer> days) {
    List<Integer> values = new ArrayList<>(days);
    Collections.sort(values);
    StringBuilder builder = new StringBuilder();
    for (int day : values) {
      switch (day) {
        case 1:
          builder.append(",").append("SU");
          break;
        case 2:
          builder.append(",").append("MO");
          break;
        case 3:
          builder.append(",").append("TU");
          break;
        case 4:
          builder.append(",").append("WE");
          break;
        case 5:
          builder.append(",").append("TH");
          break;
        case 6:
          builder.append(",").append("FR");
          break;
        case 7:
          builder.append(",").append("SA");
          break;
      }
    }
    return "BYDAY=" + (builder.length() > 0 ? builder.substring(1).trim() : builder.toString());
  }

  /**
   * Each comma-separated token is parsed on its own without trimming, so " 5" fails too; a failing
   * token, such as the single empty one from an empty value, is logged and skipped, so the result
   * may be shorter than the token count or empty.
   */
  public static Collection<Integer> fromByMonthDayRule(String value) {
    Collection<Integer> days = new ArrayList<>();
    String[] parts = value.split(",");
    for (String day : parts) {
      try {
        days.add(Integer.parseInt(day));
      } catch (NumberFormatException e) {
        Timber.e(e, "Failed to parse BYMONTHDAY from RRULE: value=" + day + ", rule=" + value);
      }
    }
    return days;
  }

  private static String makeByMonthDayRule(Collection<Integer> days) {
    List<Integer> values = new ArrayList<>(days);
    Collections.sort(values);
    // The android.text class is named in full because this package has its own TextUtils; an empty
    // collection yields just BYMONTHDAY=.
    return "BYMONTHDAY=" + android.text.TextUtils.join(",", values);
  }

  /**
   * Parsed like fromByMonthDayRule: bad tokens are logged and left out, and the month numbers get
   * no range check.
   */
  public static Collection<Integer> fromByMonthRule(String value) {
    Collection<Integer> months = new ArrayList<>();
    String[] parts = value.split(",");
    for (String month : parts) {
      try {
        months.add(Integer.parseInt(month));
      } catch (NumberFormatException e) {
        Timber.e(e, "Failed to parse BYMONTH from RRULE: value=" + month + ", rule=" + value);
      }
    }
    return months;
  }

  private static String makeByMonthRule(Collection<Integer> months) {
    List<Integer> values = new ArrayList<>(months);
    // Sorting makes {12, 3} come out as BYMONTH=3,12.
    Collections.sort(values);
    return "BYMONTH=" + android.text.TextUtils.join(",", values);
  }

  /**
   * An unparseable BYSETPOS is logged and treated as position 1 (first).
   */
  public static int fromPositionRule(String value) {
    int position;
    try {
      position = Integer.parseInt(value);
    } catch (NumberFormatException e) {
      Timber.e(e, "Failed to parse BYSETPOS from RRULE: " + value);
      position = 1;
    }
    return position;
  }

  /**
   * Produces two rule parts joined by a semicolon, so position -1 with days {6} gives
   * BYSETPOS=-1;BYDAY=FR.
   */
  private static String makeOnTheRule(int position, Collection<Integer> days) {
    return "BYSETPOS=" + String.valueOf(position) + ";" + makeByDayRule(days);
  }
}
