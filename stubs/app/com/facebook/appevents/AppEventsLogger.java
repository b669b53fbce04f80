// Stand-in for the Facebook SDK's app events (not available here): prints each event and keeps it
// in a list (read by tests).
package com.facebook.appevents;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
    public static final List<String> events = new ArrayList<>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        System.out.println("Facebook event: " + eventName);
        events.add(eventName);
    }
}
