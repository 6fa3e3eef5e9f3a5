/*
 * Schedules and cancels reminder alarms through the shared RemindersAlarmManager instance, one
 * alarm per event or id.
 */
package com.symezo.android.utils;

import android.content.Context;

import com.symezo.android.managers.RemindersAlarmManager;

import java.util.Map;
import java.util.Set;

public class AlarmUtils {

    public static void createEvents(Context context, int alertTimeMinutes, Map<String, CalendarUtils.EventModel> toCreate) {
        // A negative lead time means no reminders are wanted, so no alarm is set for any event.
        if (alertTimeMinutes < 0) {
            return;
        }
        for (CalendarUtils.EventModel event : toCreate.values()) {
            RemindersAlarmManager am = RemindersAlarmManager.getInstance();
            am.setAlarm(context, event, alertTimeMinutes);
        }
    }

    public static void deleteEvents(Context context, Set<Long> idsToDelete) throws SecurityException {
        // Each id is cancelled on its own; an empty set does nothing.
        for (Long id : idsToDelete) {
            RemindersAlarmManager.getInstance().cancelAlarm(context, id);
        }
    }
}
