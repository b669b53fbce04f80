/*
 * Base for plain launch screens: each subclass supplies only a colour and the step to run after a
 * fixed 1.5-second pause, and no layout resource is used.
 */
package com.lanbevex.sstx;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

/**
 * Shows a full-screen view in getBackgroundColor() for SPLASH_TIME ms, then calls onSplashStop().
 */
public abstract class BaseSplashActivity extends Activity {

    private static final long SPLASH_TIME = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View view = new View(this);
        // getBackgroundColor() is called inside super.onCreate, so a subclass must be able to
        // answer it before the rest of its own onCreate runs.
        view.setBackgroundColor(getBackgroundColor());
        setContentView(view);
        // The call is posted on the main looper, so onSplashStop runs on the UI thread.
        new Handler(Looper.getMainLooper()).postDelayed(this::onSplashStop, SPLASH_TIME);
    }

    public abstract void onSplashStop();

    /**
     * A colour int such as 0xFF000000, not a resource id; it is passed straight to
     * setBackgroundColor.
     */
    public abstract int getBackgroundColor();
}
