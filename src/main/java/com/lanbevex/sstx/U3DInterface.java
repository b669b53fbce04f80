/*
 * Sends strings from Java to a Unity object through UnityPlayer.UnitySendMessage, logging each
 * call first; SendMessage packs a MessageType and text into the single string argument.
 */
package com.lanbevex.sstx;

import com.unity3d.player.UnityPlayer;

public class U3DInterface {
    public static final String u3dObjName = "SDKInterface";
    public static final String callBackMethodName = "OnMessage";

    public static void Call(String u3dObjName, String funcName, String data){
        CommonBaseActivity.Print("U3DInterface.Call: " + u3dObjName + ", " + funcName + ", " + data);

        UnityPlayer.UnitySendMessage(u3dObjName, funcName, data);
    }

    public static void Call(String funcName, String data){
        CommonBaseActivity.Print("U3DInterface.Call: " + funcName + ", " + data);

        UnityPlayer.UnitySendMessage(u3dObjName, funcName, data);
    }

    public static void SendMessage(MessageType mstType, String msg){
        CommonBaseActivity.Print("U3DInterface.SendMessage-----mstType: " + mstType.ordinal() + "; msg: " + msg);

        // The payload is the enum ordinal, a semicolon, then msg, so ON_LOGIN gives "2;..." and a
        // null msg arrives as the text "null", as in "4;null".
        UnityPlayer.UnitySendMessage(u3dObjName, callBackMethodName, mstType.ordinal() + ";" + msg);
    }
}
