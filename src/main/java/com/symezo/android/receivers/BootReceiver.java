package com.symezo.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.symezo.android.AppManager;
import com.symezo.android.managers.RemindersManagerImpl;

import timber.log.Timber;

/**
 * A reboot clears every alarm, so the reminders kept as local alarms are scheduled again.
 * RemindersAlarmManager enables this receiver whenever it sets an alarm.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The reminders live in the signed-in user's database; without an account there is none.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
                && AppManager.getInstance().getAccount().isAuthenticated()) {
            Timber.d("Boot completed: rescheduling reminder alarms");
            RemindersManagerImpl.getInstance().syncRemindersWithAlarms(context);
        }
    }
}
