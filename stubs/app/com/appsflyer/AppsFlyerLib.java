// Stand-in for the AppsFlyer SDK (not available here): prints each event with its values and keeps
// its name in a list (read by tests).
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static final List<String> events = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        System.out.println("AppsFlyer event: " + eventName + " " + eventValues);
        events.add(eventName);
    }
}
