// Stand-in for the iFlytek speech SDK (not available here): told the outcome of creating a
// recognizer.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
