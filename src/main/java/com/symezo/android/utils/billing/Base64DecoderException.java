/*
 * Checked exception that callers must declare or catch, optionally with a message.
 */
package com.symezo.android.utils.billing;

public class Base64DecoderException extends Exception {

    public Base64DecoderException() {
        super();
    }

    public Base64DecoderException(String s) {
        super(s);
    }
}
