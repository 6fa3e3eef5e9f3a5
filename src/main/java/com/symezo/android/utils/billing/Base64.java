package com.symezo.android.utils.billing;

/**
 * Base64 in the standard alphabet with padding and no line breaks, as the store and the server
 * expect it.
 */
public class Base64 {

    private Base64() {
    }

    public static String encode(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }

    /**
     * Decodes a Base64 string. Input that is not valid Base64 throws Base64DecoderException.
     */
    public static byte[] decode(String s) throws Base64DecoderException {
        try {
            return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }
}
