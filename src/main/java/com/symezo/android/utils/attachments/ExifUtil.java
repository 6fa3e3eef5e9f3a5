package com.symezo.android.utils.attachments;

import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

import timber.log.Timber;

/**
 * EXIF orientation of image files. The "rotation" values here are ExifInterface.ORIENTATION_*
 * constants (0 undefined, 1 normal, 6 for 90 degrees, 3 for 180, 8 for 270).
 */
public class ExifUtil {

    /**
     * The file's EXIF orientation, ExifInterface.ORIENTATION_UNDEFINED (0) when it has none or
     * can't be read.
     */
    public static int getRotation(File file) {
        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        } catch (IOException e) {
            Timber.w(e, "getRotation %s", file);
            return ExifInterface.ORIENTATION_UNDEFINED;
        }
    }

    /**
     * Degrees clockwise (as MediaStore gives them) as an EXIF orientation: 90 gives 6, 180 gives 3,
     * 270 gives 8, and anything else ORIENTATION_NORMAL (1).
     */
    public static int convertRotationToExifRotationType(int degrees) {
        switch ((degrees % 360 + 360) % 360) {
            case 90:
                return ExifInterface.ORIENTATION_ROTATE_90;
            case 180:
                return ExifInterface.ORIENTATION_ROTATE_180;
            case 270:
                return ExifInterface.ORIENTATION_ROTATE_270;
            default:
                return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    /**
     * The clockwise degrees an EXIF orientation asks for: 6 gives 90, 3 gives 180, 8 gives 270,
     * anything else 0.
     */
    static int convertExifRotationTypeToDegrees(int exifRotation) {
        switch (exifRotation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
