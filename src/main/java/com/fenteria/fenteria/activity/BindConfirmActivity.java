/*
 * Confirm step of binding. Confirm starts the Google sign-in intent with request code
 * RC_SIGN_BIND, and its result reaches SPluginWrapper through ActivityBase.onActivityResult.
 * Cancel only closes the screen.
 */
package com.fenteria.fenteria.activity;

import android.os.Bundle;
import android.view.View;

import com.fenteria.fenteria.R;
import com.fenteria.fenteria.utils.GoogleUtils;
import com.fenteria.fenteria.utils.MViewUtils;

//确认绑定界面，绑定成功后由 GoogleUtils 关闭
public class BindConfirmActivity extends ActivityBase {

    @Override
    protected int getContentViewID() {
        return R.layout.activity_bind_confirm;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        findViewById(R.id.btn_bind_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MViewUtils.isFastClick()) {
                    // The bind request code is distinct from the RC_SIGN_LOGIN code used by
                    // LoginActivity, which lets the result handler tell a bind apart from a login.
                    startActivityForResult(GoogleUtils.getGoogleIntent(), GoogleUtils.RC_SIGN_BIND);
                }
            }
        });
        findViewById(R.id.btn_bind_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MViewUtils.isFastClick()) {
                    finish();
                }
            }
        });
    }
}
