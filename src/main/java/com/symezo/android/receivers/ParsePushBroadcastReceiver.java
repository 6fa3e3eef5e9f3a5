/*
 * Handles Parse push broadcasts by logging each push's channel and payload, then letting the Parse
 * base receiver process it, which calls onPushReceive. On the "due_date" channel it reads a
 * numeric push_type from the JSON payload. Type 3 is kept out of the default notification, and
 * after the default handling, types 0 and 3 are shown through NotifyManager. getNotification and
 * onPushReceive both parse the payload with getPushData and treat a null result as no custom
 * handling.
 */
package com.symezo.android.receivers;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.symezo.android.managers.NotifyManager;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ParsePushBroadcastReceiver extends com.parse.ParsePushBroadcastReceiver {
    public static final String TAG = ParsePushBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String type = extras.getString("com.parse.Channel");
            String data = extras.getString("com.parse.Data");
            Timber.d("Parse:due_date:" + type + ":" + data);
        }
        super.onReceive(context, intent);
    }

    @Override
    protected Notification getNotification(Context context, Intent intent) {
        String type = intent.getExtras().getString("com.parse.Channel");
        JSONObject json = getPushData(intent);
        if ("due_date".equals(type) && json != null && json.has("push_type")) {
            // A missing or non-numeric push_type becomes -1, which matches no case, so the default
            // notification is used.
            int pushType = json.optInt("push_type", -1);
            switch (pushType) {
                // Share-item pushes get their own notification in onPushReceive
                case 3:
                    return null;
            }
        }
        return super.getNotification(context, intent);
    }

    @Override
    protected void onPushReceive(Context context, Intent intent) {
        // The default handling runs first and builds its notification through getNotification,
        // which returns null for type 3.
        super.onPushReceive(context, intent);
        JSONObject json = getPushData(intent);
        String type = intent.getExtras().getString("com.parse.Channel");
        if ("due_date".equals(type) && json != null && json.has("push_type")) {
            int pushType = json.optInt("push_type", -1);
            // Falls back to a fixed message when the payload has no text.
            String text = json.optString("text", "Notification received.");
            switch (pushType) {
                case 0:
                    NotifyManager.getInstance()
                            .showPushNotification(context, text);
                    break;
                case 3:
                    // An absent item_id is passed on as -1.
                    long itemId = json.optLong("item_id", -1);
                    NotifyManager.getInstance()
                            .showShareItemNotification(context, itemId, text);
                    break;
            }
        }
    }

    /**
     * Returns null, after logging, when the data extra is not valid JSON, so callers must check
     * for null.
     */
    private JSONObject getPushData(Intent intent) {
        JSONObject json = null;
        try {
            String jsonStr = intent.getStringExtra("com.parse.Data");
            json = new JSONObject(jsonStr);
        } catch (JSONException e) {
            Timber.e(e, "Unexpected JSONException when receiving push data: ");
        }
        return json;
    }

}
