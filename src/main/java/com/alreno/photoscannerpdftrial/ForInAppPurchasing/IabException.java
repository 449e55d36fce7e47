/*
 * Wraps an IabResult in a checked exception: every constructor ends in the (IabResult, Exception)
 * one, which takes the result's message as the exception message and keeps the result for
 * getResult.
 */
package com.alreno.photoscannerpdftrial.ForInAppPurchasing;

// Exception that carries the IabResult of a failed in-app billing operation.
public class IabException extends Exception {
    IabResult mResult;

    public IabException(IabResult r) {
        this(r, null);
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }

    public IabResult getResult() { return mResult; }
}
