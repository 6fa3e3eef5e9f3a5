/*
 * Base API response whose non-null error marks a failure; getError returns its message or null.
 */
package com.symezo.android.api.models;

public class BaseModel {
    public ErrorModel error = null;

    public boolean hasError() {
        return error != null;
    }

    public String getError() {
        return hasError() ? error.message : null;
    }

    public static class ErrorModel {
        public int code;
        public String message;
    }
}
