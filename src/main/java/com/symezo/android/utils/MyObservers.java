package com.symezo.android.utils;

import rx.Observer;
import timber.log.Timber;

public class MyObservers {

    private static final Observer<Object> EMPTY = new Observer<Object>() {
        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            // The stream's error is only logged, it never reaches the default handler (which would crash)
            Timber.e(e, "MyObservers.empty: onError");
        }

        @Override
        public void onNext(Object o) {
        }
    };

    /**
     * Observer that ignores every value and the completion, and logs an error.
     * Typed as Observer&lt;Object&gt; so that it fits any stream, also where the caller gives
     * a type argument that differs from the stream's type.
     */
    @SuppressWarnings("unused")
    public static <T> Observer<Object> empty() {
        return EMPTY;
    }
}
