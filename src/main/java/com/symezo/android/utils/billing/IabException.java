package com.symezo.android.utils.billing;

/**
 * Thrown by the blocking {@link IabHelper} calls; it carries the failed {@link IabResult}.
 */
public class IabException extends Exception {
    private final IabResult mResult;

    public IabException(IabResult result) {
        super(result.getMessage());
        mResult = result;
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabResult getResult() {
        return mResult;
    }
}
