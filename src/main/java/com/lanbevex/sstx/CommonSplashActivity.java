/*
 * Shows a splash on a black background, then, when the splash stops, starts CommonBaseActivity and
 * finishes itself so Back does not return to it.
 */
package com.lanbevex.sstx;

import android.content.Intent;
import android.graphics.Color;

public class CommonSplashActivity extends BaseSplashActivity {

    @Override
    public void onSplashStop() {
        startActivity(new Intent(this, CommonBaseActivity.class));
        finish();
    }

    @Override
    public int getBackgroundColor() {
        return Color.BLACK;
    }
}
