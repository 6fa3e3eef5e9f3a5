package com.symezo.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.symezo.android.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareUtils {

    private static final String PACKAGE_FACEBOOK = "com.facebook.katana";
    private static final String PACKAGE_TWITTER = "com.twitter.android";
    private static final String PACKAGE_GOOGLE_PLUS = "com.google.android.apps.plus";

    /**
     * The system's share chooser for a text, with the subject for apps that take one (mail).
     */
    public static Intent getChooserIntent(Context context, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return makeChooser(context, intent);
    }

    /**
     * The system's share chooser for a file, readable by the chosen app through the content uri.
     */
    public static Intent getChooserIntent(Context context, Uri uri, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return makeChooser(context, intent);
    }

    /**
     * Share intents for the social apps installed on the device, keyed by the id of their share
     * button. A service whose app is not installed has no entry (its link is shared on the web).
     */
    public static Map<Integer, Intent> getShareIntents(Context context, String title, CharSequence text) {
        Map<Integer, Intent> intents = new HashMap<>();

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(send, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : infos) {
            String packageName = info.activityInfo.packageName;
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.setClassName(packageName, info.activityInfo.name);
            switch (packageName) {
                case PACKAGE_FACEBOOK:
                    intents.put(R.id.name_service_facebook, intent);
                    intents.put(R.id.view_invite_facebook, intent);
                    break;
                case PACKAGE_TWITTER:
                    intents.put(R.id.name_service_twitter, intent);
                    intents.put(R.id.view_invite_twitter, intent);
                    break;
                case PACKAGE_GOOGLE_PLUS:
                    intents.put(R.id.name_service_googleplus, intent);
                    intents.put(R.id.view_invite_plus, intent);
                    break;
            }
        }
        // "Send document" (the share menu entry): any app that takes a text, through the system's chooser
        Intent toAnyApp = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, title);
        intents.put(R.id.menu_share, makeChooser(context, toAnyApp.putExtra(Intent.EXTRA_TEXT, text)));
        return intents;
    }

    private static Intent makeChooser(Context context, Intent intent) {
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.action_share));
        // Also started from the application context and from notifications
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return chooser;
    }
}
