/*
 * Login screen offering a guest path and a Google path. The guest path replaces this screen with
 * OneClickRegistrationActivity. The Google path starts sign-in with request code RC_SIGN_LOGIN,
 * and the result arrives through ActivityBase.onActivityResult.
 */
package com.fenteria.fenteria.activity;

import android.os.Bundle;
import android.view.View;

import com.fenteria.fenteria.R;
import com.fenteria.fenteria.utils.GoogleUtils;
import com.fenteria.fenteria.utils.MViewUtils;

//登录界面
public class LoginActivity extends ActivityBase {

    @Override
    protected int getContentViewID() {
        return R.layout.activity_login;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        //游客登录
        findViewById(R.id.btn_guest_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MViewUtils.isFastClick()) {
                    // The next screen is started first and this one is finished afterwards, so the
                    // back button will not return here.
                    startAct(OneClickRegistrationActivity.class);
                    finish();
                }
            }
        });
        //Google 登录，登录成功后由 GoogleUtils 关闭本界面
        findViewById(R.id.btn_google_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MViewUtils.isFastClick()) {
                    // This screen stays open while the Google sign-in runs, because the result
                    // must come back to it.
                    startActivityForResult(GoogleUtils.getGoogleIntent(), GoogleUtils.RC_SIGN_LOGIN);
                }
            }
        });
    }
}
