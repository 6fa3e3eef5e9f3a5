/*
 * Runs as a foreground service while calendar sync work is in progress and shows an indeterminate
 * progress notification titled from the start intent. Callers use the static startService and
 * stopService helpers. Each start re-posts the notification under the same foreground id. Only a
 * start whose action is the calendar-sync-completed action runs the first calendar sync on an IO
 * thread. It then sends that same action as a local broadcast on the main thread, whether the sync
 * finished or threw. The service runs until stopService is called.
 */
package com.symezo.android.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.ui.activities.StartProxyActivity;
import com.symezo.android.utils.MyObservers;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ForegroundSyncService extends Service {

    public static void startService(Context context, String title) {
        Intent intent = new Intent(context, ForegroundSyncService.class);
        intent.putExtra("com.symezo.android.SERVICE_TITLE_EXTRA", title);
        context.startService(intent);
    }

    /**
     * The action chosen here decides whether onStartCommand also starts the calendar sync.
     */
    public static void startService(Context context, String title, String action) {
        Intent intent = new Intent(context, ForegroundSyncService.class);
        intent.setAction(action);
        intent.putExtra("com.symezo.android.SERVICE_TITLE_EXTRA", title);
        context.startService(intent);
    }

    public static void stopService(Context context) {
        Intent intent = new Intent(context, ForegroundSyncService.class);
        context.stopService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The base result is kept and returned, so the restart policy stays the framework default.
        int serviceResult = super.onStartCommand(intent, flags, startId);
        Context context = getApplicationContext();
        String defaultTitle = getString(R.string.sync_caledar_text);

        String title = defaultTitle;
        if (intent != null) {
            title = intent.getStringExtra("com.symezo.android.SERVICE_TITLE_EXTRA");
        }

        // The large icon cast requires the launcher mipmap to load as a BitmapDrawable;
        // indeterminate progress shows a moving bar, so the 100 and 0 values are not drawn.
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_status_bar)
                .setLargeIcon(((BitmapDrawable) context.getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap())
                .setContentTitle(title)
                .setTicker(title)
                .setProgress(100, 0, true)
                .setContentIntent(makeOpenIntent(context)).build();

        // Calling startForeground on every start replaces the notification with id 1001, so a new
        // title shows without stacking notifications.
        startForeground(1001, notification);

        if (intent != null && "com.symezo.android.Actions.SYNC_CALENDAR_COMPLETED".equals(intent.getAction())) {
            syncCalendarEvents();
        }

        return serviceResult;
    }

    private void syncCalendarEvents() {
        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                AppManager.getInstance().getAttachmentManager().firstSyncCalendarEvents();
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        // This runs on the main thread because of observeOn, once the sync call
                        // has returned.
                        LocalBroadcastManager.getInstance(ForegroundSyncService.this)
                                .sendBroadcast(new Intent("com.symezo.android.Actions.SYNC_CALENDAR_COMPLETED"));
                    }
                }).doOnError(new Action1<Throwable>() {

            @Override
            public void call(Throwable throwable) {
                // An error sends the same broadcast, so listeners cannot tell failure from success
                // by the action alone.
                LocalBroadcastManager.getInstance(ForegroundSyncService.this)
                        .sendBroadcast(new Intent("com.symezo.android.Actions.SYNC_CALENDAR_COMPLETED"));
            }
        }).subscribe(MyObservers.<Void>empty());
    }

    private PendingIntent makeOpenIntent(Context context) {
        Intent resultIntent = new Intent(context, StartProxyActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent across starts instead
        // of creating a new one each time.
        return PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
