/*
 * Keeps the login session and a list of unfinished payment orders in the app's private
 * preferences. Writes go through apply(), so they return before reaching disk, but later reads in
 * the same process already see them. The order list is never edited in place: each add or remove
 * reads the whole JSON array, changes it in memory and writes it back. Logging out removes only
 * the session keys.
 */
package com.fenteria.fenteria.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenteria.fenteria.MyApp;
import com.fenteria.fenteria.entity.LoginBean;
import com.fenteria.fenteria.entity.PaySpPutBean;
import com.fenteria.fenteria.richsdk.FenteRiaSDKPlatform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * SharedPreferences file "fenteria". A missing key reads as "".
 */
public class SPUtils {

    private static SharedPreferences getSp() {
        // The file is looked up on each call through the application context, so no activity has
        // to be alive.
        return MyApp.getAppContext().getSharedPreferences("fenteria", Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return getSp().getString(key, "");
    }

    public static void putString(String key, String value) {
        getSp().edit().putString(key, value).apply();
    }

    public static String getToken() {
        return getString("token");
    }

    public static void putLoginName(LoginBean bean, String password, String type) {
        // The password is written before the other putLoginName runs, so it is already stored when
        // callback 3 reaches the game.
        putString("password", password);
        putLoginName(bean, type);
    }

    /**
     * Stores the session and tells the game through callback 3, with the same map loginInit sends.
     */
    public static void putLoginName(LoginBean bean, String type) {
        // A null field in the bean removes its key, because SharedPreferences treats putString
        // with null as remove.
        putString("token", bean.getToken());
        putString("userId", bean.getUserId());
        putString("loginName", bean.getLoginName());
        // The login type is stored under "type" but sent to the game as "platform".
        putString("type", type);
        Map<String, String> map = new HashMap<>();
        map.put("token", bean.getToken());
        map.put("userId", bean.getUserId());
        map.put("loginName", bean.getLoginName());
        map.put("platform", type);
        FenteRiaSDKPlatform.getInstance().setCallBack(3, map);
    }

    //退出登录：只清除账号信息，未完成的订单保留
    public static void clearUserInfo() {
        getSp().edit().remove("token").remove("userId").remove("loginName").remove("type").remove("password").apply();
    }

    /**
     * Unfinished orders, kept as one JSON array under "payMapList".
     */
    public static ArrayList<PaySpPutBean> getPayMapList() {
        // With nothing saved, getString gives "", which parses to null, and an empty list is
        // returned. Unreadable stored text throws instead.
        PaySpPutBean[] beans = JsonUtils.fromJson(getString("payMapList"), PaySpPutBean[].class);
        // Arrays.asList is fixed-size, so it is copied into an ArrayList that addPayMap can append
        // to.
        return beans == null ? new ArrayList<PaySpPutBean>() : new ArrayList<>(Arrays.asList(beans));
    }

    /**
     * Replaces an entry with the same orderNoSky.
     */
    public static void addPayMap(PaySpPutBean bean) {
        // Removing first keeps orderNoSky unique. Adding order A twice leaves one entry for A, the
        // newer bean, at the end of the list.
        removePayMap(bean.getOrderNoSky());
        // The list is re-read after removePayMap has written, so the removal is kept.
        ArrayList<PaySpPutBean> list = getPayMapList();
        list.add(bean);
        putString("payMapList", JsonUtils.toJson(list));
    }

    public static void removePayMap(String orderNoSky) {
        ArrayList<PaySpPutBean> list = getPayMapList();
        // TextUtils.equals counts two nulls as equal, so a null orderNoSky removes every entry
        // that has none.
        list.removeIf(bean -> TextUtils.equals(bean.getOrderNoSky(), orderNoSky));
        putString("payMapList", JsonUtils.toJson(list));
    }
}
