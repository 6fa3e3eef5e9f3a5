package com.symezo.android.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Methods returning device identifiers
 */
public class DeviceUtils {
    /**
     * The ANDROID_ID of the device.
     */
    public static String androidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * The Device ID (IMEI in case of GSM and the MEID or ESN for CDMA phones)
     * <p/>
     * Requires "android.permission.READ_PHONE_STATE"
     */
    public static String deviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    /**
     * The Subscriber ID (IMSI in case of GSM)
     * <p/>
     * Requires "android.permission.READ_PHONE_STATE"
     */
    public static String subscriberId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSubscriberId();
    }

    /**
     * Mac address of the Wi-Fi network interface
     */
    public static String mac(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wInfo = wm.getConnectionInfo();
        return wInfo.getMacAddress();
    }

    public static String uniqueId(Context context) {
        String id = androidId(context);
        if (TextUtils.isEmpty(id)) {
            id = deviceId(context);
        }
        if (TextUtils.isEmpty(id)) {
            id = subscriberId(context);
        }
        if (TextUtils.isEmpty(id)) {
            id = mac(context);
        }
        return id;
    }
}
