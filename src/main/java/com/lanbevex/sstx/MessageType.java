package com.lanbevex.sstx;

/**
 * Unity receives each constant's ordinal, so reordering or inserting constants shifts every code
 * after it.
 */
public enum MessageType {
    //'notification' call back success of u3d.
    ON_NOTIFICATION,
    //net changed.
    ON_CHANGE_NET_STATE,
    //login success.
    ON_LOGIN,
    //get phone info.
    ON_GET_PHONE_INFO,
    //log out.
    ON_LOGOUT,
    //click retry.
    ON_CLICK_RETRY,
    //change user
    ON_CHANGE_USER,
    //wifi level
    ON_WIFI_LVLCHANGE,
    ON_BATTERY_LVLCHANGE,

    ON_PICTURE_STATE
    ;

}
