/*
 * Maps a collaboration status code to a localized caption from the app's string resources.
 */
package com.symezo.android.utils;

import android.content.Context;

import com.symezo.android.App;
import com.symezo.android.R;

public class CollaborationUtils {

    public static final String TAG = CollaborationUtils.class.getSimpleName();

    /**
     * Status 1, 0 and -1 give the collaborating, pending and not-collaborating captions, read
     * through App.getContext(); any other status gives an empty string.
     */
    public static String getStatusText(int status, int permissions) {
        String statusString = "";
        Context context = App.getContext();
        switch (status) {
            case 1:
                statusString = context.getString(R.string.caption_collaborating);
                break;
            case 0:
                statusString = context.getString(R.string.caption_pending);
                break;
            case -1:
                statusString = context.getString(R.string.caption_notCollaborating);
                break;
        }
        return statusString;
    }
}
