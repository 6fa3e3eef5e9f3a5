/*
 * Concrete ApiException subtype, created with or without a detail message.
 */
package com.symezo.android.api.exceptions;

public class WrongPasswordApiException extends ApiException {
    public WrongPasswordApiException() {
    }

    public WrongPasswordApiException(String detailMessage) {
        super(detailMessage);
    }
}
