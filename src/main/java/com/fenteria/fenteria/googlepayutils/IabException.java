/*
 * Checked exception that carries an IabResult and takes its message from that result; every
 * constructor ends in the (IabResult, Exception) one, which stores the result for getResult.
 */
package com.fenteria.fenteria.googlepayutils;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * 代表内部IAB系统的相关异常的异常类。 
 */
public class IabException extends Exception {
    IabResult mResult;

    public IabException(IabResult r) {
        this(r, null);
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }
    public IabException(int response, String message,Exception cause)
    {
        this(new IabResult(response, message), cause);
        // Only this constructor also reports the cause to Bugly.
        CrashReport.postCatchedException(cause);
    }

    /** 返回相应的<code> IabResult </ code>。 */
    public IabResult getResult() { return mResult; }
}
