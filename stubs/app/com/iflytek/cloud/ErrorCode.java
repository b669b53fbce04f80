// Stand-in for the iFlytek speech SDK (not available here): its result code for success.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
}
