package com.fenteria.fenteria.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.fenteria.fenteria.MyApp;

public class MyToast {

    /**
     * Safe from any thread (PackOkHttpUtils calls it from a Timer): the toast is posted to the main
     * looper. An empty message shows nothing.
     */
    public static void showMessage(final String msg) {
        if (MStringUtils.isNullOrEmpty(msg)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MyApp.getAppContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
