/*
 * Reports whether the device has an active network that is connected or still connecting, using
 * the system connectivity service.
 */
package com.symezo.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.symezo.android.AppManager;

public class NetworkUtils {

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no active network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected() {
        NetworkInfo activeNetwork = getActiveNetworkInfo(AppManager.getContext());
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

}
