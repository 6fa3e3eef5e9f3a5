package com.symezo.android.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import timber.log.Timber;

public class IntentsUtils {

    /**
     * Opens the link in the app that handles it (a browser for web links). A link without a
     * scheme, like "example.com", is opened as "http://example.com".
     */
    public static void openUrl(Activity activity, String url) {
        Uri uri = Uri.parse(url);
        if (TextUtils.isEmpty(uri.getScheme())) {
            uri = Uri.parse("http://" + url);
        }
        startActivity(activity, new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Starts the intent; when no app can handle it, nothing starts and it is logged.
     */
    public static void startActivity(Activity activity, Intent intent) {
        if (activity == null || intent == null) {
            return;
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Timber.w(e, "No activity for %s", intent);
        }
    }

    /**
     * Lets the user choose between calling the number and sending it an SMS.
     */
    public static void callOrSendSms(Activity activity, String phone) {
        Intent call = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
        Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", phone, null));
        Intent chooser = Intent.createChooser(call, phone);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{sms});
        startActivity(activity, chooser);
    }
}
