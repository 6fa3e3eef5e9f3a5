package com.symezo.android.db.utils;

import android.os.Bundle;

import com.symezo.android.db.rows.base.Row;

/**
 * Interface for validating {@link Row}.
 */
public interface Validator<T extends Row> {

    /**
     * Validates provided {@link Row} object.
     * If there is some errors thrown {@link ValidationException}.
     * Otherwise return same instance of provided {@link Row}.
     *
     * @param row A {@link Row} object to validation.
     * @return The same instance of provided {@link Row} object.
     */
    T validate(T row);

    /**
     * Thrown, when validation fails.
     * Contains error code and an optional {@link Bundle}.
     */
    public static class ValidationException extends IllegalStateException {

        /**
         * Stays -1 unless the three-argument constructor supplies a code.
         */
        private int mCode = -1;
        private Bundle mBundle;

        /**
         * Leaves the message and bundle null and the code at -1.
         */
        public ValidationException() {
        }

        public ValidationException(String reason) {
            // For example, reason "empty" gives "Validation failed by reason: empty".
            super(String.format("Validation failed by reason: %s", reason));
        }

        public ValidationException(String reason, int code, Bundle bundle) {
            this(reason);
            mCode = code;
            mBundle = bundle;
        }

        public int getCode() {
            return mCode;
        }

        public Bundle getBundle() {
            return mBundle;
        }
    }
}
