/*
 * Static hooks that a host activity forwards its lifecycle and result events to. Only onCreate,
 * onDestroy and onActivityResult do work: the first two register and unregister the activity with
 * MyApp, and the third routes results to Google sign-in, the Facebook callback manager and the
 * Google Play billing helper. Every other hook is empty.
 */
package com.fenteria.fenteria.richsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.fenteria.fenteria.MyApp;
import com.fenteria.fenteria.R;
import com.fenteria.fenteria.googlepayutils.GooglePayUtils;
import com.fenteria.fenteria.utils.FaceBookUtils;
import com.fenteria.fenteria.utils.GoogleUtils;
import com.fenteria.fenteria.utils.MLog;
import com.fenteria.fenteria.utils.MStringUtils;
import com.fenteria.fenteria.utils.MyToast;
import com.fenteria.fenteria.utils.SPUtils;

public final class SPluginWrapper {

    public static void onCreate(Activity activity) {
        MyApp.getAppContext().addActivity(activity);
    }

    public static void onStart() {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
    }


    public static void onRestart() {
    }

    public static void onStop() {
    }

    public static void onDestroy(Activity activity) {
        MyApp.getAppContext().removeActivity(activity);
    }


    public static void onNewIntent(Intent intent) {
    }

    public static void onSaveInstanceState(Bundle outState) {
    }

    public static void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * Each result is offered to every handler in turn rather than stopping at the first match, so
     * the Facebook callback manager and the billing helper see every result, including sign-in
     * results.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        MLog.e("setActivityGOOGLE_CLICK:requestCode:" + requestCode + "resultCode:" + resultCode);
        if (requestCode == GoogleUtils.RC_SIGN_LOGIN || requestCode == GoogleUtils.RC_SIGN_BIND) {
            // T is cleared before the toast check below, so a cancelled sign-in result shows no
            // toast unless GoogleUtils sets T again; missing data reports 46.
            SPUtils.putString("T", "");
            if (data != null) {
                GoogleUtils.getInstance().setActivityResult(data, requestCode);
            } else {
                FenteRiaSDKPlatform.getInstance().setCallBack(46, null);
            }
        }
        if (FaceBookUtils.getInstance().getCallBackMannager() != null) {
            FaceBookUtils.getInstance().getCallBackMannager().onActivityResult(requestCode, resultCode, data);
        }
        if (!GooglePayUtils.isHelperNull()) {

            GooglePayUtils.getHelper().handleActivityResult(requestCode, resultCode, data);
        }

        // A cancelled result with "T" set shows the no-network toast once, then clears "T".
        if (resultCode == Activity.RESULT_CANCELED && !MStringUtils.isNullOrEmpty(SPUtils.getString("T"))) {
            MyToast.showMessage(MyApp.getStr(R.string.str_no_network_down_toast));
            SPUtils.putString("T", "");
        }

    }

    public static void onBackPressed() {
    }

}
