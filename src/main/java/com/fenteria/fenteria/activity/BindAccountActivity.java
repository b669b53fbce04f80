/*
 * Bind-account screen with two buttons. Back closes it, and the Google button opens
 * BindConfirmActivity. Both buttons ignore a click that MViewUtils.isFastClick reports as a quick
 * repeat.
 */
package com.fenteria.fenteria.activity;

import android.os.Bundle;
import android.view.View;

import com.fenteria.fenteria.R;
import com.fenteria.fenteria.utils.MViewUtils;

//绑定账号界面
public class BindAccountActivity extends ActivityBase {

    @Override
    protected int getContentViewID() {
        return R.layout.activity_bind_account;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        findViewById(R.id.iv_bind_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MViewUtils.isFastClick()) {
                    finish();
                }
            }
        });
        findViewById(R.id.btn_bind_google).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MViewUtils.isFastClick()) {
                    // No finish here, so this screen stays under the confirm screen and shows
                    // again if the user cancels there.
                    startAct(BindConfirmActivity.class);
                }
            }
        });
    }
}
