/*
 * Base for every screen here: a subclass supplies its layout id and view setup, and every screen
 * is reported to SPluginWrapper when it is created, when it gets an activity result and when it is
 * destroyed.
 */
package com.fenteria.fenteria.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenteria.fenteria.richsdk.SPluginWrapper;

public abstract class ActivityBase extends Activity {

    protected abstract int getContentViewID();

    protected abstract void initViews(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because subclasses look up their views by id
        // inside it.
        setContentView(getContentViewID());
        initViews(savedInstanceState);
        // SPluginWrapper is told only after the views exist, so the screen is registered fully
        // built.
        SPluginWrapper.onCreate(this);
    }

    protected void startAct(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Google 登录/绑定与 Facebook 分享的结果
        SPluginWrapper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        SPluginWrapper.onDestroy(this);
        super.onDestroy();
    }
}
