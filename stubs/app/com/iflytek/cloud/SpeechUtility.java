// Stand-in for the iFlytek speech SDK (not available here): the SDK's set-up with the app's
// parameters, which this stand-in has no use for.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    public static void createUtility(Context context, String params) {
    }
}
