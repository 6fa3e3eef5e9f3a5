/*
 * Abstract checked Throwable base that subclasses build with or without a detail message.
 */
package com.symezo.android.api.exceptions;

public abstract class ApiException extends Throwable {
    public ApiException() {
    }

    public ApiException(String detailMessage) {
        super(detailMessage);
    }
}
