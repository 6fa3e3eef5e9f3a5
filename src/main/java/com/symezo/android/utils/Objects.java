package com.symezo.android.utils;

/**
 * Null-safe equality. java.util.Objects needs API 19 (the app starts at 16), and Guava's
 * Objects names the method equal(), so the callers' Objects.equals(a, b) lives here.
 */
public class Objects {

    public static boolean equals(Object a, Object b) {
        return (a == b) || (a != null && a.equals(b));
    }
}
