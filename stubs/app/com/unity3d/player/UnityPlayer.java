// Stand-in for the Unity engine's player (the engine is not available here): keeps the Unity
// activity and records each message the Java side sends to a Unity object.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    public static Activity currentActivity;

    /** Every message sent, as "obj.method msg", for the start and the tests to read. */
    public static final List<String> messages = new ArrayList<>();

    public static void UnitySendMessage(String obj, String method, String msg) {
        System.out.println("Unity <- " + obj + "." + method + "(" + msg + ")");
        messages.add(obj + "." + method + " " + msg);
    }
}
