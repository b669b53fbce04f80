package com.fenteria.fenteria;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;

import com.facebook.FacebookSdk;
import com.fenteria.fenteria.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class MyApp extends Application {

    private static MyApp instance;

    /**
     * SPluginWrapper adds each screen on create and removes it on destroy, so the last live entry
     * is the top screen.
     */
    private final List<Activity> activityList = new ArrayList<>();

    public static MyApp getAppContext() {
        return instance;
    }

    public static String getStr(int resId) {
        return instance.getString(resId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FacebookSdk.sdkInitialize(this);
        //PackOkHttpUtils 每次请求都带上机型和系统版本
        SPUtils.putString("phoneModel", Build.MODEL);
        SPUtils.putString("mobileSysVersion", Build.VERSION.RELEASE);
    }

    /**
     * The last added activity that is not finishing, or null.
     */
    public Activity getTopActivity() {
        for (int i = activityList.size() - 1; i >= 0; i--) {
            if (!activityList.get(i).isFinishing()) {
                return activityList.get(i);
            }
        }
        return null;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * Also finishes the activity, unless it is already finishing or being destroyed.
     */
    public void removeActivity(Activity activity) {
        activityList.remove(activity);
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            activity.finish();
        }
    }

    public void startMyAppAct(Class<?> cls) {
        startAct(new Intent(this, cls));
    }

    public void startMyAppActShare(Class<?> cls, String bean, String shareMap) {
        Intent intent = new Intent(this, cls);
        intent.putExtra("bean", bean);
        intent.putExtra("shareMap", shareMap);
        startAct(intent);
    }

    //从最上层界面启动，没有界面时以新任务启动
    private void startAct(Intent intent) {
        Activity top = getTopActivity();
        if (top != null) {
            top.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
}
