/*
 * Checks form input: an e-mail passes when it is non-empty and matches Android's e-mail address
 * pattern, and a password passes when it is non-null and at least MIN_PASSWORD_LENGTH (6)
 * characters long.
 */
package com.symezo.android.utils;

import android.text.TextUtils;
import android.util.Patterns;

public class ValidationUtils {

    /**
     * The shortest password accepted at sign-up, sign-in and password change.
     */
    public static final int MIN_PASSWORD_LENGTH = 6;

    public static boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidPassword(CharSequence password) {
        return password != null && password.length() >= MIN_PASSWORD_LENGTH;
    }
}
