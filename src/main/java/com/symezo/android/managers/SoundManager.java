package com.symezo.android.managers;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import timber.log.Timber;

/**
 * Short sounds that confirm an action, e.g. a share that was sent.
 */
public class SoundManager {

    /**
     * The sound played after a share was sent: the device's notification sound.
     */
    public static Uri getDefaultShareSoundUri() {
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }

    /**
     * Plays the sound once; a device without that sound stays silent.
     */
    public static void playSound(Context context, Uri uri) {
        if (uri == null) {
            return;
        }
        try {
            Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
            if (ringtone != null) {
                ringtone.play();
            }
        } catch (RuntimeException e) {
            Timber.w(e, "playSound %s", uri);
        }
    }
}
