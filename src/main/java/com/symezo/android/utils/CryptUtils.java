/*
 * Hashes strings with SHA-1 or MD5 and renders the digest as lowercase hex; empty or null input,
 * or any failure, gives "".
 */
package com.symezo.android.utils;

import android.text.TextUtils;

import java.security.MessageDigest;

import timber.log.Timber;

public class CryptUtils {

    /**
     * Emits two characters per byte, high nibble first, so 0xA3 gives "a3"; the do-while runs
     * twice because two_halfs is 0 and then 1 at its check.
     */
    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte b : data) {
            int halfbyte = (b >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) :
                        (char) ('a' + (halfbyte - 10)));
                halfbyte = b & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    public static String SHA1(String text) {
        if (TextUtils.isEmpty(text))
            return "";
        String sha1 = "";
        try {
            MessageDigest crypt = MessageDigest.getInstance("SHA-1");
            // ISO-8859-1 encodes each char as one byte, so text.length() covers the whole byte
            // array.
            crypt.update(text.getBytes("iso-8859-1"), 0, text.length());
            byte[] sha1hash = crypt.digest();
            sha1 = convertToHex(sha1hash);
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
        return sha1;
    }

    public static String MD5(String text) {
        if (TextUtils.isEmpty(text))
            return "";
        String md5 = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Unlike SHA1, this hashes the UTF-8 bytes of the text.
            digest.update(text.getBytes("UTF-8"));
            byte[] md5hash = digest.digest();
            md5 = convertToHex(md5hash);
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
        return md5;
    }
}
