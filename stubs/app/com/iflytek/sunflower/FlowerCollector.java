// Stand-in for the iFlytek speech SDK's usage statistics (not available here): logs each event.
package com.iflytek.sunflower;

import android.content.Context;
import android.util.Log;

public class FlowerCollector {

    public static void onEvent(Context context, String eventId) {
        Log.d("FlowerCollector", "onEvent " + eventId);
    }
}
