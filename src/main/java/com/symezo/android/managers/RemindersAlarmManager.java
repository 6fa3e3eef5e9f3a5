/*
 * Schedules and cancels reminder alarms through the system AlarmManager, one per event local id.
 * setAlarm sets a wake-up alarm alertTimeMinutes before the event's due date, carries the event
 * fields to RemindersAlarmReceiver and enables BootReceiver. cancelAlarm removes the alarm for an
 * id and disables BootReceiver once RemindersManagerImpl reports no reminders with alarms left.
 */
package com.symezo.android.managers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.symezo.android.receivers.BootReceiver;
import com.symezo.android.receivers.RemindersAlarmReceiver;
import com.symezo.android.utils.CalendarUtils;

import org.joda.time.DateTime;

import timber.log.Timber;

public class RemindersAlarmManager {
    private static RemindersAlarmManager ourInstance = new RemindersAlarmManager();
    private AlarmManager mAlarmManager;

    private RemindersAlarmManager() {}

    public static RemindersAlarmManager getInstance() {
        return ourInstance;
    }

    public void setAlarm(Context context, CalendarUtils.EventModel model, int alertTimeMinutes) {
        // Example: an event due at 10:30 with alertTimeMinutes 15 gives 10:15.
        final long dueDate = model.dueDate - (alertTimeMinutes * 60 * 1000);

        // One minute of grace: at 10:16:00 a 10:15 time is still set and fires right away, while
        // at 10:16:01 it is skipped.
        if (dueDate < DateTime.now().getMillis() - (60 * 1000)) {
            Timber.i("Reminder not added because event time is less than current time: %s", new DateTime(dueDate).toString());
        } else {
            AlarmManager alarmManager = getAlarmManager(context);

            Intent dueDateAlarmIntent = new Intent(context, RemindersAlarmReceiver.class)
                .putExtra("com.symezo.android.EXTRA_EVENT_LOCAL_ID", model.localId)
                .putExtra("com.symezo.android.EXTRA_EVENT_SERVER_ID", model.serverId)
                .putExtra("com.symezo.android.EXTRA_EVENT_TITLE", model.title)
                .putExtra("com.symezo.android.EXTRA_EVENT_DESCRIPTION", model.description)
                .putExtra("com.symezo.android.EXTRA_EVENT_DUE_DATE", model.dueDate)
                .putExtra("com.symezo.android.EXTRA_EVENT_COLOR", model.color);

            // The request code is the local id, so setting again for the same event replaces its
            // alarm, and FLAG_UPDATE_CURRENT refreshes the extras.
            PendingIntent dueDatePendingIntent = PendingIntent.getBroadcast(context, (int) model.localId, dueDateAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            alarmManager.set(AlarmManager.RTC_WAKEUP, dueDate, dueDatePendingIntent);

            Timber.d("Reminder added: localId=%s, time=%s", model.localId, new DateTime(dueDate).toString());

            ComponentName receiver = new ComponentName(context, BootReceiver.class);
            PackageManager pm = context.getPackageManager();

            if (pm.getComponentEnabledSetting(receiver) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                pm.setComponentEnabledSetting(receiver,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);
            }
        }
    }

    public void cancelAlarm(Context context, long eventLocalId) {
        AlarmManager alarmManager = getAlarmManager(context);

        Intent alarmIntent = new Intent(context, RemindersAlarmReceiver.class);
        // Extras take no part in PendingIntent matching, so an intent with only the receiver class
        // and the same request code finds the alarm set by setAlarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) eventLocalId, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        alarmManager.cancel(pendingIntent);

        Timber.d("Reminder removed: localId=%s", eventLocalId);

        // BootReceiver stays enabled while any reminder still has an alarm.
        if (!RemindersManagerImpl.getInstance().hasRemindersWithAlarms()) {
            ComponentName receiver = new ComponentName(context, BootReceiver.class);
            PackageManager pm = context.getPackageManager();

            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    private AlarmManager getAlarmManager(Context context) {
        // Cached from the first context passed in and reused afterwards.
        if (mAlarmManager == null) {
            mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }

        return mAlarmManager;
    }


}
