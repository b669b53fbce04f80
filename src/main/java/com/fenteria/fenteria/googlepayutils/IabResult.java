/*
 * Immutable pair of a response code and a message. isSuccess compares the code against IabHelper's
 * OK code, and isFailure is its negation, so every non-zero code, including the helper's negative
 * ones, is a failure.
 */
package com.fenteria.fenteria.googlepayutils;

/**
 * 一次应用内结算操作的结果：响应码（0 为成功）和说明。
 */
public class IabResult
{
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message)
    {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse()
    {
        return mResponse;
    }

    public String getMessage()
    {
        return mMessage;
    }

    public boolean isSuccess()
    {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure()
    {
        return !isSuccess();
    }

    public String toString()
    {
        return "IabResult: " + mMessage + " (response: " + mResponse + ")";
    }
}
